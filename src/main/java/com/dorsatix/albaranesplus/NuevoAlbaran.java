/*
 * Runs the screen that creates one new albarán: onCreate loads the active actuaciones, the clients
 * and the configuration, fills in defaults and wires every button. The user builds actuación rows
 * (a picker button, a quantity button and a remove button), attaches up to five photos from the
 * camera or the gallery, and picks the date and the start and end times in managed dialogs.
 * GuardarAlbaran copies the whole form into oAlbaran, inserts it on the first call and updates it
 * on later calls, then rewrites its lines from the rows. Signing saves first and then opens
 * FirmaBitmap. The signing result triggers a second save carrying the signed flag. The shared
 * fields tipoBoton and indexAct route picker results to the right button, and foto1..foto5 mirror
 * the order of the photo rows.
 */
package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.controls.CtrNumericDialog;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.albaranesplus.other.UtilAlbaran;
import com.dorsatix.util.ArrayPickerDF;
import com.dorsatix.util.UtilImagenes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements both ArrayPickerDF callbacks: onDone receives an item chosen from the list, and
 * onDoNew opens an editor to create a new one.
 */
public class NuevoAlbaran extends Activity implements ArrayPickerDF.OnDialogDoneListener, ArrayPickerDF.OnDialogDoNewListener {

	/**
	 * Request codes for onActivityResult; they must differ from FIRMAR, ANYADIR_ACTUACION and
	 * ANYADIR_CLIENTE (1 to 3) because all of them share one switch.
	 */
	private static final int REQUEST_FOTO = 4;
	private static final int ELEGIR_FOTO = 5;
	private static final int ELEGIR_FOTO_2023 = 10;
	
	private ClienteDAO oCliDAO;
	private ActuacionDAO oActDAO;
	private AlbaranDAO oAlbaranDAO;
	private LineaDAO oLineaDAO;
	private Obj_Configuracion oConf;
	private Obj_Albaran oAlbaran;
	
	private int numMaxActuaciones=20;
	/**
	 * Five matches the five slots foto1..foto5 that the photo rows are mapped onto.
	 */
	private int numMaxFotos=5;
	/**
	 * Ids for the managed-dialog API: showDialog makes onCreateDialog build each dialog, and
	 * onPrepareDialog refreshes it before each showing.
	 */
	static final int TIME_DIALOG_ID=0;
	static final int TIME2_DIALOG_ID=1;
	static final int DATE_DIALOG_ID=2;
	/**
	 * Minutes per hour; times are stored as minutes since midnight, so 14:35 becomes 14*60+35 =
	 * 875.
	 */
	private static final int timeMultiplier=60;

	private Button CampoHoraI;
	private Button CampoHoraF;
	private Button CampoFecha;
	private ImageView campoFotografia;
	private EditText campoObservaciones;
	private EditText campoNotaInterna;
	private EditText campoNumAlbaran;
	
	private Button CantidadMenos;
	private Button CantidadMas;
	private Button CantidadMasDecimal;
	private Button CantidadMenosDecimal;
	private EditText cantidad;
	private EditText cantidadDecimal;
	private Button Eliminarfoto;
	private LinearLayout layoutAddfoto;
	private Button CampoCamara;
	private Button BotonFoto;
	private Button btoCliente;
	private Button BotonActuacion;
	/**
	 * Both time pickers write into mHour/mMinute, so choosing an end time also changes the default
	 * offered by an unset start picker.
	 */
	private int mHour;
	private int mMinute;
	private int mDay;
	private int mMonth;
	private int mYear;
	private String[] mActuaciones2;

	private LinearLayout lmasFoto;
	private ArrayList<Obj_Actuacion> vActuaciones;//todas las actuaciones
	private ArrayList<Obj_Cliente> vClientes;//todos los clientes
	/**
	 * Parallel arrays with one entry per actuación row, rebuilt from the layout on each save and
	 * combined index by index into Obj_Linea lines.
	 */
	private long[] DatosIdActuacionGuardar;
	private float[] DatosCantidades;	
	private float[] DatosPrecio;
	
	private long idAlbaran;	
	
	/**
	 * -1 means no client is chosen yet; GuardarAlbaran refuses to save in that state.
	 */
	private long idClienteSeleccionado=-1;
	private long idActuSeleccionada=-1;
	private Long tiempo;
	/**
	 * onPrepareDialog checks for 9999 to tell "never picked" apart from a real time of 00:00.
	 */
	private int HoraInimin=9999;//para evitar que lo guarde a 0
	private int HoraFinmin=9999;
	
	private AdView adView;
	
	private boolean albconfoto=false;	
	/**
	 * The camera path is also written to the default SharedPreferences, because onActivityResult
	 * reads it back from there.
	 */
	private String strPhotoPath="";

	private String actuacion1="";
	/**
	 * The next albarán number from the configuration; it also goes to every UtilImagenes call that
	 * saves or copies a photo.
	 */
	private String fotoNumeroAlb="";

	private List<Button> btnActuaciones=new ArrayList<>(); //Guardo todos los botones de actuacion, para ser chequeados.
	/**
	 * Position in btnActuaciones of the row whose picker is open; onDone and the ANYADIR_ACTUACION
	 * result write their text into that button.
	 */
	private Integer indexAct=0;
	/**
	 * Either "clientes" or "actuaciones": it tells onDone and onDoNew which kind of picker opened
	 * last.
	 */
	private String tipoBoton ="";

	private static final int FIRMAR=1;
	private int vuelveactu=0;
	private static final int ANYADIR_ACTUACION=2;
	private static final int ANYADIR_CLIENTE=3;
	private String newactuacion="";
	/**
	 * Stays 0 until the signing screen returns, then holds its "vienefirmar" value, so a later
	 * plain save keeps the signed flag.
	 */
	private int vienedefirmar=0;
	/**
	 * True until the first save inserts the record; every later save updates that same row instead
	 * of inserting a duplicate.
	 */
	private boolean pendienteDeInsertar=true;
	/**
	 * URIs of the photos in the order of their rows; GuardarAlbaran stores them in the
	 * actuacion1..5 fields.
	 */
	private String foto1=null;
	private String foto2=null;
	private String foto3=null;
	private String foto4=null;
	private String foto5=null;
	/**
	 * URI of the most recent photo from the camera or the gallery, just before it is turned into a
	 * row.
	 */
	private String lafoto=null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altaalbaran);  

		// Locks the current orientation so that rotating the device does not restart the activity;
		// nothing here saves instance state, so the added rows and photo slots would be lost.
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  

		Log.e("Nuevo albaran", "SE SUPONE QUE ESTE ES EL NUEVO ALBARAN!!!");

		oActDAO=new ActuacionDAO(this);
		oAlbaranDAO=new AlbaranDAO(this);
		oCliDAO=new ClienteDAO(this);
		oLineaDAO=new LineaDAO(this);
		// The configuration is read once; GuardarAlbaran increments its next number and saves it
		// on the first insert.
		oConf=ConfiguracionDAO.getConfiguracion(this);

		oAlbaran=new Obj_Albaran();

		CampoHoraI= findViewById(R.id.pickTime);
		CampoHoraF= findViewById(R.id.btoHorafin);
		CampoFecha= findViewById(R.id.btonFecha);

		campoObservaciones= findViewById(R.id.editObservaciones);
		campoNotaInterna= findViewById(R.id.editNotaInterna);
		campoNumAlbaran= findViewById(R.id.editNumAlbaran);

		lmasFoto= findViewById(R.id.layoutmasFoto);

		// Only active actuaciones are offered; the first one is the default text of each new row.
		vActuaciones=oActDAO.listAllActiveActuacion();
		vClientes=oCliDAO.listAllCliente();

		btoCliente= findViewById(R.id.btoCliente);
		// The proposed number is only shown in the field; the user may edit it, and GuardarAlbaran
		// saves whatever the field holds.
		fotoNumeroAlb=oAlbaran.NumeroNextAlb(oConf);
		campoNumAlbaran.setText(fotoNumeroAlb);

		//Comprobamos que haya clientes, si no avisa y cierra
		if (vClientes.isEmpty()){
			AlertDialog alerta = new AlertDialog.Builder(NuevoAlbaran.this)
			.setTitle(R.string.atencion)
			.setMessage(getString(R.string.info_noclientes))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {
					
					finish();
				}
			})
			.create();
			
			alerta.show();
		}

		//Fecha y hora del sistema, por defecto.
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		// Only the date is shown now; the hour and minute serve as picker defaults, and the start
		// and end times stay at 9999 until they are picked.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateDisplayFecha();

		CampoFecha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		CampoHoraI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		CampoHoraF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME2_DIALOG_ID);
			}
		});

		//Clientes, con un listado desplegable
		btoCliente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				pickClient(btoCliente,"clientes");				
			}
		});


		BotonActuacion= findViewById(R.id.btoActuacion);

		BotonActuacion.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				
				LinearLayout lmasActu= findViewById(R.id.layoutmasActu);
				
				Button btoSeleccionActu;

				// Rows are capped at numMaxActuaciones (20). Taps beyond that are ignored, and so
				// are taps when there is no active actuación to start a row with.
				if (lmasActu.getChildCount()<numMaxActuaciones && !vActuaciones.isEmpty()){
					LinearLayout layoutmas = new LinearLayout(NuevoAlbaran.this);
					Button text = new Button(NuevoAlbaran.this);
					Button menos = new Button(NuevoAlbaran.this);
					btoSeleccionActu = new Button(NuevoAlbaran.this);
					// The quantity is a button whose text is edited through CtrNumericDialog; it
					// starts at 1.0.
					text.setText("1.0");

					//Modificamos el boton de seleccion con su primera actuacion.
					btoSeleccionActu.setText(vActuaciones.get(0).getTipo());

					//Modificamos el botón de cantidad menos
					menos.setBackgroundResource(R.drawable.ic_boton_menos);
					menos.setMinimumWidth(48);
					menos.setMinWidth(48);

					//Los añado al layout y los muestro
					btoSeleccionActu.setLayoutParams(CampoHoraI.getLayoutParams());
					btoSeleccionActu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrorw,0,0,0);
					btoSeleccionActu.setSingleLine(true);
					btoSeleccionActu.setEllipsize(TextUtils.TruncateAt.MARQUEE);					
					layoutmas.addView(btoSeleccionActu);
					layoutmas.addView(text);
					layoutmas.addView(menos);
					// Registered so the click handler can find its own position with indexOf and
					// store it in indexAct before the picker opens.
					btnActuaciones.add(btoSeleccionActu);

					btoSeleccionActu.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							indexAct=btnActuaciones.indexOf(btoSeleccionActu);
							
							pickClient(btoSeleccionActu,"actuaciones");
						}
					});

					//Implementación de los botones del valor, utilizando el control numérico.
					text.setOnClickListener(CtrNumericDialog.createOnClickListener(NuevoAlbaran.this));

					//Implementación del botón para eliminar actuación,
					menos.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							((LinearLayout) findViewById(R.id.layoutmasActu)).removeView(layoutmas);
						}
					});//Fin onclick

					//Carga de la actuación
					lmasActu.addView(layoutmas);
				}//Fin if
			}//Fin onClik}
		});


		Button Bfirmar= findViewById(R.id.btoFirmar);

		Bfirmar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				//1) Toma las actuaciones seleccionadas.

				LinearLayout lmasActu= findViewById(R.id.layoutmasActu);

				//LLama a crear los IDs
				DatosIdActuacionGuardar=UtilAlbaran.PreparaparaFirmarIdActuaciones(lmasActu,oActDAO);

				//Crea las cantidades				
				DatosCantidades=UtilAlbaran.PreparaparaFirmarCantidades(lmasActu);

				//Crea los precios
				DatosPrecio=UtilAlbaran.PreparaparaFirmarPrecios(lmasActu,oActDAO);

				//2) Guarda los datos como un albaran.
				if (!GuardarAlbaran(0))//si falla al guardar se sale sin firmar
					return;

				//3) Abre la ventana de firmar.
				Intent i = new Intent(NuevoAlbaran.this , FirmaBitmap.class);
				Bundle b = new Bundle();
				b.putLong("idAlbaran", idAlbaran);
				i.putExtras(b);
				// The result comes back in onActivityResult under FIRMAR.
				startActivityForResult(i,FIRMAR);

			}});

		Button GuardarAlb= findViewById(R.id.btoGuardarAlb);

		GuardarAlb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				// Passes vienedefirmar so that saving after signing keeps the flag; this path
				// opens the list on tab 1, while the signing path opens tab 0.
				if (!GuardarAlbaran(vienedefirmar)) return;

				Intent i = new Intent(NuevoAlbaran.this , ListadoAlbaranesNew.class);	
				i.putExtra("tab", 1);
				startActivity(i);	
				finish();
			}});		

		BotonFoto= findViewById(R.id.btoFoto);

		BotonFoto.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				if (lmasFoto.getChildCount()<numMaxFotos){
					// addNewFoto only opens the source chooser; the row itself is added by setFoto
					// once a photo arrives.
					addNewFoto(lmasFoto,"",lmasFoto.getChildCount()+1);
				}
			}
		});

		if (!oConf.getVerAñadirFoto())
			findViewById(R.id.layoutFoto).setVisibility(LinearLayout.GONE);

		// The banner loads only when FreeAds is false; adView is assigned only here, which is why
		// onDestroy repeats the same check.
		if (!AlbaranesActivity.FreeAds){
			//Mostramos el banner de publicidad, solo si no se ha comprado la versión Premium
			adView = findViewById(R.id.adView2);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Returns false and writes nothing when no client is chosen. Otherwise the first call inserts,
	 * uses up the next number in the configuration and records idAlbaran, and each later call
	 * updates. The lines are always replaced: after Firmar saves two rows, removing one row and
	 * saving again leaves a single line.
	 */
	protected boolean GuardarAlbaran(int esFirmado) {
		if (idClienteSeleccionado==-1){
			Toast.makeText(getApplicationContext(), R.string.t_cliente_obligatorio, Toast.LENGTH_LONG).show();    
			return false;
		}
		LinearLayout lmasActu= findViewById(R.id.layoutmasActu);
		DatosIdActuacionGuardar=UtilAlbaran.PreparaparaFirmarIdActuaciones(lmasActu,oActDAO);
		//Crea las cantidades
		DatosCantidades=UtilAlbaran.PreparaparaFirmarCantidades(lmasActu);			
		//Crea los precios
		DatosPrecio=UtilAlbaran.PreparaparaFirmarPrecios(lmasActu,oActDAO);
		oAlbaran.setEsFirmado(esFirmado);
		oAlbaran.setHoraInicio(HoraInimin);
		oAlbaran.setHoraFin(HoraFinmin);
		// The date is taken back from the button text that updateDisplayFecha wrote, not from
		// mYear/mMonth/mDay.
		oAlbaran.setFechaCreacionWithFormat(CampoFecha.getText().toString());
		oAlbaran.setObservaciones(campoObservaciones.getText().toString());
		oAlbaran.setNotaInterna(campoNotaInterna.getText().toString());
		oAlbaran.setNumAlbaran(campoNumAlbaran.getText().toString());
		oAlbaran.setIdCliente(idClienteSeleccionado);
		oAlbaran.setCliente(btoCliente.getText().toString());
		oAlbaran.setTotalHoras(oAlbaran.getTiempoTotal());
		// The five photo slots are stored in the actuacion1..5 fields, null where a slot is empty.
		oAlbaran.setActuacion1(foto1);
		oAlbaran.setActuacion2(foto2);
		oAlbaran.setActuacion3(foto3);
		oAlbaran.setActuacion4(foto4);
		oAlbaran.setActuacion5(foto5);

		if (pendienteDeInsertar){
			oAlbaranDAO.insert(oAlbaran);
			pendienteDeInsertar=false;

			// The number is used up only on the first insert, so saving again or returning from
			// signing never uses up another one.
			oConf.incrementNextNumAlbaran();
			ConfiguracionDAO.saveConfiguracion(this, oConf);

			// Read from oAlbaran after insert; the signing intent sends this value as "idAlbaran".
			idAlbaran=oAlbaran.getId();
		}else{
			oAlbaranDAO.update(oAlbaran);
		}

		ArrayList<Obj_Linea> vLineas= Obj_Linea.createLineaArrayList(oAlbaran.getId(),DatosIdActuacionGuardar,DatosCantidades,DatosPrecio);
		// Deletes the old lines before inserting, so the stored lines always match the rows now on
		// screen.
		oLineaDAO.deleteLineas4Albaran(oAlbaran.getId());
		oLineaDAO.insertaLineas4Albaran(vLineas);

		Toast.makeText(getApplicationContext(), R.string.t_albaran_guard, Toast.LENGTH_SHORT).show();

		return true;
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// The false argument requests 12-hour mode; the two time dialogs differ only in the
			// listener, which decides which button and minute field are updated.
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,false);
		case TIME2_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener2, mHour, mMinute,false);
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this,datePickerListener,mYear,mMonth,mDay);
		}
		return null;
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 =
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplayHoraFin();
		}
	};

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			// A start time that is already chosen reopens the dialog at that time: 875 gives
			// 875/60 = 14 and 875%60 = 35.
			if (HoraInimin!=9999){
				((TimePickerDialog) dialog).updateTime(HoraInimin/timeMultiplier,HoraInimin%timeMultiplier);
			}else{
				((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			}
			break;
		case TIME2_DIALOG_ID:
			if (HoraFinmin!=9999){
				((TimePickerDialog) dialog).updateTime(HoraFinmin/timeMultiplier,HoraFinmin%timeMultiplier);
			}else{
				((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			}
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Shows "HH:MM" on the start button and stores the same time as minutes since midnight, e.g.
	 * 9:05 gives "09:05" and 545.
	 */
	private void updateDisplay() {
		CampoHoraI.setText(new StringBuilder()
		.append(pad(mHour)).append(":")
		.append(pad(mMinute)));	
		HoraInimin=mHour*timeMultiplier+mMinute;
	}
	
	/**
	 * The same as updateDisplay, but for the end button and HoraFinmin.
	 */
	private void updateDisplayHoraFin() {
		CampoHoraF.setText(new StringBuilder()
		.append(pad(mHour)).append(":")
		.append(pad(mMinute)));
		HoraFinmin=mHour*timeMultiplier+mMinute;
	}
	
	/**
	 * The month is 0-based, as Calendar and DatePicker both use it, so no shift is needed.
	 */
	private void updateDisplayFecha(){
		Calendar c2 = new GregorianCalendar(mYear,mMonth,mDay);
		Date d2 = c2.getTime();
		CampoFecha.setText(Obj_Configuracion.DateToIU(d2));
	}

	/**
	 * Adds a leading zero to values below 10: 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener 
	= new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			mDay = dayOfMonth;
			mYear = year;
			mMonth = monthOfYear;

			updateDisplayFecha();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode){			
		case FIRMAR:
			if (resultCode==RESULT_OK){	
				// Falls back to 1 when the extra is missing, saves with that flag and opens the
				// list on tab 0; a failed save stays on this screen.
				vienedefirmar=data.getIntExtra("vienefirmar",1);					
				if (!GuardarAlbaran(vienedefirmar)) return;
				Intent i = new Intent(NuevoAlbaran.this , ListadoAlbaranesNew.class);	
				i.putExtra("tab", 0);
				startActivity(i);	
				finish();
			}

			break;
		case REQUEST_FOTO:
			if (resultCode==RESULT_OK){
				Log.i("Fotografia","uri desde camara:" + strPhotoPath);

				//primero recupera el path guardado en preferencias,
				// si no fuera allí no sabrías donde estaba la foto.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				strPhotoPath = prefs.getString("strPhotoPath", "");
				String tipoFoto="PhototoAlb";
				// On Android 10 and above the type label becomes "PhototoAlb29+".
				if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q)
					tipoFoto=tipoFoto+"29+";
				//actualiza a la parte fotografica...
				Uri fotocamaraguardada=UtilImagenes.saveToMediaProvider(getApplicationContext(), strPhotoPath,fotoNumeroAlb,tipoFoto,System.currentTimeMillis(),UtilImagenes.getOrientationFromExif(strPhotoPath));
				Log.i("Fotografia","uri desde camara:" + fotocamaraguardada);
				// No uri means no photo file: nothing is added, rather than the previous photo again.
				if (fotocamaraguardada==null) break;
				lafoto=fotocamaraguardada.toString();
				setFoto(lafoto);				
			}

			break;
		case ELEGIR_FOTO_2023:
			if (resultCode==RESULT_OK){
				Uri imagenseleccionada=data.getData();
				System.out.println("uri desde galeria:" + imagenseleccionada);
				lafoto = imagenseleccionada.toString();

				try {
					// Copies the picked image into an app file so that saveFromGallery has a path
					// to work from.
					strPhotoPath = UtilImagenes.createImageFile(fotoNumeroAlb, getApplicationContext(),imagenseleccionada).getPath();
				} catch (IOException e) {
						e.printStackTrace();
						// No copy: the picked uri is kept instead of an earlier photo's path.
						strPhotoPath = null;
				}
				//actualiza a la parte fotografica...
				Uri externalUri= UtilImagenes.saveFromGallery(getApplicationContext(),strPhotoPath,fotoNumeroAlb,"FromGallery",System.currentTimeMillis());
				Log.i("Fotografia","uri desde camara:" + lafoto);
				// When the copy to the gallery fails, the picked URI itself is used for the row.
				if (externalUri!=null) lafoto=externalUri.toString();
				setFoto(lafoto);
			}
			break;
		case ELEGIR_FOTO:
			if (resultCode==RESULT_OK){
				Uri imagenseleccionada=data.getData();
				System.out.println("uri desde galeria:" + imagenseleccionada);
				// On Android 10 and above the URI returned by saveFromGallery replaces the picked
				// one before the row is added.
				if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
					//actualiza a la parte fotografica...
					Uri externalUri = UtilImagenes.saveFromGallery(getApplicationContext(), lafoto, fotoNumeroAlb, "FromGallery", System.currentTimeMillis());
					Log.i("Fotografia", "uri desde camara:" + lafoto);
					imagenseleccionada = externalUri;
				}
				lafoto = imagenseleccionada.toString();
				setFoto(lafoto);
			}
			break;
		case ANYADIR_CLIENTE:
			if (resultCode==RESULT_OK){
				Log.e("ArrayPickerDF", "ANYADIR_CLIENTE");
				data.getIntExtra("vuelveactu",1);
				long idcli=data.getLongExtra("new_id",-1);
				String cliname=data.getStringExtra("new_text");
				//Si se ha guardado un nuevo cliente, lo seleccionamos
				if (idcli!=-1){
					idClienteSeleccionado=idcli;
					btoCliente.setText(cliname);
				}
			}
			break;
		case ANYADIR_ACTUACION:
			if (resultCode==RESULT_OK){
				Log.e("ArrayPickerDF", "ANYADIR_ACTUACION");
				data.getIntExtra("vuelveactu",1);
				String actname=data.getStringExtra("new_text");
				//Si se ha guardado una nueva actuación, la asignamos
				btnActuaciones.get(indexAct).setText(actname);
			}
			break;
		}


	}

	@Override
	protected void onDestroy() {
		// adView is assigned only when ads are shown, so destroy() is guarded by the same flag.
		if (!AlbaranesActivity.FreeAds){
			adView.destroy();
		}
		super.onDestroy();		
	}

	@Override
	public void onDone(long id, String text) {
		if (tipoBoton.equals("clientes")){
			idClienteSeleccionado=id;
			btoCliente.setText(text);
		}
		if (tipoBoton.equals("actuaciones")){
			idActuSeleccionada=id;
			btnActuaciones.get(indexAct).setText(text);
		}
	}
	/**
	 * Records the picker kind before showing it, because the callbacks arrive later and depend on
	 * tipoBoton; the tag is based on the button id.
	 */
	private void pickClient(Button button,String tipo) {
		tipoBoton =tipo;
		String tag = "pick_" + button.getId();
		ArrayPickerDF pickerDlg = ArrayPickerDF.newInstance(0,tipoBoton,true);
		pickerDlg.show(getFragmentManager(), tag);
	}

	@Override
	public boolean onDoNew() {
		Log.e("ArrayPickerDF", "onDoNew");
		if (tipoBoton.equals("clientes")){	
			Intent i = new Intent(this, Clientes.class);
			Bundle bundle = new Bundle();
			bundle.putInt("vaactu", 1);
			i.putExtras(bundle);
			startActivityForResult(i,ANYADIR_CLIENTE);
			return true;
		}
		if (tipoBoton.equals("actuaciones")){
			Intent i = new Intent(this, Actuaciones.class);
			Bundle bundle = new Bundle();
			bundle.putInt("vaactu", 1);
			i.putExtras(bundle);
			startActivityForResult(i,ANYADIR_ACTUACION);
			return true;
		}
		return false;
	}

	private void setFoto(final String mIDuriimagen) {
		// The slot number is the row count before this row is added: with two rows present the
		// photo goes into slot 3.
		int y=lmasFoto.getChildCount()+1;
		final ImageView maxima_recogeFoto;
		final LinearLayout layoutmas2 = new LinearLayout(NuevoAlbaran.this);
		layoutmas2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		final Button menos2 = new Button(NuevoAlbaran.this);
		maxima_recogeFoto = new ImageView(NuevoAlbaran.this);
		maxima_recogeFoto.setLayoutParams(CampoHoraI.getLayoutParams());
		maxima_recogeFoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

		menos2.setBackgroundResource(R.drawable.ic_boton_menos);
		menos2.setFreezesText(true);
		menos2.setText("");
		menos2.setMinimumWidth(48);
		menos2.setMinWidth(48);
		menos2.setGravity(Gravity.CENTER_VERTICAL);
		//Carga la imagen de la foto; si no se puede cargar no se añade la fila
		if (mIDuriimagen!=null && (!(mIDuriimagen.isEmpty()))){
			// If the image cannot be loaded, no row is added and no slot is set; a null or empty
			// URI adds a row with a blank image and no slot.
			if (!cargarfoto(mIDuriimagen,maxima_recogeFoto,y)) return;
		}			
		layoutmas2.addView(maxima_recogeFoto);
		layoutmas2.addView(menos2);
		menos2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//Que número tiene esta capa
				LinearLayout mlmasFoto = findViewById(R.id.layoutmasFoto);
				int j=0;
				for (;j<mlmasFoto.getChildCount();j++){
					View item = mlmasFoto.getChildAt(j);
					if (item==layoutmas2)
						break;
				}
				//reordenar los números
				j=j+1;
				mlmasFoto.removeView(layoutmas2);
				switch (j){
				case 1:foto1=foto2;foto2=foto3;foto3=foto4;foto4=foto5;foto5=null;break;
				case 2:foto2=foto3;foto3=foto4;foto4=foto5;foto5=null;break;
				case 3:foto3=foto4;foto4=foto5;foto5=null;break;
				case 4:foto4=foto5;foto5=null;break;
				case 5:foto5=null;break;
				}
			}});
		lmasFoto.addView(layoutmas2);
	}

	/**
	 * Decodes a preview through UtilImagenes with 600 as the size argument. On failure it shows a
	 * toast and returns false with the slot untouched. On success it stores the URI in slot
	 * num_foto; numbers outside 1 to 5 set no slot, and a null or empty URI simply returns true.
	 */
	private boolean cargarfoto(String mIDuriimagen,ImageView maxima_recogeFoto,int num_foto) {
		if (mIDuriimagen!=null && !(mIDuriimagen.isEmpty())){
			Uri myImageUri = Uri.parse(mIDuriimagen);
			maxima_recogeFoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			try {
				Bitmap bMap2=UtilImagenes.getPreview2(getContentResolver(),myImageUri, 600,true);
				maxima_recogeFoto.setImageBitmap(bMap2);
			} catch (Exception no_hay_foto){
				Toast.makeText(getApplicationContext(), "No se ha podido cargar la URL de imagen: "+myImageUri.toString(), Toast.LENGTH_LONG).show();
				return false;
				//no seguimos porque no hay foto
			}
			switch (num_foto){
			case 1:foto1=mIDuriimagen;break;
			case 2:foto2=mIDuriimagen;break;
			case 3:foto3=mIDuriimagen;break;
			case 4:foto4=mIDuriimagen;break;
			case 5:foto5=mIDuriimagen;break;
			}
		}
		return true;
	}

	/**
	 * Item 0 of the chooser is the camera, and any other item is the gallery. On the camera branch
	 * the file path is saved to preferences before the camera starts, so REQUEST_FOTO can find it;
	 * an IOException is printed and nothing is launched. The gallery branch uses ELEGIR_FOTO_2023
	 * with read and persistable grants on Android 10 and above, and ELEGIR_FOTO below that.
	 */
	private void addNewFoto(final LinearLayout mlmasFoto, String mFotoimagen,final int numFotoactual) {
		AlertDialog.Builder builder = new AlertDialog.Builder(NuevoAlbaran.this);
		String[] menu = null;

		menu =getResources().getStringArray(R.array.opcionImagen);

		builder.setTitle(R.string.selecopcion);

		builder.setItems(menu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				if (item == 0) {//Camera
					try {
						File file = UtilImagenes.createImageFile(fotoNumeroAlb,getApplicationContext());
						strPhotoPath = file.getPath();
						//primero guarda el valor en preferencias, si no fuera allí no sabrías donde estaba la foto.
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						editor.putString("strPhotoPath", strPhotoPath);
						editor.commit();
						UtilImagenes.takePhoto(strPhotoPath,REQUEST_FOTO,NuevoAlbaran.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{//Galería
					if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q) {
						Intent pickFoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						pickFoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						pickFoto.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
						startActivityForResult(pickFoto, ELEGIR_FOTO_2023);
					}else{//Menos de 10
						Intent pickFoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(pickFoto, ELEGIR_FOTO);
					}
				}
			}	
		});
		builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {				
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}


}
