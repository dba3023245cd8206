/*
 * Android screen that builds a delivery note: a client from a spinner, a date, start and end
 * times, observations, a note number and a variable list of rows, each with a work type, a
 * quantity and a remove button. GuardarAlbaran writes the note through the DAOs. It inserts on the
 * first call and updates on every later call, using the pendienteDeInsertar flag and idAlbaran
 * that both save paths share. Signing saves first so that an id exists, then opens FirmaBitmap.
 * When that screen returns, the note is saved again with its signed flag. Choosing the last
 * spinner entry opens Actuaciones, and onActivityResult then rebuilds every row so the new type
 * appears without losing the other rows' selections.
 */
package com.dorsatix.albaranes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorsatix.albaranes.DAO.ActuacionDAO;
import com.dorsatix.albaranes.DAO.AlbaranDAO;
import com.dorsatix.albaranes.DAO.ClienteDAO;
import com.dorsatix.albaranes.DAO.ConfiguracionDAO;
import com.dorsatix.albaranes.DAO.LineaDAO;
import com.dorsatix.albaranes.controls.AdapterCliente;
import com.dorsatix.albaranes.model.Obj_Actuacion;
import com.dorsatix.albaranes.model.Obj_Albaran;
import com.dorsatix.albaranes.model.Obj_Cliente;
import com.dorsatix.albaranes.model.Obj_Configuracion;
import com.dorsatix.albaranes.model.Obj_Linea;
import com.dorsatix.albaranes.other.UtilAlbaran;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

public class NuevoAlbaran extends Activity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int TIME2_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they are a separate
	 * numbering from the dialog ids, so sharing the value 1 with TIME2_DIALOG_ID does not clash.
	 */
	private static final int FIRMAR = 1;
	private static final int ANYADIR_ACTUACION = 2;
	private Button CampoHoraI;
	private Button CampoHoraF;
	private Button CampoFecha;
	private Spinner CampoCliente;
	private EditText campoid;
	private EditText campoObservaciones;
	private EditText campoNumAlbaran;
	private Button BotonActuacion;
	/**
	 * Fields of the currently open quantity dialog; they are reassigned every time a dialog is
	 * inflated, so the plus/minus and accept handlers always act on the latest dialog.
	 */
	private EditText cantidad;
	private EditText cantidadDecimal;
	private Button CantidadMas;
	private Button CantidadMenos;
	private Button CantidadMasDecimal;
	private Button CantidadMenosDecimal;
	/**
	 * Only written by the integer plus handler of rows added from the button.
	 */
	private int cantidadParcial;
	private int cantidadParcialDecimal;

	/**
	 * Caps the number of rows; it also sizes the snapshot arrays in onActivityResult, whose slots
	 * 0 to 19 are filled one by one, so a value below 20 would overflow those assignments.
	 */
	private int numMaxActuaciones = 20;
	/**
	 * Times stored as minutes since midnight, for example 14:35 gives 14*60+35 = 875; they stay at
	 * 9999 and are saved that way if the user never picks a time.
	 */
	private int HoraInimin=9999;
	private int HoraFinmin=9999;
	/**
	 * Shared by the date picker and both time pickers, so whichever time picker opens shows the
	 * last time chosen in either one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private ArrayList<Obj_Actuacion> vActuaciones;
	private ActuacionDAO oActDAO;
	private AlbaranDAO oAlbaranDAO;
	private ArrayList<Obj_Cliente> vClientes;
	private ClienteDAO oCliDAO;
	private LineaDAO oLineaDAO;
	/**
	 * Extras returned by Actuaciones; newactuacion is the type name put into the row that chose
	 * the last spinner entry.
	 */
	private int vuelveactu=0;
	
	private AdView adView;
	
	private String newactuacion="";
	private Button btocantidadActu;
	private EditText campoEmail;
	private EditText campoDireccion;
	private EditText campoTelefono;
	/**
	 * Spinner entries shared by all rows; rebuilt each time a row is created, and every row's
	 * listener compares against its current last index.
	 */
	private String [] mActuaciones2;
	/**
	 * Stays 0 until the signing screen returns RESULT_OK, so the save button stores the note as
	 * unsigned unless signing completed.
	 */
	private int vienedefirmar=0;
	/**
	 * True until the first insert; afterwards GuardarAlbaran loads the stored note by idAlbaran
	 * and updates it instead of inserting a duplicate.
	 */
	private boolean pendienteDeInsertar=true;

	/**
	 * Parallel arrays read from the row container, one entry per row: type id, quantity and price.
	 */
	private long[] DatosIdActuacionGuardar;
	private float[] DatosCantidades;
	private float[] DatosPrecio;
	/**
	 * Set from the inserted note and passed to the signing screen and to later updates.
	 */
	private long idAlbaran;
	
	/**
	 * Start time picker callback; updateDisplay also recomputes HoraInimin.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}

	};

	/**
	 * End time picker callback, which updates HoraFinmin instead of HoraInimin.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplayHoraFin();
		}
	};

	/**
	 * monthOfYear is zero based, like Calendar.MONTH; updateDisplayFecha adds 1 when showing it.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mDay = dayOfMonth;
			mYear = year;
			mMonth = monthOfYear;
			updateDisplayFecha();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altaalbaran);
		
		Log.e("Nuevo albaran", "SE SUPONE QUE ESTE ES EL NUEVO ALBARAN!!!");
		
		oActDAO = new ActuacionDAO(this);
		oAlbaranDAO = new AlbaranDAO(this);
		oCliDAO = new ClienteDAO(this);
		oLineaDAO = new LineaDAO(this);

		CampoHoraI = (Button) findViewById(R.id.pickTime);
		CampoHoraF = (Button) findViewById(R.id.btoHorafin);
		CampoFecha = (Button) findViewById(R.id.btonFecha);
		CampoCliente = (Spinner) findViewById(R.id.spinnercliente);
		campoObservaciones = (EditText) findViewById(R.id.editObservaciones);
		campoNumAlbaran = (EditText) findViewById(R.id.editNumAlbaran);
		
		// Active work types feed every row spinner; the client list feeds the client spinner.
		vActuaciones = oActDAO.listAllActiveActuacion();
		vClientes = oCliDAO.listAllCliente();
		
		// número de albarán siguiente según la configuración
		Obj_Configuracion oConf = ConfiguracionDAO.getConfiguracion(this);
		// Only shows the next number; the stored counter is incremented in GuardarAlbaran on the
		// first insert.
		campoNumAlbaran.setText(Long.toString(oConf.getNextNumAlbaran()));
		
		// Without clients a note cannot be saved, so a dialog that cannot be cancelled offers only
		// a button that finishes the screen; the rest of onCreate still runs behind it.
		if (vClientes.isEmpty()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.atencion);
			alertDialog.setMessage(getString(R.string.info_noclientes));
			alertDialog.setCancelable(false);
			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					}
			});
			alertDialog.show(); // esto es vital, si no no se muestra el dialog
		}
		
		// Seeds the pickers with the current date and time; only the date button is filled now,
		// and the time buttons stay untouched until a time is picked.
		final Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		// vamos a definir la fecha actual sin hora:
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateDisplayFecha();
		// al pulsar la fecha se abre el selector de fecha
		CampoFecha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
				}
			});
		// esto solo saca el calendario para seleccion de hora inicio
		Button pickTime = (Button) findViewById(R.id.pickTime);
		pickTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
		// esto solo saca el calendario para seleccion de hora fin
		Button horaFin = (Button) findViewById(R.id.btoHorafin);
		horaFin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(TIME2_DIALOG_ID);
			}
		});
		
		// Adds a new row of spinner, quantity button and remove button until numMaxActuaciones
		// rows exist.
		BotonActuacion = (Button) findViewById(R.id.btoActuacion);
		BotonActuacion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
				// Each child of the container is one row, so the child count is the number of
				// rows.
				int numeroactuaciones = lmasActu.getChildCount();// me devuelve el número
				if (numeroactuaciones < numMaxActuaciones) {
					// The order the children are added in matters: onActivityResult reads the
					// spinner at index 0 and the quantity button at index 1.
					final LinearLayout layoutmas = new LinearLayout(NuevoAlbaran.this);
					final Button btomenosActu = new Button(NuevoAlbaran.this);
					final Button btocantidadActu = new Button(NuevoAlbaran.this);
					
					// Quantities are kept as "integer.decimal" text on the button; the accept
					// handler and the split in onActivityResult rely on that format.
					btocantidadActu.setText("1.0");
					
					Spinner s2 = new Spinner(NuevoAlbaran.this);
					String[] mActuacionesAux;

					// The extra entry is copied in at index vActuaciones.size(), right after the
					// last type; with three types it lands at index 3 and is the last position.
					mActuaciones2 = Obj_Actuacion.extraerTiposDeListado(vActuaciones);
					
					mActuacionesAux = new String[] { getString(R.string.mas_actuaciones) };
					
					System.arraycopy(mActuacionesAux, 0, mActuaciones2, vActuaciones.size(), mActuacionesAux.length);
							
					// Creando un adaptador
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(NuevoAlbaran.this,
									android.R.layout.simple_spinner_item, mActuaciones2);
					// seleccionamos "row"
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// Aplicando el adaptador al spinner
					s2.setAdapter(adapter2);
					s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
							// Picking the last entry opens the type screen with vaactu=1; its
							// result is handled in the ANYADIR_ACTUACION branch, which rebuilds
							// all rows.
							if(position==mActuaciones2.length-1){
								// EN EL SELECTED
								Intent accionActuacion = new Intent(NuevoAlbaran.this,Actuaciones.class);
								Bundle b = new Bundle();
								b.putInt("vaactu", 1);
								accionActuacion.putExtras(b);
								startActivityForResult(accionActuacion, ANYADIR_ACTUACION);
							}
						}
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});
						
					btomenosActu.setBackgroundResource(R.drawable.ic_boton_menos);
					// Reuses the start time button's layout params so the spinner matches its
					// size.
					s2.setLayoutParams(CampoHoraI.getLayoutParams());

					// AÑADIMOS AL LAYOUT s2 y después btomenos
					layoutmas.addView(s2);
					layoutmas.addView(btocantidadActu);
					layoutmas.addView(btomenosActu);
					
					// Opens a dialog with separate integer and decimal counters for this row's
					// quantity.
					btocantidadActu.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(NuevoAlbaran.this);
							View viewCantidad;
							
							System.out.println(" nuevo cantidaad:");
							LayoutInflater li = getLayoutInflater();
							viewCantidad = li.inflate(R.layout.cantidad_actuaciones, null);
							
							builder.setView(viewCantidad);
							
							// New rows always start the dialog at 1 and 0, not at the value shown
							// on the button.
							cantidad = (EditText) viewCantidad.findViewById(R.id.editcantidad);
							cantidad.setText("1");
							
							CantidadMas = (Button) viewCantidad.findViewById(R.id.btocantidadPlus);
							CantidadMenos = (Button) viewCantidad.findViewById(R.id.btocantidadMinus);
							cantidadDecimal = (EditText) viewCantidad.findViewById(R.id.editcantidadDecimal);
							cantidadDecimal.setText("0");
							CantidadMasDecimal = (Button) viewCantidad.findViewById(R.id.btocantidadPlusDecimal);
							CantidadMenosDecimal = (Button) viewCantidad.findViewById(R.id.btocantidadMinusDecimal);
							CantidadMas.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// An empty field counts as 0 before incrementing.
									int num = cantidad.getText().length() == 0 ? 0 : Integer.parseInt(cantidad.getText().toString());
									num++;
									cantidad.setText(Integer.toString(num));
									cantidadParcial = Integer.parseInt(cantidad.getText().toString());
								}
							});
							CantidadMenos.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int num = cantidad.getText().length() == 0 ? 0 : Integer.parseInt(cantidad.getText().toString());
									num--;
									// The counter never goes below 0; the decimal minus handler
									// keeps the same floor.
									if (num < 0)
										num = 0;
									cantidad.setText(Integer.toString(num));
								}
							});
							CantidadMasDecimal.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int num = cantidadDecimal.getText().length() == 0 ? 0 : Integer.parseInt(cantidadDecimal.getText().toString());
									num++;
									cantidadDecimal.setText(Integer.toString(num));
								}
							});

							CantidadMenosDecimal.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int num = cantidadDecimal.getText().length() == 0 ? 0 : Integer.parseInt(cantidadDecimal.getText().toString());
									num--;
									if (num < 0)
										num = 0;
									cantidadDecimal.setText(Integer.toString(num));
								}
							});
								
							builder.setTitle(R.string.cantidad).setCancelable(false)
			                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                        // Empty parts become "0", so accepting with both fields empty
			                        // shows "0.0"; integer 2 and decimal 5 give "2.5", and decimal
			                        // 12 gives "2.12".
			                        String txtCantEntera = cantidad.getText().toString();
			                        if (txtCantEntera.length() == 0) {
			                        	txtCantEntera = "0";
									}
			                        String txtCantDecimal = cantidadDecimal.getText().toString();
			                        if (txtCantDecimal.length() == 0) {
			                        	txtCantDecimal = "0";
									}
			                        btocantidadActu.setText(txtCantEntera+"."+txtCantDecimal);
			                    }
			                })
			                .setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                         dialog.cancel();
			                    }
			                });

			         final AlertDialog alert = builder.create();
			         alert.show();
					}
				});
		// Removes only this row; the per-row arrays are recomputed from the remaining rows on the
		// next save.
		btomenosActu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
				lmasActu.removeView(layoutmas);
			}
		});
	lmasActu.addView(layoutmas);

	}
		
}
		});

		// Client spinner uses the custom adapter; GuardarAlbaran casts the selected item back to
		// Obj_Cliente.
		AdapterCliente adapter = new AdapterCliente(NuevoAlbaran.this, android.R.layout.simple_spinner_item, vClientes);

		// seleccionamos row
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		CampoCliente.setAdapter(adapter);
		
		Button btnFirmar = (Button) findViewById(R.id.btoFirmar);
		btnFirmar.setOnClickListener(new View.OnClickListener() {

			// Saving with signed flag 0 before signing guarantees idAlbaran refers to a stored
			// note, which the signing screen receives.
			public void onClick(View v) {

				LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
				DatosIdActuacionGuardar = UtilAlbaran.PreparaparaFirmarIdActuaciones(lmasActu, oActDAO);
				DatosCantidades = UtilAlbaran.PreparaparaFirmarCantidades(lmasActu);
				DatosPrecio = UtilAlbaran.PreparaparaFirmarPrecios(lmasActu,oActDAO);
				
				// Aqui hay que llamar incondicionalmente a guardar 
				// el código es lo único distinto a la llamada del botón de guardar con valor 0
				GuardarAlbaran(0);
				
				Intent accionAlbaran = new Intent(NuevoAlbaran.this,FirmaBitmap.class);
				Bundle b = new Bundle();
				b.putLong("idAlbaran", idAlbaran);
				accionAlbaran.putExtras(b);
				startActivityForResult(accionAlbaran, FIRMAR);
			}
		});
		// Saves with vienedefirmar, which is 0 unless signing already returned, then opens tab 1
		// of TabsAlbaran and closes this screen.
		Button btnGuardar = (Button) findViewById(R.id.btoGuardarAlb);
		btnGuardar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GuardarAlbaran(vienedefirmar);
				Intent accionAlbaran = new Intent(NuevoAlbaran.this,TabsAlbaran.class);
				accionAlbaran.putExtra("tab", 1);
				NuevoAlbaran.this.startActivity(accionAlbaran);
				finish();
			}
		});
			
			// The banner is created only when FreeAds is false; onDestroy checks the same flag
			// before destroying it.
			if(!AlbaranesActivity.FreeAds){
			 // Create the adView
		    adView = new AdView(this, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");

		    LinearLayout Layoutad = (LinearLayout)findViewById(R.id.layoutAdds);

		    // Add the adView to it
		    Layoutad.addView(adView);

		    // Initiate a generic request to load it with an ad
		    adView.loadAd(new AdRequest());
			}
			
	}

	/**
	 * Writes the header and replaces all lines of the note; firmado is stored as the signed flag.
	 * The first call inserts the note and advances the note counter, and every later call updates
	 * the same note.
	 */
	protected void GuardarAlbaran(int firmado) {
		Obj_Cliente oCliente = (Obj_Cliente)CampoCliente.getSelectedItem();
		CampoHoraF.getText().toString();
		
		LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
		
		// Rows are read at save time, so rows added or removed since the last save are reflected.
		DatosIdActuacionGuardar = UtilAlbaran.PreparaparaFirmarIdActuaciones(lmasActu, oActDAO);
		DatosCantidades = UtilAlbaran.PreparaparaFirmarCantidades(lmasActu);
		DatosPrecio = UtilAlbaran.PreparaparaFirmarPrecios(lmasActu,oActDAO);

		Obj_Albaran oAlbaran;
		// A stored note is loaded first so that fields not set below keep their stored values on
		// update.
		if(pendienteDeInsertar){
			oAlbaran = new Obj_Albaran();
		}else{
			oAlbaran = oAlbaranDAO.getById(idAlbaran);
		}
		oAlbaran.setEsFirmado(firmado);
		oAlbaran.setIdCliente(oCliente.getId());
		oAlbaran.setCliente(oCliente.getNombre());
		oAlbaran.setHoraInicio(HoraInimin);
		oAlbaran.setHoraFin(HoraFinmin);
		oAlbaran.setFechaCreacion(CampoFecha.getText().toString());
		oAlbaran.setObservaciones(campoObservaciones.getText().toString());
		oAlbaran.setNumAlbaran(campoNumAlbaran.getText().toString());
		// Total time is derived from the start and end times, so it must follow the two setters
		// above.
		oAlbaran.setTotalHoras(oAlbaran.getTiempoTotal());
		
		// The counter is incremented only here, and the flag flips right after, so each note
		// advances it once however many times it is saved.
		if(pendienteDeInsertar){
			oAlbaranDAO.insert(oAlbaran);
			pendienteDeInsertar = false;
			// incrementamos el número de albarán en la configuración:
			Obj_Configuracion oConf = ConfiguracionDAO.getConfiguracion(this);
			oConf.incrementNextNumAlbaran();
			ConfiguracionDAO.saveConfiguracion(this, oConf);
			idAlbaran = oAlbaran.getId();
		}else{
			oAlbaranDAO.update(oAlbaran);
		}
		
		// Uses the note's id, which on the first save is the one taken from the inserted object.
		ArrayList<Obj_Linea> vLinea = Obj_Linea.createLineaArrayList(oAlbaran.getId(), DatosIdActuacionGuardar, DatosCantidades, DatosPrecio);
		
		//borramos todas las líneas existentes y volvemos a insertarlas
		oLineaDAO.deleteLineas4Albaran(oAlbaran.getId());
		// Deleting before inserting keeps repeated saves from duplicating lines.
		oLineaDAO.insertaLineas4Albaran(vLinea); 
		
		Toast.makeText(getApplicationContext(), R.string.t_albaran_guard, Toast.LENGTH_SHORT).show();
		return;

		}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
			break;
		case TIME2_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener2, mHour, mMinute, false);
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, datePickerListener, mYear, mMonth, mDay);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case TIME2_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Shows HH:MM on the start button and stores the minutes value saved as the start time.
	 */
	private void updateDisplay() {
		CampoHoraI.setText(
				new StringBuilder()
						.append(pad(mHour))
						.append(":")
						.append(pad(mMinute)));
		HoraInimin=mHour*60+mMinute;
	}

	/**
	 * Same as updateDisplay, but for the end button and HoraFinmin.
	 */
	private void updateDisplayHoraFin() {
		CampoHoraF.setText(
				new StringBuilder()
						.append(pad(mHour))
						.append(":")
						.append(pad(mMinute)));
		HoraFinmin=mHour*60+mMinute;
	}

	/**
	 * The text built here is saved as the creation date, so changing this format changes what is
	 * stored.
	 */
	private void updateDisplayFecha() {
		CampoFecha.setText(
				new StringBuilder()
						// Month is 0 based so add 1
						.append(pad(mDay))
						.append(" ")
						.append(getString(R.string.del))
						.append(" ")
						.append(pad(mMonth + 1))
						.append(" ")
						.append(getString(R.string.de))
						.append(" ").append(pad(mYear)));
	}

	/**
	 * Zero-pads to two digits: 7 gives "07" and 12 gives "12"; values of 10 or more pass through
	 * unchanged.
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case FIRMAR:
			// retorno de la pantalla para firmar
			if (resultCode == RESULT_OK) {
				// Defaults to 1 when the extra is missing. The note already exists from the save
				// before signing, so this call updates it.
				vienedefirmar = data.getIntExtra("vienefirmar", 1);
				
				GuardarAlbaran(vienedefirmar);
				
				Intent accionAlbaran = new Intent(NuevoAlbaran.this, TabsAlbaran.class);
				// After signing, tab 0 of TabsAlbaran is opened, unlike the save button, which
				// opens tab 1.
				accionAlbaran.putExtra("tab", 0);
				NuevoAlbaran.this.startActivity(accionAlbaran);
				finish();
			}
			break;
		case ANYADIR_ACTUACION:
		if (resultCode == RESULT_OK) {
			// Reloads the types so the new one appears in the rebuilt spinners.
			vuelveactu = data.getIntExtra("vuelveactu", 1);
			newactuacion = data.getStringExtra("newactuacion");
			vActuaciones = oActDAO.listAllActiveActuacion();
			// ESTO ES PARA RELLENAR EL SPINNER SIN PERDER EL VALOR SELECCIONADO
			LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
			int numeroactuaciones = lmasActu.getChildCount();// me devuelve
																// el
																// número
			String[] txtspinners = new String[numMaxActuaciones];
			txtspinners[0] = "";
			txtspinners[1] = "";
			txtspinners[2] = "";
			txtspinners[3] = "";
			txtspinners[4] = "";
			txtspinners[5] = "";
			txtspinners[6] = "";
			txtspinners[7] = "";
			txtspinners[8] = "";
			txtspinners[9] = "";
			txtspinners[10] = "";
			txtspinners[11] = "";
			txtspinners[12] = "";
			txtspinners[13] = "";
			txtspinners[14] = "";
			txtspinners[15] = "";
			txtspinners[16] = "";
			txtspinners[17] = "";
			txtspinners[18] = "";
			txtspinners[19] = "";
			
			String[] txtcantidades = new String[numMaxActuaciones];
			txtcantidades[0] = "";
			txtcantidades[1] = "";
			txtcantidades[2] = "";
			txtcantidades[3] = "";
			txtcantidades[4] = "";
			txtcantidades[5] = "";
			txtcantidades[6] = "";
			txtcantidades[7] = "";
			txtcantidades[8] = "";
			txtcantidades[9] = "";
			txtcantidades[10] = "";
			txtcantidades[11] = "";
			txtcantidades[12] = "";
			txtcantidades[13] = "";
			txtcantidades[14] = "";
			txtcantidades[15] = "";
			txtcantidades[16] = "";
			txtcantidades[17] = "";
			txtcantidades[18] = "";
			txtcantidades[19] = "";
			
			LinearLayout lActu;
			Spinner s3;
			Button childAt;

			numeroactuaciones = lmasActu.getChildCount();
			// Captures each row's selected type text and quantity text before the rows are
			// destroyed.
			for (int index = 0; index < numeroactuaciones; index++) {
				lActu = (LinearLayout) lmasActu.getChildAt(index);
				s3 = (Spinner) lActu.getChildAt(0);
				childAt = (Button) lActu.getChildAt(1);
				// The row that triggered the type screen still shows the last entry's label here,
				// which is what the rebuild loop detects.
				String auxtexto = s3.getSelectedItem().toString();
				txtspinners[index] = auxtexto;
				txtcantidades[index] = childAt.getText().toString();
			}
			// **************************
			// RECORREMOS EL LAYOUT lactus, PARA RE-ESCRIBIR LOS LINEARLAYOUT s2.
			for (int fila=lmasActu.getChildCount()-1; fila>=0; fila--) {
				lActu = (LinearLayout) lmasActu.getChildAt(fila);
				lmasActu.removeView(lActu);
			}
			// *****************************************************
			for (int index = 0; index < numMaxActuaciones; index++) {
				String aux = txtspinners[index];
				if (aux.compareTo("") != 0) {
					// The row that chose the last entry gets the new type and quantity "1.0".
					if (aux.compareTo(getString(R.string.mas_actuaciones)) == 0) {
						txtspinners[index] = newactuacion;
						txtcantidades[index] = "1.0";
					}
					final LinearLayout layoutmas = new LinearLayout(this);
					final Button btomenosActu = new Button(this);
					final Button btocantidadActu = new Button(this);

					Spinner s2 = new Spinner(this);
					String[] mActuacionesAux;

					mActuaciones2 = Obj_Actuacion.extraerTiposDeListado(vActuaciones);
					
					mActuacionesAux = new String[] {getString(R.string.mas_actuaciones) };
					
					System.arraycopy(mActuacionesAux, 0, mActuaciones2,
							vActuaciones.size(), mActuacionesAux.length);
					
					// Creando un adaptador
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							mActuaciones2);
					// seleccionamos row
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// Aplicando el adaptador al spinner
					s2.setAdapter(adapter2);
					s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {
							if (position == mActuaciones2.length - 1) {
	
								// EN EL SELECTED
								Intent accionActuacion = new Intent(
										NuevoAlbaran.this, Actuaciones.class);
								Bundle b = new Bundle();
								b.putInt("vaactu", 1);
								accionActuacion.putExtras(b);
								startActivityForResult(accionActuacion,
										ANYADIR_ACTUACION);
							}
						}
	
						public void onNothingSelected(AdapterView<?> arg0) {
						}
	
					});
					
					btomenosActu.setBackgroundResource(R.drawable.ic_boton_menos);
					s2.setLayoutParams(CampoHoraI.getLayoutParams());
	
					// AÑADIMOS AL LAYOUT s2 y después btomenos
					layoutmas.addView(s2);
					layoutmas.addView(btocantidadActu);
					layoutmas.addView(btomenosActu);
				
									
					//***********************************************************
					// FORMULARIO PARA INTRODUCIR LA CANITDAD
					//***********************************************************
					
					btocantidadActu.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(NuevoAlbaran.this);
							String[] vValor;
							View viewCantidad;
							
							LayoutInflater li = getLayoutInflater();
							viewCantidad = li.inflate(R.layout.cantidad_actuaciones, null);
							
							builder.setView(viewCantidad);
							// Splits the shown quantity on the literal dot, so "2.5" gives "2" and
							// "5" to prefill the two counters.
							vValor = btocantidadActu.getText().toString().split("[.]");
							
							cantidad = (EditText) viewCantidad.findViewById(R.id.editcantidad);
							cantidad.setText(vValor[0]);
							
							CantidadMas = (Button) viewCantidad.findViewById(R.id.btocantidadPlus);
							CantidadMenos = (Button) viewCantidad.findViewById(R.id.btocantidadMinus);
							cantidadDecimal = (EditText) viewCantidad.findViewById(R.id.editcantidadDecimal);
							cantidadDecimal.setText(vValor[1]);
							CantidadMasDecimal = (Button) viewCantidad.findViewById(R.id.btocantidadPlusDecimal);
							CantidadMenosDecimal = (Button) viewCantidad.findViewById(R.id.btocantidadMinusDecimal);
	
							CantidadMas.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int num = cantidad.getText().length() == 0 ? 0 : Integer.parseInt(cantidad.getText().toString());
									num++;
									cantidad.setText(Integer.toString(num));
								}
							});
	
							CantidadMenos.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int num = cantidad.getText().length() == 0 ? 0 : Integer.parseInt(cantidad.getText().toString());
									num--;
									if (num < 0)
										num = 0;
									cantidad.setText(Integer.toString(num));
								}
							});
	
							CantidadMasDecimal.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int num = cantidadDecimal.getText().length() == 0 ? 0 : Integer.parseInt(cantidadDecimal.getText().toString());
									num++;
									cantidadDecimal.setText(Integer.toString(num));
								}
							});
	
							CantidadMenosDecimal.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int num = cantidadDecimal.getText().length() == 0 ? 0 : Integer.parseInt(cantidadDecimal.getText().toString());
									num--;
									if (num < 0)
										num = 0;
									cantidadDecimal.setText(Integer.toString(num));
								}
							});
	
							builder.setTitle(R.string.cantidad).setCancelable(false)
					                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int id) {
					                        String txtCantEntera = cantidad.getText().toString();
					                        if (txtCantEntera.length() == 0) {
					                        	txtCantEntera = "0";
											}
					                        String txtCantDecimal = cantidadDecimal.getText().toString();
					                        if (txtCantDecimal.length() == 0) {
					                        	txtCantDecimal = "0";
											}
					                        btocantidadActu.setText(txtCantEntera+"."+txtCantDecimal);
					                    }
					                })
					                .setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int id) {
					                         dialog.cancel();
					                    }
					                });
							final AlertDialog alert = builder.create();
							alert.show();
						}
					});					
						
					//*********************************
					// HASTA AQUI CANTIDAD
					//*********************************
					btomenosActu.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
							lmasActu.removeView(layoutmas);
						}
					});
					// para encontrar la posicion de la actividad cogida:
					int posactu = 0;
					for (int j = 0; j < vActuaciones.size(); j++) {
						if (vActuaciones.get(j).getTipo().equals(txtspinners[index])) {
							posactu = j;
						}
					}
					lmasActu.addView(layoutmas);
					// Selection and quantity text are restored after the row is attached to the
					// container.
					s2.setSelection(posactu);
					btocantidadActu.setText(txtcantidades[index]);
				}
			}
		}
		}
	}
	
    @Override
    protected void onDestroy() {
    	// adView exists only when the banner was created in onCreate under the same check.
    	if(!AlbaranesActivity.FreeAds){
        adView.destroy();
    	}
        super.onDestroy();
    }
	
}
