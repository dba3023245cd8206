/*
 * Edits one albaran record, loaded by the "_id" extra: its date, start and end times, client,
 * notes, number, a list of actuacion rows and up to five photos. onCreate reads the record and its
 * stored lines and builds one on-screen row per line. GuardarAlbaran later reads the rows back out
 * of layoutmasActu through UtilAlbaran and writes the record plus a fresh set of lines. Shared
 * fields carry state between callbacks: idAlbaran and vienecopyAlb select insert or update,
 * foto1..foto5 mirror the rows of layoutmasFoto in order, and tipoBoton and indexAct tell picker
 * results which button to update. Saving, signing, deleting and copying each end by starting
 * another screen and finishing this one.
 */
package com.dorsatix.albaranesplus;

import android.app.ActionBar;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.controls.CtrNumericDialog;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.albaranesplus.other.UtilAlbaran;
import com.dorsatix.util.ArrayPickerDF;
import com.dorsatix.util.UtilFunciones;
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
 * Implements both ArrayPickerDF callbacks. onDone receives the id and name picked in the list
 * dialog, and onDoNew opens the screen that creates a new client or actuacion.
 */
public class edicionAlbaran extends Activity implements 
	ArrayPickerDF.OnDialogDoneListener, ArrayPickerDF.OnDialogDoNewListener {

	// Content
	private EditText campoid, campoObservaciones, campoNotaInterna,campoNumAlbaran, campoDireccion, campoTelefono, campoEmail;
	private ImageView campoFotografia;
	private Button BotonFoto, BotonActuacion, btoCliente, CampoFecha,CampoCamara;
	private Button Eliminarfoto;
	private Button CantidadMas, CantidadMenos, CantidadMasDecimal, CantidadMenosDecimal, btocantidadActu;
	private Button CampoHoraI, CampoHoraF;     
	private EditText cantidad,cantidadDecimal;
	/**
	 * Spinner entries for rows: the types of the active actuaciones, then any stored-line types
	 * not in the active list. The list is rebuilt in onCreate before any row is added.
	 */
	private String[] mActuaciones2;
	/**
	 * Scratch buffer with the same length as the stored-line array; only its first numAntiguas
	 * entries are filled and copied.
	 */
	private String[] mActuacionesconantiguas; 
	/**
	 * Parallel arrays rebuilt from the rows of layoutmasActu before every save. Index i of all
	 * three describes the same line.
	 */
	private long[] DatosIdActuacionGuardar;
	private float[] DatosCantidades,DatosPrecio;
	/**
	 * Picker state: the date fields start at today, and both time listeners write the same
	 * mHour/mMinute pair.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private ArrayList<Obj_Actuacion> vActuaciones;
    private ArrayList<Obj_Cliente> vClientes;
    private AlbaranDAO oAlbaranDAO;
    private ClienteDAO oCliDAO;     
    private Obj_Cliente oCliente;
    private ActuacionDAO oActDAO;
    private LineaDAO oLineaDAO;
    private Obj_Albaran oAlbaran;    
    /**
     * Signed flag of the record (1 = signed). The save button asks for confirmation when it is 1,
     * and GuardarAlbaran overwrites it with its argument.
     */
    private int albaranfirmado;
    private Long tiempo;
    /**
     * Times are kept as minutes since midnight, so hours = value / 60 and minutes = value % 60.
     */
    private final static int timeMultiplier=60; 
    /**
     * -1 marks a copy that has not been inserted yet; GuardarAlbaran then builds a fresh
     * Obj_Albaran instead of re-reading by id.
     */
    private long idAlbaran;
    /**
     * Caps on the number of children in layoutmasActu and layoutmasFoto, checked before a row is
     * added.
     */
    private int numMaxActuaciones=20;
    private int numMaxFotos=5;
    /**
     * Client written on save; replaced by the list picker (onDone) or by a newly created client
     * (ANYADIR_CLIENTE result).
     */
    private long idClienteSeleccionado=-1;
    private long idActuSeleccionada=-1;
    /**
     * Start and end in minutes since midnight; 9999 is treated throughout as "not set", so the
     * button shows its label instead of a time.
     */
    private int HoraInimin=0, HoraFinmin=0;
    private String horaini,horafinal; 
    private LinearLayout lmasFoto;
    private AdView adView;
    private boolean albconfoto=false;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to route each
     * result.
     */
    private static final int FIRMAR=1,ANYADIR_ACTUACION=2,ANYADIR_CLIENTE=3,REQUEST_FOTO=4,ELEGIR_FOTO=5,ELEGIR_FOTO_2023=10,REQUEST_FOTO_TO_SHOW=11;
    private Obj_Configuracion oConf;
    
    public File file_sin_firmar; //Albaran sin firmar en PDF
    
    private String strPhotoPath="";// direccion interna donde se ha guardado la foto desde la camara
    /**
     * Albaran number handed to the image helpers with every photo. It is read after a copy is
     * renumbered, so the copy's photos carry the new number.
     */
    private String fotoNumeroAlb="";
    /**
     * Photo URI strings by slot 1..5, matching the order of rows in layoutmasFoto; lafoto holds
     * the last photo string received from the camera or gallery.
     */
    private String foto1=null,foto2=null,foto3=null,foto4=null,foto5=null,lafoto=null; 
    private ImageView lastImageView=null;
    private int lastNumFoto=-1;
    /**
     * 1 when this screen was opened by copiarAlbaran; the first GuardarAlbaran then inserts a new
     * record and resets it to 0.
     */
    private int vienecopyAlb=0;
    /**
     * Position in btnActuaciones of the row button whose picker is open, so the result is written
     * to that button.
     */
    private Integer indexAct=0;
    /**
     * "clientes" or "actuaciones", set by pickClient; onDone and onDoNew branch on it.
     */
    private String tipoBoton="";
    /**
     * Signed value returned by the signing screen (0 until then). The save button passes it to
     * GuardarAlbaran so a later save keeps it.
     */
    private int vienedefirmar=0;
    /**
     * Every row button ever created, in creation order. Removing a row only removes its view, so
     * the positions stored in indexAct stay valid.
     */
    private List<Button> btnActuaciones=new ArrayList<Button>();   
    
    
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Back opens the albaran list and finishes this screen. The event is still passed to super,
	 * which handles Back as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			Intent myIntent= new Intent(this, ListadoAlbaranesNew.class);			
			startActivity(myIntent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Requires the "_id" extra; getExtras returning null would throw on the next line. Loads the
     * record, builds the rows, wires every button and, in copy mode, inserts the copy straight
     * away.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {     
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edicionalbaran);			
		
		//bloqueamos la orientación dependiendo del ancho del movil para que los botones del layout fijo se vean bien
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Show the Up button in the action bar			
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);		

		Log.w("edicionAlbaran","onCreate: begin");
		//creamos todos los DAOs que necesitamos
		oActDAO = new ActuacionDAO(this);
		oAlbaranDAO = new AlbaranDAO(this);
		oCliDAO = new ClienteDAO(this);
		oLineaDAO = new LineaDAO(this);
		// Configuration used for the next albaran number and for whether the photo section is
		// shown.
		oConf= ConfiguracionDAO.getConfiguracion(this);
		
		//Gestion de botones
		CampoHoraI=(Button)findViewById(R.id.pickTime);
		CampoHoraF=(Button)findViewById(R.id.btoHorafin);
		CampoFecha=(Button)findViewById(R.id.btonFecha);
		campoObservaciones=(EditText)findViewById(R.id.editObservaciones);
		campoNotaInterna=(EditText)findViewById(R.id.editNotaInterna);
		campoNumAlbaran=(EditText)findViewById(R.id.editNumAlbaran);
		lmasFoto=(LinearLayout)findViewById(R.id.layoutmasFoto);

		//recuperamos la lista de actuaciones activas
		vActuaciones=oActDAO.listAllActiveActuacion();
		//recuperamos la lista de cientes
		vClientes=oCliDAO.listAllCliente();
		//boton de seleccion de cliente
		btoCliente=(Button)findViewById(R.id.btoCliente);

		//inicializacion del minimo, la fecha y la hora
		final Calendar c= Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY); //Reajustamos el inicio de la semana al lunes según estándar europeo
		mYear=c.get(Calendar.YEAR);
		mMonth=c.get(Calendar.MONTH);
		mDay=c.get(Calendar.DAY_OF_MONTH);
		mHour=c.get(Calendar.HOUR_OF_DAY);
		mMinute=c.get(Calendar.MINUTE);
		// The button text is replaced by the stored date further down, but mYear/mMonth/mDay keep
		// today's values, and the date dialog starts from them.
		updateDisplayFecha();
		
		
		//Vemos si venimos a editar el albaran		
		Bundle extras=this.getIntent().getExtras();
		// getInt returns 0 when "vienedecopiar" is absent, so normal edits run with vienecopyAlb
		// 0.
		long idAlb = extras.getLong("_id");
		vienecopyAlb=extras.getInt("vienedecopiar"); 
		

		//cargamos el objeto Albaran (oAlbaran) que ha sido seleccionado para editar		
		oAlbaran=oAlbaranDAO.getById(idAlb);
		idAlbaran=oAlbaran.getId();
		albaranfirmado=oAlbaran.getEsFirmado();
		
		// Stored times arrive in minutes since midnight, or 9999 when unset.
		HoraInimin=oAlbaran.getHoraInicio();
		HoraFinmin=oAlbaran.getHoraFin();
		
		idClienteSeleccionado=oAlbaran.getIdCliente();
		// The record's Actuacion1..5 slots hold photo URI strings; they are loaded into
		// foto1..foto5 and written back the same way on save.
		foto1=oAlbaran.getActuacion1();
		foto2=oAlbaran.getActuacion2();
		foto3=oAlbaran.getActuacion3();
		foto4=oAlbaran.getActuacion4();
		foto5=oAlbaran.getActuacion5();
		
		
		//cargamos las actuaciones en un vector de resultados
		ArrayList<Obj_Linea> vlineas=oLineaDAO.consultaLineas4Albaran(idAlb);
		// Sized one larger than the number of lines so the last slot can hold the "more
		// actuaciones" label. Example: 3 lines give length 4, with index 3 holding the label.
		String[] mActuacione=new String[vlineas.size()+1];
		float[] cantidad=new float[vlineas.size()+1];
		float[] precio=new float[vlineas.size()+1];
		for(int i=0; i<vlineas.size(); i++){
			
			//recuperamos las actuaciones que existan.
			mActuacione[i]= oActDAO.getById((int)vlineas.get(i).getIdActuacion()).getTipo();
						
			cantidad[i]=vlineas.get(i).getCantidad();
			precio[i]=vlineas.get(i).getPrecio();
		}

		//recuperamos las actuaciones de la bbdd
		mActuacione[vlineas.size()]=getString(R.string.mas_actuaciones); //"Anyadir Actuaciones";
		
		// This spinner list is temporary: it is rebuilt from scratch below once the older types
		// are known. The arraycopy needs the array to have room at index vActuaciones.size().
		mActuaciones2=Obj_Actuacion.extraerTiposDeListado(vActuaciones);
	      
		System.arraycopy(new String[] {getString(R.string.mas_actuaciones)}, 0, mActuaciones2, vActuaciones.size(), 1);

		//ponemos las horas de entrada y salida como texto en los botos de la UI
		if (HoraInimin!=9999) horaini=String.valueOf(HoraInimin/timeMultiplier)+":"+pad(HoraInimin%timeMultiplier); else horaini=getString(R.string.btn_hora_inicio);
		if (HoraFinmin!=9999) horafinal=String.valueOf(HoraFinmin/timeMultiplier)+":"+pad(HoraFinmin%timeMultiplier); else horafinal=getString(R.string.btn_hora_fin); 

		// Copy mode: the record gets the next number from the configuration, and idAlbaran -1
		// makes GuardarAlbaran build a new object, which is inserted because vienecopyAlb is 1.
		if (vienecopyAlb==1)
		{
			//Viene de una copia: se le asigna un nuevo numero de albaran
			//y se marca como albaran nuevo (sin id)
			oAlbaran.setNumAlbaran(oAlbaran.NumeroNextAlb(oConf));
	    	idAlbaran=-1; 
        }
		fotoNumeroAlb=oAlbaran.getNumAlbaran();

		//se añaden contenidos a algunos de los objetos que hemos definido en pantalla 
		//boton del cliente, botones de la hora, editor para descripción del albarán, ...
		CampoHoraI.setText(horaini);
		CampoHoraF.setText(horafinal);
		CampoFecha.setText(oAlbaran.getFechaCreacionWithFormat());
		campoObservaciones.setText(oAlbaran.getObservaciones());
		campoNotaInterna.setText(oAlbaran.getNotaInterna());
		campoNumAlbaran.setText(oAlbaran.getNumAlbaran());
		
		//mostramos los datos del cliente
		oCliente = oCliDAO.getById(idClienteSeleccionado);
		btoCliente.setText(oCliente.getNombre());
		
		
		
		// Uses the Activity-managed dialogs: showDialog(id) creates the dialog once through
		// onCreateDialog and refreshes it through onPrepareDialog before each showing.
		CampoFecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		// This local button is looked up by the same view id as the field, so it is the same
		// start-time button.
		Button CampoHoraI=(Button)findViewById(R.id.pickTime);
		CampoHoraI.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				showDialog(TIME_DIALOG_ID);
			}
		});
		Button CampoHoraF=(Button)findViewById(R.id.btoHorafin);
		CampoHoraF.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				showDialog(TIME2_DIALOG_ID);
			}
		});


		/*A partir de aquí se crean todos los listener que concentrarán todos los DAOs*/
		btoCliente.setOnClickListener(new OnClickListener()
		{     //Listener que controlará las acciones ue se harán al pulsar el botón
			@Override
			public void onClick(View v)
			{
				pickClient(btoCliente, "clientes");
			}
		});
		
		//Creación de Listener para añadir actuaciones, crea y da formato a los elementos Button que contendrán el Nombre de la actuación y las unidades que se usan.
		BotonActuacion=(Button)findViewById(R.id.btoActuacion);
		// Adds a row with quantity "1.0" and the first active type, unless the row cap is reached.
		BotonActuacion.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LinearLayout layoutmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);

				//Se aplica el límite definido en numMaxActuaciones
				// With no active type there is nothing to start a row with, so the tap is ignored.
				if(layoutmasActu.getChildCount()<numMaxActuaciones && !vActuaciones.isEmpty()){                  

					String nomb=vActuaciones.get(0).getTipo().toString(); //seleccion del nombre de la primera actuacion          

					addNewActuacionLayer(layoutmasActu, "1.0", nomb);

				}
			}                       
		});      
		
		//Cargamos las actuaciones antiguas.
		LinearLayout layoutmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
		int lasactuaciones=-1;

		//Añadir las actuaciones en los layout previamente creados
		mActuacionesconantiguas= new String[mActuacione.length];
		
		int numAntiguas=0;
		for (int y=0;y<mActuacione.length;y++){	
			
			// Example: active types [A, B] and lines [A, C] give [A, C, label], old types [C,
			// label] and spinner list [A, B, C, label]. Two lines of C would add C twice.
			if (mActuacione[y].compareTo("")!=0){
				 
				int actuacionImPosicion=Obj_Actuacion.findPositionByTipo(vActuaciones, mActuacione[y]);
				
				if(actuacionImPosicion==-1){
					
					mActuacionesconantiguas[numAntiguas]=mActuacione[y];
					numAntiguas++;
				}
			}
					
		}
		
		
		int con=0;
		//AÑADIR con a mActuaciones2
		mActuaciones2= new String[vActuaciones.size()+(numAntiguas)];
		
		for(con=0; con<vActuaciones.size();con++){			
			mActuaciones2[con]= vActuaciones.get(con).getTipo();
		}		
		System.arraycopy(mActuacionesconantiguas, 0, mActuaciones2, con, numAntiguas);
		
		// Stops before the label slot and adds one row per stored line with its type and quantity;
		// Float.toString gives for example "2.5" or "1.0".
		for (int j=0;j<mActuacione.length-1;j++){	
			
			if (mActuacione[j].compareTo("")!=0){			
				
				for(int z=0; z<mActuaciones2.length; z++){
					
					if(mActuaciones2[z].equals(mActuacione[j])){
						
						lasactuaciones=z;
						
					}
					
				}
				
				
				addNewActuacionLayer(layoutmasActu, Float.toString(cantidad[j]), mActuacione[j]);
			}
		}
		
		//Listener para guardar el albarán y pasar a la pantalla de firma
		Button btoFirmar = (Button) findViewById(R.id.btoFirmar); //Subrutina para pasar a la pantalla de firma
		// Saves as unsigned first so the signing screen, which receives only the id, reads the
		// current data from the database.
		btoFirmar.setOnClickListener(new OnClickListener() {      
			@Override
			public void onClick(View v) {
				LinearLayout layoutmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
				DatosIdActuacionGuardar=UtilAlbaran.PreparaparaFirmarIdActuaciones(layoutmasActu, oActDAO);
				DatosCantidades=UtilAlbaran.PreparaparaFirmarCantidades(layoutmasActu);                 
				DatosPrecio=UtilAlbaran.PreparaparaFirmarPrecios(layoutmasActu, oActDAO);
				// GuardarAlbaran collects the row arrays again itself, so the three calls above
				// only refresh the fields beforehand.
				GuardarAlbaran(0);
				Intent i=new Intent(edicionAlbaran.this,FirmaBitmap.class);
				Bundle bl = new Bundle();
				// In copy mode idAlbaran already holds the inserted copy's id, because onCreate
				// saved the copy before any button could be tapped.
				bl.putLong("idAlbaran", idAlbaran);
				i.putExtras(bl);
				startActivityForResult(i,FIRMAR);   
			}
		});

		//Botón que guarda el objeto albarán en la base de datos
		Button btoGuardarAlb = (Button) findViewById(R.id.btoGuardarAlb);
		// A signed albaran asks before it is overwritten. Either branch saves with vienedefirmar,
		// which stays 0 unless the signing screen has returned, and then opens the list with extra
		// "tab" = 1.
		btoGuardarAlb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (albaranfirmado==1){
					AlertDialog.Builder alerta = new AlertDialog.Builder(edicionAlbaran.this);
					alerta.setTitle(R.string.acep_mod_firm)
					.setMessage(R.string.info_mod_alb_firm)
					.setCancelable(false)
					.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {  
							//Graba el Albaran
							GuardarAlbaran(edicionAlbaran.this.vienedefirmar);
							Intent myIntent= new Intent(edicionAlbaran.this, ListadoAlbaranesNew.class);
							myIntent.putExtra("tab", 1);  
							startActivity(myIntent);
							finish(); // force end of edicionAlbaran activity
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = alerta.create();
					alert.show();
				}else{
					//Genera el Albaran
					GuardarAlbaran(edicionAlbaran.this.vienedefirmar);
					Intent myIntent= new Intent(edicionAlbaran.this, ListadoAlbaranesNew.class);
					myIntent.putExtra("tab", 1);  
					startActivity(myIntent);
					finish(); // force end of edicionAlbaran activity
				}       
			}
		});

		BotonFoto=(Button)findViewById(R.id.btoFoto); // Nuevo listener para las fotografias
		BotonFoto.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				//Se aplica el límite definido en numMaxFotos
				if(lmasFoto.getChildCount()<numMaxFotos){    
					addNewFoto(lmasFoto, "", lmasFoto.getChildCount()+1);
				}
		}
	   
		});
		
		// The copy is inserted here, at the end of onCreate, so the record exists and idAlbaran is
		// set before photos load or any button is used.
		if (vienecopyAlb==1)
		{
			//Viene de una Copia de un albaran, lo grabo a elementos de BD.
			GuardarAlbaran(0); 
        }
		
		//Cargamos las fotografías siempre y cuando la configuración lo permita
		
		if(!oConf.getVerAñadirFoto())
			findViewById(R.id.layoutFoto).setVisibility(View.GONE);
				
		else {
			// setFoto stores into slot childCount+1, so an empty slot closes the gap. Example:
			// foto1 set, foto2 empty, foto3 set, so foto3's string moves to foto2.
			if(oAlbaran.getActuacion1()!=null &&!oAlbaran.getActuacion1().equals(""))
				setFoto(oAlbaran.getActuacion1(),false,true);
			if(oAlbaran.getActuacion2()!=null &&!oAlbaran.getActuacion2().equals(""))
				setFoto(oAlbaran.getActuacion2(),false,true);
			if(oAlbaran.getActuacion3()!=null &&!oAlbaran.getActuacion3().equals(""))
				setFoto(oAlbaran.getActuacion3(),false,true);
			if(oAlbaran.getActuacion4()!=null &&!oAlbaran.getActuacion4().equals(""))
				setFoto(oAlbaran.getActuacion4(),false,true);
			if(oAlbaran.getActuacion5()!=null &&!oAlbaran.getActuacion5().equals(""))
				setFoto(oAlbaran.getActuacion5(),false,true);
		}

		// Create the adView
		if (AlbaranesActivity.FreeAds==false){
	        adView = (AdView)this.findViewById(R.id.adView2);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
        }
	}

	/**
	 * Writes the screen to the database. esFirmado is the signed value to store: 0 for plain
	 * saves, or the value returned by the signing screen. It re-reads the record by idAlbaran, or
	 * starts a new one when idAlbaran is -1, overwrites its fields from the UI, then either
	 * inserts the record and its lines (copy mode) or updates it and replaces all its lines.
	 */
	protected void GuardarAlbaran(int esFirmado) {
		LinearLayout layoutmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
		DatosIdActuacionGuardar=UtilAlbaran.PreparaparaFirmarIdActuaciones(layoutmasActu, oActDAO);
		DatosCantidades=UtilAlbaran.PreparaparaFirmarCantidades(layoutmasActu);                 
		DatosPrecio=UtilAlbaran.PreparaparaFirmarPrecios(layoutmasActu, oActDAO);
		this.albaranfirmado=esFirmado;
		if (idAlbaran==-1) //Hemos creado el albaran, no tenemos id
		{
			oAlbaran= new Obj_Albaran();
		}
		else
		{
			oAlbaran= oAlbaranDAO.getById(idAlbaran);
		}
		oAlbaran.setEsFirmado(albaranfirmado);
		oAlbaran.setHoraInicio(HoraInimin);
		oAlbaran.setHoraFin(HoraFinmin);
		// The date is taken from the button text, so it must stay in the format that
		// setFechaCreacionWithFormat parses, the one DateToIU or getFechaCreacionWithFormat wrote
		// there.
		oAlbaran.setFechaCreacionWithFormat(CampoFecha.getText().toString());         
		oAlbaran.setObservaciones(campoObservaciones.getText().toString());
		oAlbaran.setNotaInterna((campoNotaInterna.getText().toString()));
		oAlbaran.setNumAlbaran(campoNumAlbaran.getText().toString());
		oAlbaran.setIdCliente(idClienteSeleccionado); 
		oAlbaran.setCliente(btoCliente.getText().toString());
		// getTiempoTotal runs after the start and end are set just above, so it uses the times
		// from this screen.
		oAlbaran.setTotalHoras(oAlbaran.getTiempoTotal());
		oAlbaran.setActuacion1(foto1);
		oAlbaran.setActuacion2(foto2);
		oAlbaran.setActuacion3(foto3);
		oAlbaran.setActuacion4(foto4);
		oAlbaran.setActuacion5(foto5);
		// The insert gives the record the id its lines are created with. The configuration is
		// re-read and its next number incremented, so the number used by this copy is not handed
		// out again.
		if (vienecopyAlb==1) { //Tenemos que recuperar las actuaciones para dejarlas y grabar un albaran nuevo.                 
			oAlbaranDAO.insert(oAlbaran);
			Obj_Configuracion conf= ConfiguracionDAO.getConfiguracion(this);
			conf.incrementNextNumAlbaran();
			ConfiguracionDAO.saveConfiguracion(this,conf);
			ArrayList<Obj_Linea> vLi = Obj_Linea.createLineaArrayList(oAlbaran.getId(),DatosIdActuacionGuardar,DatosCantidades,DatosPrecio);
			oLineaDAO.insertaLineas4Albaran(vLi);
			Toast.makeText(getApplicationContext(),R.string.t_albaran_copy,Toast.LENGTH_SHORT).show();
			// After the first insert later saves take the update branch, and idAlbaran now points
			// to the copy.
			vienecopyAlb=0;
			idAlbaran=oAlbaran.getId();
		} else {
			oAlbaranDAO.update(oAlbaran);
			// All stored lines are deleted and rebuilt from the rows on screen, so removed rows
			// disappear and edited quantities replace the old ones.
			oLineaDAO.deleteLineas4Albaran(oAlbaran.getId());
			ArrayList<Obj_Linea> vLi= Obj_Linea.createLineaArrayList(oAlbaran.getId(),DatosIdActuacionGuardar,DatosCantidades,DatosPrecio);
			oLineaDAO.insertaLineas4Albaran(vLi); 
			Toast.makeText(getApplicationContext(),R.string.t_albaran_act,Toast.LENGTH_SHORT).show();
		}  
	}

	/**
	 * Ids for showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	static final int DATE_DIALOG_ID = 2;
	static final int TIME_DIALOG_ID = 0;
	static final int TIME2_DIALOG_ID = 1;

	/**
	 * Called once per id; the dialog is then reused, so onPrepareDialog sets its current value
	 * each time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this,
					datePickerListener,mYear, mMonth, mDay);
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,false);
		case TIME2_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener2, mHour, mMinute,false);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		switch (id){
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear,mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			// Opens at the stored start when set, for example 545 gives 9:05. Otherwise it opens
			// at mHour/mMinute, which hold the current time or the last time picked in either time
			// dialog.
			if (HoraInimin!=9999) ((TimePickerDialog) dialog).updateTime(HoraInimin/timeMultiplier,HoraInimin%timeMultiplier);
			else ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case TIME2_DIALOG_ID:
			if (HoraFinmin!=9999) ((TimePickerDialog) dialog).updateTime(HoraFinmin/timeMultiplier,HoraFinmin%timeMultiplier);
			else ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	/**
	 * Both time listeners store the picked time in the shared mHour/mMinute and differ only in
	 * which display and field they update.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour=hourOfDay;
			mMinute=minute;
			updateDisplay();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 =new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour=hourOfDay;
			mMinute=minute;
			updateDisplayHoraFin();
		}
	};

	/**
	 * Months from the picker are 0-based, matching GregorianCalendar in updateDisplayFecha.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener =new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mDay=dayOfMonth;
			mYear = year;
			mMonth = monthOfYear;
			updateDisplayFecha(); // escribir en el campo un texto reformateado
		}
	}; 

	/**
	 * Example: 14:07 shows "14:07" and sets HoraInimin to 14*60+7 = 847; 08:05 shows "08:05" and
	 * stores 485.
	 */
	private void updateDisplay() {     
		CampoHoraI.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)));   
		HoraInimin=mHour*timeMultiplier+mMinute;
    } 

    private void updateDisplayHoraFin() {           
		CampoHoraF.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)));
		HoraFinmin=mHour*timeMultiplier+mMinute;
    }

    private void updateDisplayFecha() 
    {
		// mMonth is 0-based, as the Calendar constructor expects; DateToIU formats the date for
		// the button.
		Calendar c= new GregorianCalendar(mYear, mMonth, mDay);
		Date fecha = c.getTime();
		CampoFecha.setText(Obj_Configuracion.DateToIU(fecha));
    }

    /**
     * Adds a leading zero below 10: 5 gives "05", 12 gives "12".
     */
    private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
    }

    /**
     * Routes results by request code. Cancelled results change nothing except in the cases that
     * explicitly check RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);       
		switch (requestCode) {
			case ANYADIR_ACTUACION:
				if(resultCode==Activity.RESULT_OK){
					Log.e("ArrayPickerDF", "ANYADIR_ACTUACION");
					int vieneacti=intent.getIntExtra("vuelveactu", 1);
					String name = intent.getStringExtra("new_text");
					// The new type name goes to the row button at indexAct, which is set when a
					// row's button is tapped.
					Button tempactu=btnActuaciones.get(indexAct);
					tempactu.setText(name);
				}
			break;
			case ANYADIR_CLIENTE:
				if(resultCode==Activity.RESULT_OK){
					//mostramos en la UI el cliente
					Log.e("ArrayPickerDF", "ANYADIR_CLIENTE");
					int vieneac=intent.getIntExtra("vuelveactu", 1);
					// -1 is the default when "new_id" is missing; only a real id replaces the
					// selected client.
					long id = intent.getLongExtra("new_id", -1);
					String name = intent.getStringExtra("new_text");
					if (id != -1){
						 idClienteSeleccionado=id;
						 btoCliente.setText(name);
					}
				}   
			break;
			case REQUEST_FOTO: //Respuesta de pantalla de fotografía                        
				if (resultCode == Activity.RESULT_OK) {                 
					Log.i("Fotografia","uri desde camara:"+strPhotoPath);
					String path=this.strPhotoPath;
					// The source label passed to the helper depends on the SDK level: Q and newer
					// (API 29+) use the MediaStore helper, older versions use
					// saveToMediaProviderOLD.
					String source = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)? "PhototoAlb29+" : "PhototoAlb";
					Uri myuri=null;
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
						// strPhotoPath is the camera file created in addNewFoto; its EXIF
						// orientation is passed along with the file.
						myuri=UtilImagenes.saveToMediaProvider(getApplicationContext(),path, fotoNumeroAlb,source, System.currentTimeMillis(),UtilImagenes.getOrientationFromExif(path));
					} else {
						myuri=UtilImagenes.saveToMediaProviderOLD(getApplicationContext(),path, fotoNumeroAlb,source, System.currentTimeMillis(),UtilImagenes.getOrientationFromExif(path)); 
					}
					Log.i("Fotografia","uri desde camara:"+myuri);
					// No uri means no photo file: nothing is added, rather than the previous photo again.
					if (myuri==null) break;
					lafoto=myuri.toString();
					setFoto(lafoto,true,false);                         
				}
			break;
			case ELEGIR_FOTO: //Respuesta de la galeria
				if (resultCode == Activity.RESULT_OK){
					Uri selectedImage = intent.getData();
					System.out.println("uri desde galeria:"+selectedImage);
					lafoto=selectedImage.toString();
					// Below Q the picked uri is used as is. From Q it is copied through
					// saveFromGallery, and a null return keeps the picked uri.
					Uri myuri=selectedImage;
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
						myuri=UtilImagenes.saveFromGallery(getApplicationContext(),lafoto,fotoNumeroAlb,"FromGallery", System.currentTimeMillis());
						Log.i("Fotografia","uri desde camara:"+lafoto);
					} 
					if (myuri!=null) lafoto=myuri.toString();
					setFoto(lafoto,true,false);
				}
			break;
			case ELEGIR_FOTO_2023: //Respuesta de la galeria
				if (resultCode == Activity.RESULT_OK){
					Uri selectedImage = intent.getData();
					System.out.println("uri desde galeria:"+selectedImage);
					lafoto=selectedImage.toString();
					try {
						// Copies the picked image into an app file named with the albaran number;
						// the file's path is what saveFromGallery receives.
						this.strPhotoPath=UtilImagenes.createImageFile(fotoNumeroAlb,getApplicationContext(),selectedImage).getPath();
					} catch (IOException e) {
						e.printStackTrace();
						// No copy: the picked uri is kept instead of an earlier photo's path.
						this.strPhotoPath=null;
					}
					Uri myuri=UtilImagenes.saveFromGallery(getApplicationContext(),this.strPhotoPath,fotoNumeroAlb,"FromGallery", System.currentTimeMillis());
					Log.i("Fotografia","uri desde camara:"+lafoto);
					if (myuri!=null) lafoto=myuri.toString();
					setFoto(lafoto,true,false);
				}
			break;
			case REQUEST_FOTO_TO_SHOW://respuesta al que no poemos crear nuevas fotos por un problema de rutas distintas
				if (resultCode == Activity.RESULT_OK){
					Uri selectedImage = intent.getData();
					// Adds an empty photo row for the picked document; no image is loaded and no
					// slot is written.
					requestFotoIntentContinue(selectedImage,false);
				}
			break;
			case FIRMAR:                        
				if(resultCode==Activity.RESULT_OK){
					// Defaults to 1 (signed) when the extra is missing. The value is kept in
					// vienedefirmar and stored by the save.
					int vienefirmar=intent.getIntExtra("vienefirmar", 1);
					vienedefirmar=vienefirmar;
					//Guarda el albaran primero...
					GuardarAlbaran(vienefirmar);

					Intent mintent= new Intent(this, ListadoAlbaranesNew.class);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor prefEditor = prefs.edit();
					// Stores tab 0 under "tabalbaran" with commit, which writes synchronously,
					// before the list screen is started.
					prefEditor.putInt("tabalbaran", 0);
					prefEditor.commit();
					startActivity(mintent);
					finish();
				}
			break;

		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up behaves like Back. The other items delete, copy or show the PDF of this albaran.
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button.
				onBackPressed();      
				return true;          
			case R.id.elimAlbaran: 
				eliminarAlbaran();   
				return true;   
			case R.id.copyAlbaran: 
				copiarAlbaran();       
				return true;        
			case R.id.open_pdf: 
				openPdfAlbaran();     
				return true;         
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * After confirmation it deletes the lines first, then the record itself, and returns to the
	 * list.
	 */
	private void eliminarAlbaran() {
		//Pide confirmacion y elimina el albaran y sus lineas
		Log.w("edicionAlbaran","eliminarAlbaran: begin");
		AlertDialog.Builder alerta = new AlertDialog.Builder(this);
		alerta.setMessage(R.string.pre_albaran_eli)
		.setCancelable(false)
		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {                    
				oLineaDAO.deleteLineas4Albaran(oAlbaran.getId());
				oAlbaranDAO.delete(oAlbaran);	
				Toast.makeText(getApplicationContext(),R.string.t_albaran_elim,Toast.LENGTH_SHORT).show();
				Intent i= new Intent(edicionAlbaran.this,ListadoAlbaranesNew.class);
				startActivity(i);
				finish(); // se solapan las acivities, volvemos a la lista
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alerta.create();
		alert.show();
	}

	/**
	 * After confirmation it saves the current data only when unsigned, so a signed record is not
	 * rewritten. It then reopens this screen with the same "_id" and "vienedecopiar" = 1, and that
	 * new instance renumbers and inserts the copy.
	 */
	private void copiarAlbaran() {
		Log.w("edicionAlbaran","copiarAlbaran: begin");
		AlertDialog.Builder alerta = new AlertDialog.Builder(this);
		alerta.setMessage(R.string.t_albaran_copy_previo)
		.setCancelable(false)
		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {  
				if (oAlbaran.getEsFirmado()==0)
				{
					GuardarAlbaran(0); //guardamos el actual
				}
				Bundle bl = new Bundle();
				bl.putLong("_id", oAlbaran.getId());
				bl.putInt("vienedecopiar", 1);
				Intent i= new Intent(edicionAlbaran.this,edicionAlbaran.class);
				i.putExtras(bl);
				Toast.makeText(getApplicationContext(),R.string.t_albaran_copy,Toast.LENGTH_SHORT).show();
				startActivity(i);
				finish(); // abrimos la copia en una nueva edicion
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alerta.create();
		alert.show(); 
	}


	/**
	 * Signed: opens the existing PDF found by findPDFFilename, or shows an error dialog when the
	 * file is missing. Unsigned: saves, asks for confirmation, then generates the PDF and opens
	 * it.
	 */
	private void openPdfAlbaran()
	{
		//Mostrar PDF ya realizado o crearlo sin firmar
		String albPDF;

		if (oAlbaran.getEsFirmado()==1)
		{
			//Obtenemos el nombre del archivo que nos interesa
			albPDF=UtilFunciones.findPDFFilename(getApplicationContext(),this.oAlbaran.getNumAlbaran(),true);
			File dummyfile = new File(albPDF);
			if (!dummyfile.exists())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);                            
				builder.setTitle(R.string.fichero_pdf_error);
				builder.setMessage(R.string.fichero_pdf_error_mensaje);
				builder.setCancelable(true);
				builder.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder.create();
				alert11.show();  
			}
			else
			{ 
				UtilFunciones.CallIntent_ViewPDF(getApplicationContext(),dummyfile);

			}
		}
		else
		{
			//Se guarda el albaran siempre como no firmado al pulsar el boton de ver PDF
			GuardarAlbaran(0);
			// Path of the unsigned PDF for this number; the viewer is later given this file, not
			// the uri returned by savePDFtoFile.
			file_sin_firmar = new File(UtilFunciones.getFilename4PDF(getApplicationContext(),this.oAlbaran.getNumAlbaran(),false));
			if (!file_sin_firmar.exists() || file_sin_firmar.exists()){
				AlertDialog.Builder alerta = new AlertDialog.Builder(edicionAlbaran.this);
				alerta.setMessage(R.string.info_albaran_sin_firma)
				.setCancelable(false)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) { 
						// Lines are re-read from the database, so the PDF reflects the save done
						// just before; a null uri means generation failed and a toast is shown.
						Uri myuri=oAlbaran.savePDFtoFile(getApplicationContext(),null,oConf,oCliente,EmpresaDAO.getEmpresa(edicionAlbaran.this),oLineaDAO.consultaLineas4Albaran(oAlbaran.getId()));
						if (myuri==null)
						{
							Toast.makeText(getApplicationContext(),R.string.t_error_guardar_pdf,Toast.LENGTH_LONG).show();
						}
						else
						{
							UtilFunciones.CallIntent_ViewPDF(getApplicationContext(),file_sin_firmar);
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = alerta.create();
				alert.show();
			}      
		}


	}

	// Funcion que a pulsar + en actuaciones, crea los Buttons a mostrar en el layout
	private void addNewActuacionLayer(final LinearLayout l, String cantidad, String tipo) {
		final LinearLayout layoutmas = new LinearLayout(this);
		//Instancia de los Botones
		Button cantDeci      = new Button(this);
		Button cant          = new Button(this);
		final Spinner spinnerActuacion=new Spinner(this);

		final Button btoSeleccionActu=new Button(this);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, mActuaciones2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerActuacion.setAdapter(adapter2);

		spinnerActuacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View selectedItemView, int index, long arg3) {
				if (index==mActuaciones2.length -1){ //si escojemos 'mas actuaciones'(la ultima opcion de la lista), enlazamos a la pagina para añadir actuaciones.
					Intent myIntent= new Intent(edicionAlbaran.this, Actuaciones.class);
					Bundle bl = new Bundle();
					bl.putInt("vaactu", 1);
					myIntent.putExtras(bl);
					startActivityForResult(myIntent,ANYADIR_ACTUACION);
				}                               

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});//no hay nada
		cantDeci.setBackgroundResource(R.drawable.ic_boton_menos); // imagen del boton
		cantDeci.setMinimumWidth(48); // ancho minimo del boton
		cantDeci.setMinWidth(48); // ancho minimo del boton
		// The select button copies the start-time button's layout params so the rows line up with
		// the fixed buttons.
		btoSeleccionActu.setLayoutParams(CampoHoraI.getLayoutParams());
		btoSeleccionActu.setLayoutParams(CampoHoraI.getLayoutParams());
		btoSeleccionActu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrorw, 0, 0, 0);
		btoSeleccionActu.setSingleLine(true);
		btoSeleccionActu.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		layoutmas.addView(btoSeleccionActu); //añadir boton de seleccion de actuacion
		layoutmas.addView(cant);        //añadir boton de cantidad
		layoutmas.addView(cantDeci);    //añadir boton menos

		// Registered so picker results can find this button by its position.
		btnActuaciones.add(btoSeleccionActu);

		btoSeleccionActu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexOf compares by identity, since View does not override equals, and the
				// position stays valid because removed rows stay in the list.
				indexAct=btnActuaciones.indexOf(btoSeleccionActu);
				pickClient(btoSeleccionActu, "actuaciones");

			}
		});

		// Removes only this row from layoutmasActu, so its line is gone at the next save; the
		// button stays in btnActuaciones.
		cantDeci.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout pareste = (LinearLayout) findViewById(R.id.layoutmasActu);
				pareste.removeView(layoutmas); // eliminar layout
			}
		});

		cant.setOnClickListener(
				CtrNumericDialog.createOnClickListener(this)
				);

		// Saving hands layoutmasActu to UtilAlbaran, which builds the type ids, quantities and
		// prices from these rows.
		btoSeleccionActu.setText(tipo); //poner seleccion del nombre de la actuacion
		cant.setText(cantidad); // poner cantidad definida por dialogo
		l.addView(layoutmas);
	}   

	/**
	 * adView is only assigned when ads are on, so the same FreeAds check guards destroy.
	 */
	@Override
	protected void onDestroy(){
		         
		if (AlbaranesActivity.FreeAds==false){
			adView.destroy();
		}
		super.onDestroy();
             
	}
	/**
	 * tipoBoton comes from the last pickClient call. For actuaciones the row keeps only the name
	 * as text; idActuSeleccionada records the id but the save works from the rows.
	 */
	@Override
	public void onDone(long id, String name) {
		//we need to know the tag
		
		if(tipoBoton.equals("clientes")) {
			idClienteSeleccionado=id;
			btoCliente.setText(name);
		}
		
		if(tipoBoton.equals("actuaciones")){
			idActuSeleccionada=id;
			
			Button tempactu=btnActuaciones.get(indexAct);
			tempactu.setText(name);
		}
		
		
	}

	/**
	 * The tag is built from the button's view id. Row buttons created in code have no id
	 * (View.NO_ID = -1), so they share the tag "pick_-1".
	 */
	private void pickClient(Button btn, String tipo) {
		this.tipoBoton=tipo;
		String TAG = "pick_" + btn.getId();
		
		ArrayPickerDF picker = ArrayPickerDF.newInstance(0,tipo,true);

		picker.show(getFragmentManager(), TAG);
	}

	/**
	 * Returns true when a creation screen was started; results come back as ANYADIR_CLIENTE or
	 * ANYADIR_ACTUACION.
	 */
	@Override
	public boolean onDoNew() {
		Log.e("ArrayPickerDF", "onDoNew");
		if(this.tipoBoton.equals("clientes")){
			Intent myIntent= new Intent(this, Clientes.class);
			Bundle bl = new Bundle();
			bl.putInt("vaactu", 1);
			myIntent.putExtras(bl);
			startActivityForResult(myIntent,ANYADIR_CLIENTE);
			return true;
		} else if(this.tipoBoton.equals("actuaciones")) {
			Intent myIntent= new Intent(this, Actuaciones.class);
			Bundle bl = new Bundle();
			bl.putInt("vaactu", 1);
			myIntent.putExtras(bl);
			startActivityForResult(myIntent,ANYADIR_ACTUACION);			
			return true;                    
		} else {
			return false;
		}
	} 

    //Nuevo Metodo para seleccion de fotografías
    
    private void requestFotoIntent(String path, boolean canCreate){
         
		//abre el selector de documentos en la ruta indicada
		Uri myURI=Uri.parse(path);
		// Opens the system document picker at path as the initial location, asking for read and
		// persistable grants; the result arrives as REQUEST_FOTO_TO_SHOW.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, myURI);

		startActivityForResult(intent,REQUEST_FOTO_TO_SHOW);
		
	}
    
    //Continuacion tras la respuesta de la peticion. 
    private void requestFotoIntentContinue(Uri uri, boolean canCreate){
    	        
           int childcount= lmasFoto.getChildCount();
           // Same row layout as setFoto, but no image is loaded and no foto slot is filled by
           // adding it.
           final LinearLayout layoutmasFoto2 = new LinearLayout(this);
           layoutmasFoto2.setLayoutParams(new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
           
           Button cant = new Button(this);
           ImageView foto= new ImageView(this);
           foto.setScaleType(ImageView.ScaleType.CENTER_CROP);
           
           foto.setLayoutParams(CampoHoraI.getLayoutParams());
           cant.setBackgroundResource(R.drawable.ic_boton_menos); // imagen del boton
           cant.setFreezesText(true);
           cant.setText("");
           cant.setMinimumWidth(48); // ancho minimo del boton
           cant.setMinWidth(48); // ancho minimo del boton
           cant.setGravity(Gravity.CENTER_VERTICAL);
                   
           layoutmasFoto2.addView(foto);        //añadir imagen
           layoutmasFoto2.addView(cant);    //añadir boton menos
          
            // On removal it finds this row's 1-based position, removes it, and shifts the later
            // slots down one, so foto1..foto5 keep matching the remaining rows.
            cant.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.layoutmasFoto);
	                int posicion=0;

			        while(posicion<mLinearLayout.getChildCount()){
			        	
			        	if(mLinearLayout.getChildAt(posicion)!=layoutmasFoto2){
			        		
			        		posicion++;
			        		
			        		}
			        	
			        	else break;
			        	
			        	}
			        posicion++; // numero de foto (empieza en 1)
			        
			        mLinearLayout.removeView(layoutmasFoto2); // eliminar layout
			        
                   	switch (posicion)
                   	{
                   		case 1:
                   			foto1=foto2;
                   			foto2=foto3;
                   			foto3=foto4;
                   			foto4=foto5;
                   			foto5=null;
                   		break;   
                   		case 2:
                   			foto2=foto3;
                   			foto3=foto4;
                   			foto4=foto5;
                   			foto5=null;
                   		break;   
                   		case 3:
                   			foto3=foto4;
                   			foto4=foto5;
                   			foto5=null;                   			
                   		break;   
                   		case 4:
                   			foto4=foto5;
                   			foto5=null;                   			
                   		break;   
                   		case 5:
                   			foto5=null;
                   		break;   
                   	}
                   
	            }
	            });
          
           lmasFoto.addView(layoutmasFoto2);
      }
										//URI o PATH   //abortar si falla la carga   ///Foto nueva??
    private void setFoto(String foto, boolean abortOnerror,boolean esfotonueva){
        
    	// Rows already present decide the slot: with 2 rows, the new photo is stored in foto3 by
    	// cargarfoto.
    	int childcount= lmasFoto.getChildCount();
        final LinearLayout layoutmasFoto2 = new LinearLayout(this);
        layoutmasFoto2.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        Button cant = new Button(this);
        ImageView ifoto= new ImageView(this);
        
        ifoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        ifoto.setLayoutParams(CampoHoraI.getLayoutParams());
        cant.setBackgroundResource(R.drawable.ic_boton_menos); // imagen del boton
        cant.setFreezesText(true);
        cant.setText("");
        cant.setMinimumWidth(48); // ancho minimo del boton
        cant.setMinWidth(48); // ancho minimo del boton
        cant.setGravity(Gravity.CENTER_VERTICAL);
        
        // When loading fails with abortOnerror true, nothing is added. A null or empty foto skips
        // loading and adds an empty row without touching any slot.
        if(foto!=null && !foto.isEmpty() && !cargarfoto(foto, ifoto,childcount +1,abortOnerror,esfotonueva))
        	return;

		//Actualizar el layoutmas 2 y metemos todos los elementos
        layoutmasFoto2.addView(ifoto);        //añadir imagen
        layoutmasFoto2.addView(cant);    //añadir boton menos
        
        cant.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.layoutmasFoto);
                 int posicion=0;

		        // Linear search by identity; posicion ends 0-based and is then made 1-based to
		        // match the slot numbers.
		        while(posicion<mLinearLayout.getChildCount()){
		        	
		        	if(mLinearLayout.getChildAt(posicion)!=layoutmasFoto2){
		        		
		        		posicion++;
		        		
		        		}
		        	
		        	else break;
		        	
		        	}
		        posicion++; // numero de foto (empieza en 1)
		        
		        mLinearLayout.removeView(layoutmasFoto2); // eliminar layout
		        
                   	// Example with four photos, removing the first: foto1..foto3 take the old
                   	// 2..4, and foto4 takes foto5 (null), so the three remaining rows match slots
                   	// 1..3.
                   	switch (posicion)
                   	{
                   		case 1:
                   			foto1=foto2;
                   			foto2=foto3;
                   			foto3=foto4;
                   			foto4=foto5;
                   			foto5=null;
                   		break;   
                   		case 2:
                   			foto2=foto3;
                   			foto3=foto4;
                   			foto4=foto5;
                   			foto5=null;
                   		break;   
                   		case 3:
                   			foto3=foto4;
                   			foto4=foto5;
                   			foto5=null;                   			
                   		break;   
                   		case 4:
                   			foto4=foto5;
                   			foto5=null;                   			
                   		break;   
                   		case 5:
                   			foto5=null;
                   		break;   
                   	}
                   
             }
             });
        
        //metemos el layout
        lmasFoto.addView(layoutmasFoto2);
	   }
    
	/**
	 * Loads a preview (size argument 600) into targetimg and records foto in slot foto_number.
	 * Returns false only when loading throws and abortOnerror is set; otherwise the slot is
	 * written even if the preview failed. Numbers outside 1..5 store nothing.
	 */
	private boolean cargarfoto(String foto, ImageView targetimg,int foto_number, boolean abortOnerror,boolean esfotonueva){
	 	
		//sanity check de la foto
		if (foto!=null&&!foto.isEmpty()){
			    targetimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			  	Uri myuri=Uri.parse(foto);
			  	try{
			  		targetimg.setImageBitmap(UtilImagenes.getPreview2(this.getContentResolver(), myuri, 600,true));
			  		
			  	} catch (Exception e){
			  		Toast.makeText(getApplicationContext(), "No se ha podido cargar la URL de imagen: " + myuri.toString(), Toast.LENGTH_LONG).show();
			  		if(abortOnerror) return false; //si se pide abortar retorno de aqui, usuario sabe que la foto no se anyade
   			  	}
		       //guardo la imagen
			  	if (foto_number==1){
			  		foto1=foto;
		       	} else if (foto_number==2){
		       		foto2=foto;
		       	} else if (foto_number==3){
		       		foto3=foto;
		       	} else if (foto_number==4){
		       		foto4=foto;
		       	} else if (foto_number==5){
		       		foto5=foto;
		       	}
		}
		 	
	 	return true;
	}
	
	/**
	 * Offers camera or gallery. For the camera, the file path is saved in strPhotoPath before
	 * launching, so the REQUEST_FOTO result knows which file to register; an IOException only
	 * prints the stack trace and starts no camera.
	 */
	private void addNewFoto(final LinearLayout l, String cantidad,final int childcount) { //metodo para añadir nueva foto desde la camara o la galeria
         
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(R.string.selecopcion);

           
           builder.setItems(getResources().getStringArray(R.array.opcionImagen), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   // The 'which' argument contains the index position of the selected item
            	   dialog.dismiss();
            	   if (which==0) {
            		   try {
		                   // Create an image file name
		                   File f = UtilImagenes.createImageFile(fotoNumeroAlb,getApplicationContext());
		                   strPhotoPath = f.getPath();
		                   UtilImagenes.takePhoto(strPhotoPath, REQUEST_FOTO, edicionAlbaran.this);
		                } catch (IOException e) {
		                   e.printStackTrace();
		                }
            		      
                   } else
                   {
	        		// From Q the result code ELEGIR_FOTO_2023 makes onActivityResult copy the
	        		// picked image into an app file before registering it; older versions use
	        		// ELEGIR_FOTO.
	        		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
		        		Intent galIntent2023 = new Intent(Intent.ACTION_PICK, 
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						
				        galIntent2023.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);		
				        galIntent2023.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
       				 	startActivityForResult(galIntent2023, ELEGIR_FOTO_2023);
	        		} else
	        		{
		        	// here item is photofromgallery, start intent 
		               Intent galIntent = new Intent(Intent.ACTION_PICK, 
		            		   MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		               galIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);		
		               galIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		               // Start the Intent
		               startActivityForResult(galIntent, ELEGIR_FOTO);
		            
		            }
                   }
               }
           });
           builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
           {
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
               }
           });
           builder.create().show();
	}   
}
