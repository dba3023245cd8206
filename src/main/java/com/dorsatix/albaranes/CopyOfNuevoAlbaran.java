/*
 * Builds a new albaran from the screen. Clients and active actuaciones come from the DAOs. The
 * user picks a date, a start and end time, a client and up to numMaxActuaciones actuacion rows,
 * then either saves directly or first goes to FirmaBitmap for a signature. Times are held as
 * minutes since midnight, with 9999 meaning unset, and PreparaparaFirmar derives Totalmin and the
 * text lines sent for signing. Each row in layoutmasActu is a LinearLayout holding a spinner, a
 * quantity button and a remove button in that order, and onActivityResult relies on that order.
 * GuardarAlbaran inserts the albaran, advances the stored counter and inserts its lines.
 */
package com.dorsatix.albaranes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

/**
 * The fields below act as shared state for the anonymous listeners created in onCreate and
 * onActivityResult, so a listener reads the value most recently written by any other code, not a
 * copy taken when it was created.
 */
public class CopyOfNuevoAlbaran extends Activity {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they are a separate
	 * namespace from the dialog ids declared near the end of the class, which reuse the values 1
	 * and 2.
	 */
	private static final int FIRMAR = 1;

	private static final int ANYADIR_ACTUACION = 2;

	/**
	 * Last time chosen in either time picker; the start and end pickers write and read this same
	 * pair, so opening one picker shows whatever time the other one last set.
	 */
	private int mHour;

	private int mMinute;

	/**
	 * Upper bound on rows in layoutmasActu; the add button refuses more. The snapshot arrays in
	 * onActivityResult are sized by this value but filled for indices 0 to 19 and then scanned up
	 * to this value, so it has to remain exactly 20.
	 */
	private int numMaxActuaciones = 20;

	private EditText campoid;

	private EditText campoDescripcion;

	private EditText campoDireccion;

	private EditText campoEmail;

	private EditText campoTelefono;

	private EditText cantidad;

	private Button CantidadMas;

	private Button CantidadMenos;

	private Button btocantidadActu;

	private EditText cantidadDecimal;

	private Button CantidadMasDecimal;

	private Button CantidadMenosDecimal;

	/**
	 * Start and end times in minutes since midnight, e.g. 14:05 gives 14*60+5 = 845; 9999 is above
	 * any real value (at most 1439) and marks a time not yet picked.
	 */
	private int HoraInimin = 9999;
	private int HoraFinmin = 9999;
	/**
	 * Minutes worked; starts at 0 and changes only when PreparaparaFirmar runs with both times
	 * set.
	 */
	private int Totalmin = 0;

	private Button CampoHoraI;
	private Button CampoHoraF;

	private Button CampoFecha;
	private EditText campoNumAlbaran;

	private Spinner CampoCliente;
	private EditText campoObservaciones;

	// Objetos de acceso a la base de datos:
	ActuacionDAO oActDAO;
	AlbaranDAO oAlbaranDAO;
	ClienteDAO oCliDAO;
	LineaDAO oLineaDAO;

	/**
	 * Whole part of the quantity, written only by the plus button of the dialog opened from rows
	 * added through BotonActuacion.
	 */
	int cantidadParcial;
	int cantidadParcialDecimal;
	// ArrayLists of all the cliente:
	public String[] mStrings;
	/**
	 * Client ids parallel to mStrings, so index i of one refers to the same client as index i of
	 * the other; the selected spinner position is used as the index.
	 */
	public long[] idclientes;
	long id_cliente;

	// ArrayLists of all the Actuaciones:
	private String[] txtactuacion;
	/**
	 * Spinner labels for the actuacion rows, rebuilt each time a row is created; the last slot
	 * holds the mas_actuaciones entry. Every row's listener compares against the current array,
	 * not the one its adapter was built with.
	 */
	public String[] mActuaciones2;

	ArrayList valores = null;

	// Datos que se recogen de la pantalla
	private String[] DatosAlbaran;
	/**
	 * Text lines from PreparaparaFirmar for saving; the three arrays after it come from
	 * UtilAlbaran and are overwritten by every Firmar click and every save.
	 */
	private String[] DatosAlbGuardar;
	private long[] DatosIdActuacionGuardar;
	private float[] DatosCantidades;
	private float[] DatosPrecio;

	/**
	 * vuelveactu and newactuacion are filled from the Actuaciones result; newactuacion replaces
	 * the label of any row left on the mas_actuaciones entry when rows are rebuilt.
	 */
	private int vuelveactu = 0;
	private String newactuacion = "";
	/**
	 * Signed flag passed to GuardarAlbaran; it starts at 0 and is set from the vienefirmar extra
	 * only when FirmaBitmap returns RESULT_OK.
	 */
	private int vienedefirmar = 0;
	protected Activity activity;

	// Publicidad :
	private AdView adView;

	/**
	 * Active actuaciones from ActuacionDAO, reloaded when Actuaciones returns OK, right before
	 * every row is rebuilt from it.
	 */
	public ArrayList<Obj_Actuacion> vActuaciones;

	/**
	 * Wires the whole screen in order: DAOs first, because obtenClientes and the actuacion list
	 * need them, then the client list, the next albaran number, date and time defaults, picker
	 * buttons, the row-adding button, the client spinner, the Firmar and Guardar buttons and,
	 * unless ads are off, a banner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altaalbaran);

		// Creo las instancias de acceso a la base de datos:
		oActDAO = new ActuacionDAO(this);
		oAlbaranDAO = new AlbaranDAO(this);
		oCliDAO = new ClienteDAO(this);
		oLineaDAO = new LineaDAO(this);

		Log.e("Nuevo albaran", "SE SUPONE QUE ESTE ES EL NUEVO ALBARAN!!!");

		// Referencias a los controles

		CampoHoraI = (Button) findViewById(R.id.pickTime);
		CampoHoraF = (Button) findViewById(R.id.btoHorafin);
		CampoFecha = (Button) findViewById(R.id.btonFecha);

		CampoCliente = (Spinner) findViewById(R.id.spinnercliente);
		campoObservaciones = (EditText) findViewById(R.id.editObservaciones);
		campoNumAlbaran = (EditText) findViewById(R.id.editNumAlbaran);

		// rellenamos el arrayList de clientes:
		obtenClientes();
		// rellenamos el arrayList de actuaciones:
		vActuaciones = oActDAO.listAllActiveActuacion();

		Obj_Configuracion oConf = ConfiguracionDAO.getConfiguracion(this);

		// Shows the next number from the stored configuration. The saved albaran takes whatever
		// text this field holds, and the counter itself is advanced in GuardarAlbaran.
		campoNumAlbaran.setText(Long.toString(oConf.getNextNumAlbaran()));

		// Si no hay clientes avisamos y cerramos la actividad:
		if (mStrings.length < 1) {
			// With no clients, this dialog can only be dismissed through its button, which
			// finishes the activity. onCreate still runs to the end meanwhile, so the rest of the
			// setup must cope with an empty mStrings and idclientes.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.atencion);
			alertDialog.setMessage(getString(R.string.info_noclientes));
			alertDialog.setCancelable(false);
			alertDialog.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}

					});

			alertDialog.show();

		}

		// Referencia al botón Actuacion
		BotonActuacion = (Button) findViewById(R.id.btoActuacion);

		// Obtenemos la fecha Actual:
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);

		// Date and time default to now; Calendar.MONTH is 0-based, so mMonth is 0 for January and
		// every display adds 1.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		// Only the date is written to its button here. The time buttons keep their layout labels,
		// which PreparaparaFirmar compares against to detect an unset time.
		updateDisplayFecha();

		// Referencia al boton de fecha.
		CampoFecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog keeps one dialog per id: onCreateDialog builds it the first time, and
				// onPrepareDialog refreshes it on every show.
				showDialog(DATE_DIALOG_ID);
			}
		});

		// Referencia al botón de hora de inicio.
		Button pickTime = (Button) findViewById(R.id.pickTime);
		// Found by the same id as CampoHoraI, so this listener is attached to the start-time
		// button.
		pickTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		// Referencia al botón de hora de fin.
		Button horaFin = (Button) findViewById(R.id.btoHorafin);
		horaFin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TIME2_DIALOG_ID);
			}
		});

		BotonActuacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// añado un spinner de actuaciones con un boton de cantidad
				LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
				// The child count of layoutmasActu is the number of actuacion rows; once it
				// reaches numMaxActuaciones, clicks add nothing and give no message.
				int numeroactuaciones = lmasActu.getChildCount();
				if (numeroactuaciones < numMaxActuaciones) {
					final LinearLayout layoutmas = new LinearLayout(
							CopyOfNuevoAlbaran.this);
					// Local button shadowing the btocantidadActu field; it is final so the
					// quantity dialog's OK handler writes its result onto this row's own button.
					final Button btocantidadActu = new Button(
							CopyOfNuevoAlbaran.this);
					Button btomenosActu = new Button(CopyOfNuevoAlbaran.this);

					btocantidadActu.setText("Cantidad");
					Spinner s2 = new Spinner(CopyOfNuevoAlbaran.this);

					// Rebuilt for every new row, so each row's adapter is backed by its own array
					// while the field ends up pointing at the newest one.
					mActuaciones2 = Obj_Actuacion.extraerTiposDeListado(vActuaciones);
					
					// The arraycopy that follows writes the mas_actuaciones label at index
					// vActuaciones.size(), so the array from extraerTiposDeListado needs at least
					// one slot beyond the actuaciones or arraycopy throws
					// IndexOutOfBoundsException. That label being last is what the selection
					// listener checks for.
					String[] mActuacionesAux = { getString(R.string.mas_actuaciones) };
					
					// Añadir la opción más actuaciones
					System.arraycopy(mActuacionesAux, 0, mActuaciones2,
							vActuaciones.size(), mActuacionesAux.length);

					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
							CopyOfNuevoAlbaran.this,
							android.R.layout.simple_spinner_item, mActuaciones2);
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					s2.setAdapter(adapter2);

					s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {
							// Choosing the final entry opens Actuaciones with vaactu set to 1; its
							// OK result is handled under ANYADIR_ACTUACION, which rebuilds all
							// rows. Other positions need no action here, since onActivityResult
							// reads the selection back from the spinner itself.
							if (position == mActuaciones2.length - 1) {
								Intent accionActuacion = new Intent(
										CopyOfNuevoAlbaran.this,
										Actuaciones.class);
								Bundle b = new Bundle();
								// se pone a 1 porque viene de anyadir actuaciones
								// para modificar su comportamiento
								b.putInt("vaactu", 1);
								accionActuacion.putExtras(b);
								startActivityForResult(accionActuacion,ANYADIR_ACTUACION);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

					btomenosActu.setBackgroundResource(R.drawable.ic_boton_menos);

					s2.setLayoutParams(CampoHoraI.getLayoutParams());

					// The child order (spinner, quantity button, remove button) is relied on by
					// onActivityResult, which reads children 0 and 1 of each row.
					layoutmas.addView(s2);
					layoutmas.addView(btocantidadActu);
					layoutmas.addView(btomenosActu);

					// OnClick del boton cantidad en actuaciones
					btocantidadActu
							.setOnClickListener(new Button.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each click inflates a fresh dialog and reassigns the shared
									// fields cantidad, cantidadDecimal and their buttons, so the
									// handlers inside read whichever dialog was opened last.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											CopyOfNuevoAlbaran.this);
									System.out.println(" nuevo cantidaad:");
									View viewCantidad = getLayoutInflater()
											.inflate(
													R.layout.cantidad_actuaciones,
													null);

									builder.setView(viewCantidad);

									cantidad = (EditText) viewCantidad
											.findViewById(R.id.editcantidad);
									// This dialog starts at 1 and 0 on every open, not at the
									// quantity already shown on the button; rows rebuilt in
									// onActivityResult instead parse the button text.
									cantidad.setText("1");
									CantidadMas = (Button) viewCantidad
											.findViewById(R.id.btocantidadPlus);
									CantidadMenos = (Button) viewCantidad
											.findViewById(R.id.btocantidadMinus);

									cantidadDecimal = (EditText) viewCantidad
											.findViewById(R.id.editcantidadDecimal);
									cantidadDecimal.setText("0");
									CantidadMasDecimal = (Button) viewCantidad
											.findViewById(R.id.btocantidadPlusDecimal);
									CantidadMenosDecimal = (Button) viewCantidad
											.findViewById(R.id.btocantidadMinusDecimal);

									CantidadMas
											.setOnClickListener(new Button.OnClickListener() {
												@Override
												public void onClick(View v) {
													// An empty field counts as 0; text that is not an
													// integer makes parseInt throw
													// NumberFormatException.
													int num = cantidad.getText().length() == 0 ? 0 : Integer
															.parseInt(cantidad
																	.getText()
																	.toString());
													num = num + 1;
													cantidad.setText(Integer
															.toString(num));

													// Re-parses the text just written, so
													// cantidadParcial equals num; the other buttons
													// leave it untouched.
													cantidadParcial = Integer
															.parseInt(cantidad
																	.getText()
																	.toString());

												}
											});

									CantidadMenos
											.setOnClickListener(new Button.OnClickListener() {
												@Override
												public void onClick(View v) {
													int num = cantidad.getText().length() == 0 ? 0 : Integer
															.parseInt(cantidad
																	.getText()
																	.toString());
													num = num - 1;
													// The whole part cannot go below 1 in this dialog,
													// e.g. pressing minus at 1 gives 1 again; the
													// decimal part is floored at 0 instead.
													if (num < 1) {
														num = 1;
													}
													cantidad.setText(Integer
															.toString(num));
													System.out
															.println("resto nuevo:");

												}
											});

									CantidadMasDecimal
											.setOnClickListener(new Button.OnClickListener() {
												@Override
												public void onClick(View v) {
													int num = cantidadDecimal.getText().length() == 0 ? 0 : Integer
															.parseInt(cantidadDecimal
																	.getText()
																	.toString());
													num = num + 1;
													cantidadDecimal
															.setText(Integer
																	.toString(num));

												}
											});

									CantidadMenosDecimal
											.setOnClickListener(new Button.OnClickListener() {
												@Override
												public void onClick(View v) {
													int num = cantidadDecimal.getText().length() == 0 ? 0 : Integer
															.parseInt(cantidadDecimal
																	.getText()
																	.toString());
													num = num - 1;
													if (num < 0) {
														num = 0;
													}
													cantidadDecimal
															.setText(Integer
																	.toString(num));
													System.out
															.println("resto nuevo:");

												}
											});

									// Not cancelable, so the dialog closes only through aceptar or
									// cerrar; cerrar leaves the row button unchanged.
									builder.setTitle(R.string.cantidad)
											.setCancelable(false)
											.setPositiveButton(
													R.string.aceptar,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															// Empty fields become 0, and the button text is
															// written as whole.decimal, e.g. 3 and 5 give 3.5;
															// the rebuilt rows split this text on the dot to
															// restore both fields.
															String txtCantEntera = cantidad
																	.getText()
																	.toString();
															if (txtCantEntera
																	.length() == 0) {
																txtCantEntera = "0";
															}
															String txtCantDecimal = cantidadDecimal
																	.getText()
																	.toString();
															if (txtCantDecimal
																	.length() == 0) {
																txtCantDecimal = "0";
															}
															btocantidadActu
																	.setText(new StringBuilder()
																			.append(txtCantEntera)
																			.append(".")
																			.append(txtCantDecimal)
																			.toString());
														}
													})
											.setNegativeButton(
													R.string.cerrar,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});
									final AlertDialog alert = builder.create();

									alert.show();

								}
							});

					// OnClick del boton menos
					btomenosActu
							.setOnClickListener(new Button.OnClickListener() {
								@Override
								public void onClick(View v) {

									// Removes only this row; the remaining rows shift down, so
									// their child indexes stay contiguous.
									LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
									lmasActu.removeView(layoutmas);

								}
							});

					lmasActu.addView(layoutmas);

				}
			}
		});

		// referenciamos los spinner:
		Spinner s1 = (Spinner) findViewById(R.id.spinnercliente);
		// An ArrayAdapter reports each item's position as its id, which is why getSelectedItemId
		// can be used as an index into idclientes.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s1.setAdapter(adapter);

		// Declaración y asignación de eventos onClick BTN
		Button btnFirmar = (Button) findViewById(R.id.btoFirmar);
		btnFirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Llamamos a la clase Firmar
				// Metemos en un array los datos de la línea optione en el layout
				// Metemos datos en un objeto que se pasa como parametro

				// ------------------ PREPARAMOS LOS DATOS PARA PASAR A LA ACTIVIDAD
				// DE FIRMAR ------------------------

				DatosAlbaran = PreparaparaFirmar();

				// Recogemos las cantidades

				// Referenciamos al LinearLayout
				LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);

				// Ids, quantities and prices are all read from the rows of layoutmasActu as they
				// stand at click time.
				DatosIdActuacionGuardar = UtilAlbaran.PreparaparaFirmarIdActuaciones(
						lmasActu, oActDAO);

				DatosCantidades = UtilAlbaran.PreparaparaFirmarCantidades(lmasActu);

				DatosPrecio = UtilAlbaran.PreparaparaFirmarPrecios(lmasActu, oActDAO);

				Spinner cliente = (Spinner) findViewById(R.id.spinnercliente);
				// The position is cast to int and used as an index into idclientes; with no
				// clients, the length check keeps id_cliente at 0.
				int aux_id = (int) cliente.getSelectedItemId();

				long id_cliente = 0;
				if (idclientes.length >= 1) {					
					id_cliente = idclientes[aux_id];
				} 
				
				// ------------------- AQUI LLAMAMOS A LA ACTIVIDAD FIRMAR
				// --------------------------
				// Pasamos por parametros el grupo de datos de las celdas que se han
				// creado

				Intent accionAlbaran = new Intent(CopyOfNuevoAlbaran.this,
						FirmaBitmap.class);
				// Extras handed to FirmaBitmap: the PreparaparaFirmar lines, the three row arrays,
				// the observaciones text and the client id.
				Bundle b = new Bundle();
				b.putStringArray("datos", DatosAlbaran);
				b.putLongArray("datosIdactuacion", DatosIdActuacionGuardar);
				b.putFloatArray("datosCantidad", DatosCantidades);
				b.putFloatArray("datosPrecio", DatosPrecio);
				// The literal Observaciones: prefix is added only for FirmaBitmap; GuardarAlbaran
				// stores the field text without it.
				String observaciones = "Observaciones:"
						+ campoObservaciones.getText().toString();
				b.putString("observaciones", observaciones);
				b.putLong("id", id_cliente);
				accionAlbaran.putExtras(b);
				// Nothing is saved here. The save happens in onActivityResult, and only if
				// FirmaBitmap returns RESULT_OK; that path also closes this screen.
				startActivityForResult(accionAlbaran, FIRMAR);
			}
		});
		// Declaración y asignación de eventos onClick BTN
		Button btnGuardar = (Button) findViewById(R.id.btoGuardarAlb);
		// Saves before leaving, passing vienedefirmar, which is still 0 unless a signature result
		// has already arrived.
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guardamos el registro.
				GuardarAlbaran(vienedefirmar);

				Intent accionAlbaran = new Intent(CopyOfNuevoAlbaran.this,
						TabsAlbaran.class);

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(CopyOfNuevoAlbaran.this);
				SharedPreferences.Editor editor = prefs.edit();
				// tabalbaran is 1 on this path and 0 after signing; commit writes it
				// synchronously, before TabsAlbaran is started.
				editor.putInt("tabalbaran", 1);
				editor.commit();

				startActivity(accionAlbaran);
				finish();

			}
		});

        // The banner is created only when ads are enabled; onDestroy checks the same flag before
        // destroying it, because adView stays null otherwise.
        if(!AlbaranesActivity.FreeAds) {
            // - (!)Creamos una nueva vista de tipo AdView
            adView = new AdView(this, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");

            // - (!)Agregamos la vista tipo adView al Layout (!)-
            LinearLayout Layoutad = (LinearLayout) findViewById(R.id.layoutAdds);
            Layoutad.addView(adView);

            // - (!)Creamos el objeto de la peticion de Anuncio
            AdRequest request = new AdRequest();

            // - Por ultimo (!)Cargamos el AdView con los datos de la peticion de
            // anuncio(!)
            adView.loadAd(request);
        }
	}

	/**
	 * Persists the albaran built from the current screen, with firmado as its signed flag. It
	 * recomputes the text lines and Totalmin through PreparaparaFirmar and reads the row arrays
	 * through UtilAlbaran. It then inserts the Obj_Albaran, advances and saves the configuration
	 * counter, and finally inserts the lines for the albaran.
	 */
	protected void GuardarAlbaran(int firmado) {
        Spinner clienteSeleccion = (Spinner) findViewById(R.id.spinnercliente);
		int aux_id = (int) clienteSeleccion.getSelectedItemId();
		long id_cliente = 0;
		// Same client lookup as the Firmar button: the spinner position indexes idclientes, and
		// the id stays 0 when there are no clients.
		if (idclientes.length >= 1) {
			id_cliente = idclientes[aux_id];
		}
		
		String HoraFin = CampoHoraF.getText().toString();
		// -----------------------------------------------------------------------------------
		
		// OBTENEMOS LOS DATOS DE LA PANTALLA NUEVO-ALBARAN:
		// ------------------------------------------------------------------------------------
		DatosAlbGuardar = PreparaparaFirmar();
		// Recogemos las Actuaciones realizadas seleccionadas en el spinner
		// usaremos el mismo que cuando pulsamos el boton formar.
		// --------------------------------------------------------------------
		// Referenciamos al LinearLayout
		LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
		DatosIdActuacionGuardar = UtilAlbaran.PreparaparaFirmarIdActuaciones(
				lmasActu, oActDAO);
		
		DatosCantidades = UtilAlbaran.PreparaparaFirmarCantidades(lmasActu);
		
		DatosPrecio = UtilAlbaran.PreparaparaFirmarPrecios(lmasActu, oActDAO);

		// Obtenemos los datos numericos de horas y tiempo en minutos:
		Obj_Albaran oAlbaran = new Obj_Albaran();
		oAlbaran.setEsFirmado(firmado);
		// Totalmin was refreshed by the PreparaparaFirmar call above, so that call has to stay
		// before this line. If a time is unset, Totalmin keeps its previous value, which is 0 at
		// first.
		oAlbaran.setTotalHoras(Totalmin);
		// The client is stored both by name and by id from the same selection; getSelectedItem
		// returns null with no clients, and toString would then throw.
		oAlbaran.setCliente(CampoCliente.getSelectedItem().toString());
		oAlbaran.setHoraInicio(HoraInimin);
		oAlbaran.setHoraFin(HoraFinmin);
		// The date is stored as the button's display text in the day, del, month, de, year form
		// built by updateDisplayFecha, not as numeric fields.
		oAlbaran.setFechaCreacion(CampoFecha.getText().toString());
		oAlbaran.setObservaciones(campoObservaciones.getText().toString());

		oAlbaran.setIdCliente(id_cliente);

		// The number comes from the editable field, so a typed value is saved as is, while the
		// counter below is advanced by one regardless of what was typed.
		oAlbaran.setNumAlbaran(campoNumAlbaran.getText().toString());
		// Insertamos registro:
		oAlbaranDAO.insert(oAlbaran);
		
		// Incrementar el contador del albaran:
		Obj_Configuracion oConf = ConfiguracionDAO
				.getConfiguracion(CopyOfNuevoAlbaran.this);
		oConf.incrementNextNumAlbaran();
		ConfiguracionDAO.saveConfiguracion(CopyOfNuevoAlbaran.this, oConf);
		

		// Creo el arrayList de lineas:
		ArrayList<Obj_Linea> vLinea = Obj_Linea.createLineaArrayList(oAlbaran.getId(),
				DatosIdActuacionGuardar, DatosCantidades,DatosPrecio);
		// Inserto el arrayList de lineas:
		oLineaDAO.insertaLineas4Albaran(vLinea);
		// Shown after both the albaran and its lines are inserted. The lines carry
		// oAlbaran.getId() read after insert, so they get whatever id the insert left on the
		// object.
		Toast.makeText(getApplicationContext(),
				R.string.t_albaran_guard, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Returns eight display strings, in order: number, date, client, start, end, total time, the
	 * realized-work label and a single space. As a side effect it recomputes Totalmin when both
	 * times are set, which GuardarAlbaran depends on.
	 */
	protected String[] PreparaparaFirmar() {
		// ---------------------- Recogemos todos los datos del formulario
		// ---------------------

		// ARRAY DE DATOS EN FORMATO STRING QUE SE PASA A LA ACTIVIDAD DE FIRMAS
		Spinner cliente = (Spinner) findViewById(R.id.spinnercliente);
		String num_Alb = getString(R.string.list_alb_numero)
				+ campoNumAlbaran.getText().toString();
		// The month is shifted from 0-based and padded to two digits; the day is used unpadded.
		String fecha = getString(R.string.fecha_sin) + ": " + mDay + " "
				+ getString(R.string.del) + " " + pad((mMonth + 1)) + " "
				+ getString(R.string.de) + " " + mYear;
		;
		// These start as the buttons' default labels. A time counts as unset only if its button
		// still shows that label and its minute value is 9999, in which case nohora is written;
		// the same test is repeated for the end time.
		String HoraEntrada = getString(R.string.btn_hora_inicio);
		String HoraSalida = getString(R.string.btn_hora_fin);

		// si no se ha seleccionado hora
		if ((HoraEntrada.compareTo(CampoHoraI.getText().toString()) == 0)
				&& (HoraInimin == 9999)) {
			HoraEntrada = getString(R.string.h_entrada) + ": " + getString(R.string.nohora);

		}
		// si se ha seleccionado hora
		else {
			HoraEntrada = getString(R.string.h_entrada) + ": "
					+ CampoHoraI.getText().toString();

		}

		// si no se ha seleccionado hora
		if ((HoraSalida.compareTo(CampoHoraF.getText().toString()) == 0)
				&& (HoraFinmin == 9999)) {

			HoraSalida = getString(R.string.h_salida) + ": " + getString(R.string.nohora);

		}
		// si se ha seleccionado hora
		else {
			HoraSalida = getString(R.string.h_salida) + ": "
					+ CampoHoraF.getText().toString();
		}
		String NombreCliente = getString(R.string.empresa) + ": "
				+ cliente.getSelectedItem().toString();
		String TextoActuacion = getString(R.string.tra_realiza) + ": ";
		String Separacion = " ";
		String tiempototal = "";

		// The total is computed only when both times are set. Example: start 09:15 = 555 and end
		// 17:45 = 1065 give Totalmin = 510, shown as 8h y 30min.
		if (HoraFinmin != 9999 && HoraInimin != 9999) {
			Totalmin = (HoraFinmin - HoraInimin);
			// An end before the start is taken as crossing midnight: start 22:30 = 1350 and end
			// 01:15 = 75 give 75 + 1440 - 1350 = 165, shown as 2h y 45min. Equal times give 0, not
			// 24 hours.
			if (HoraInimin > HoraFinmin) {
				// sumo 24 horas en minutos si entra un dia más tarde.
				HoraFinmin = HoraFinmin + 1440;
				Totalmin = HoraFinmin - HoraInimin;
				// HoraFinmin is put back, so the stored end time stays within one day.
				HoraFinmin = HoraFinmin - 1440;
			}
			tiempototal = getString(R.string.tiempo) + ": "
					+ String.valueOf(Totalmin / 60) + "h y "
					+ String.valueOf(Totalmin % 60) + "min";
		}

		// Referenciamos al LinearLayout
		LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
		int numeroactuaciones = lmasActu.getChildCount();

		// Index 5 is an empty string when either time is unset, so the array has eight entries in
		// every case.
		String[] datalbaran = { num_Alb, fecha, NombreCliente, HoraEntrada,
				HoraSalida, tiempototal, TextoActuacion, Separacion, };

		return datalbaran;
	}

	/**
	 * Start-time picker result: stores the shared hour and minute, then updateDisplay converts
	 * them to HoraInimin.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
		}
	};

	// Handler del evento de selección de la hora de fin:
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		// End-time counterpart, updating CampoHoraF and HoraFinmin through updateDisplayHoraFin.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplayHoraFin();
		}
	};

	/**
	 * Called once per id by showDialog. The declared AlertDialog type works because
	 * TimePickerDialog and DatePickerDialog both extend it; the final false argument selects the
	 * 12-hour picker layout.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case TIME_DIALOG_ID:

			dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					false);
			break;
		case TIME2_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener2, mHour, mMinute,
					false);
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, datePickerListener, mYear, mMonth,
					mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every show, so reopening a picker shows the last stored values instead of the
	 * ones it was first created with.
	 */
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

	private void updateDisplay() {
		CampoHoraI.setText(new StringBuilder().append(pad(mHour)).append(":")
				.append(pad(mMinute)));
		// Minutes since midnight, e.g. 08:30 gives 8*60+30 = 510; this replaces the 9999 unset
		// marker.
		HoraInimin = mHour * 60 + mMinute;
	}

	private void updateDisplayHoraFin() {
		CampoHoraF.setText(new StringBuilder().append(pad(mHour)).append(":")
				.append(pad(mMinute)));
		HoraFinmin = mHour * 60 + mMinute;
	}

	// actualizaremos en campoFecha la fecha seleccionada
	private void updateDisplayFecha() {
		// Shows day, month (plus one, since it is 0-based) and year, each through pad; four-digit
		// years pass through pad unchanged.
		CampoFecha.setText(new StringBuilder()
				// El mes empieza en 0 xq es un vector.
				.append(pad(mDay)).append(" ").append(getString(R.string.del)).append(" ")
				.append(pad(mMonth + 1)).append(" ").append(getString(R.string.de))
				.append(" ").append(pad(mYear)));
	}

	/**
	 * Left-pads values below 10 with one zero: 7 becomes 07, 12 stays 12.
	 */
	private static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	// ------------------------------------------------------------------------------
	// -------------- METODO QUE RECUPERA LOS NOMBRES DE CLIENTES DE LA BD
	// ---------------------
	// ------------------------------------------------------------------------------
	public void obtenClientes() {
		// Obtén todos los clientes de la BD y almacena sus nombres en mStrings
		// y sus ids en idclientes.
		ArrayList<Obj_Cliente> vCliente = oCliDAO.listAllCliente();
		// Names and ids are both extracted from the same vCliente list, and the rest of the class
		// treats index i of each as the same client.
		mStrings = Obj_Cliente.extraerNombresDeListado(vCliente);
		idclientes = Obj_Cliente.extraerIDDeListado(vCliente);
		return;
	}

	/**
	 * Handles the two request codes. After signing with RESULT_OK, it saves the albaran with the
	 * returned flag and moves to TabsAlbaran. After adding an actuacion, it reloads the actuacion
	 * list and rebuilds every row, so the spinners include the new entry while each row keeps its
	 * selection and quantity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case FIRMAR:
				if (resultCode == Activity.RESULT_OK) {

					// Defaults to 1 when the extra is missing.
					vienedefirmar = data.getIntExtra("vienefirmar", 1);
					GuardarAlbaran(vienedefirmar);

					Intent accionAlbaran = new Intent(CopyOfNuevoAlbaran.this,
							TabsAlbaran.class);

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(CopyOfNuevoAlbaran.this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("tabalbaran", 0);
					editor.commit();

					startActivity(accionAlbaran);
					finish();
				}
				break;
			case ANYADIR_ACTUACION:
				if (resultCode == Activity.RESULT_OK) {

					// vuelveactu defaults to 1; getStringExtra gives null when the newactuacion
					// extra is absent.
					vuelveactu = data.getIntExtra("vuelveactu", 1);

					newactuacion = data.getStringExtra("newactuacion");

					// rellenamos el arrayList de actuaciones:
					vActuaciones = oActDAO.listAllActiveActuacion();

					// Referenciamos al LinearLayout
					LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
					int numeroactuaciones = lmasActu.getChildCount();
					// Snapshot of each row's selected label and quantity text, indexed by row;
					// unused slots stay empty strings so the rebuild loop skips them.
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

					// Reads child 0 as the spinner and child 1 as the quantity button, matching
					// the order in which rows are built.
					for (int i = 0; i < numeroactuaciones; i++) {
						System.out.println("nuemro numeroactuaciones :"
								+ numeroactuaciones);
						LinearLayout lActu = (LinearLayout) lmasActu
								.getChildAt(i);

						Spinner s3 = (Spinner) lActu.getChildAt(0);
						final Button cantidad = (Button) lActu.getChildAt(1);

						txtspinners[i] = s3.getSelectedItem().toString();
						txtcantidades[i] = cantidad.getText().toString();
					}

					// Quitamos las filas de la ultima a la primera
					for (int i = numeroactuaciones - 1; i >= 0; i--) {
						// Removing from the last index down keeps the indexes still to be visited
						// valid; removing from 0 upward would skip every second row.
						LinearLayout lActu = (LinearLayout) lmasActu
								.getChildAt(i);
						lmasActu.removeView(lActu);
					}

					// Rows are recreated in their old order from the snapshot; a row whose saved
					// label was mas_actuaciones takes newactuacion as its label and cantidad as
					// its quantity text.
					for (int i = 0; i < numMaxActuaciones; i++) {

						String aux = txtspinners[i];
						if (aux.compareTo("") != 0) {
							if (aux.compareTo(getString(R.string.mas_actuaciones)) == 0) {
								txtspinners[i] = newactuacion;
								txtcantidades[i] = "cantidad";
							}

							// Each rebuilt row repeats the construction done by the add button,
							// with the same child order and listeners, except that its quantity
							// dialog starts from the button's current value.
							final LinearLayout layoutmas = new LinearLayout(
									CopyOfNuevoAlbaran.this);
							Button btomenosActu = new Button(
									CopyOfNuevoAlbaran.this);
							final Button btocantidadActu = new Button(
									CopyOfNuevoAlbaran.this);

							Spinner s2 = new Spinner(CopyOfNuevoAlbaran.this);
							mActuaciones2 = Obj_Actuacion.extraerTiposDeListado(vActuaciones);

							String[] mActuacionesAux = new String[1];
							mActuacionesAux[0] = getString(R.string.mas_actuaciones);

							// Añadir la opción más actuaciones
							System.arraycopy(mActuacionesAux, 0, mActuaciones2,vActuaciones.size(), mActuacionesAux.length);

							ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
									CopyOfNuevoAlbaran.this,
									android.R.layout.simple_spinner_item,
									mActuaciones2);
							adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							s2.setAdapter(adapter2);

							s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View v, int position,
										long id) {
									if (position == mActuaciones2.length - 1) {
										Intent accionActuacion = new Intent(
												CopyOfNuevoAlbaran.this,
												Actuaciones.class);
										Bundle b = new Bundle();
										// se pone a 1 porque viene de anyadir actuaciones
										// para modificar su comportamiento
										b.putInt("vaactu", 1);
										accionActuacion.putExtras(b);
										startActivityForResult(
												accionActuacion, ANYADIR_ACTUACION);
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {

								}
							});
							btomenosActu
									.setBackgroundResource(R.drawable.ic_boton_menos);

							s2.setLayoutParams(CampoHoraI.getLayoutParams());

							layoutmas.addView(s2);
							layoutmas.addView(btocantidadActu);
							layoutmas.addView(btomenosActu);

							// OnClick del boton menos
							btomenosActu
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {

											LinearLayout lmasActu = (LinearLayout) findViewById(R.id.layoutmasActu);
											lmasActu.removeView(layoutmas);
										}
									});

							// OnClick del boton cantidad en actuaciones
							btocantidadActu
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													CopyOfNuevoAlbaran.this);

											View viewCantidad = getLayoutInflater()
													.inflate(
															R.layout.cantidad_actuaciones,
															null);

											builder.setView(viewCantidad);

											// Restores the dialog from the button text, e.g. 2.5
											// splits into 2 and 5. Text without a dot, such as
											// cantidad, gives a single part, so the defaults 1 and
											// 0 are used.
											String[] vValor = btocantidadActu
													.getText().toString()
													.split("[.]");
											// Sin cantidad numerica todavia: valores por defecto
											if (vValor.length < 2) {
												vValor = new String[] { "1", "0" };
											}

											cantidad = (EditText) viewCantidad
													.findViewById(R.id.editcantidad);
											cantidad.setText(vValor[0]);
											CantidadMas = (Button) viewCantidad
													.findViewById(R.id.btocantidadPlus);
											CantidadMenos = (Button) viewCantidad
													.findViewById(R.id.btocantidadMinus);

											cantidadDecimal = (EditText) viewCantidad
													.findViewById(R.id.editcantidadDecimal);
											cantidadDecimal.setText(vValor[1]);
											CantidadMasDecimal = (Button) viewCantidad
													.findViewById(R.id.btocantidadPlusDecimal);
											CantidadMenosDecimal = (Button) viewCantidad
													.findViewById(R.id.btocantidadMinusDecimal);

											CantidadMas
													.setOnClickListener(new Button.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															int num = cantidad.getText().length() == 0 ? 0 : Integer
																	.parseInt(cantidad
																			.getText()
																			.toString());
															num = num + 1;
															cantidad.setText(Integer
																	.toString(num));

														}
													});

											CantidadMenos
													.setOnClickListener(new Button.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															int num = cantidad.getText().length() == 0 ? 0 : Integer
																	.parseInt(cantidad
																			.getText()
																			.toString());
															num = num - 1;
															// In rebuilt rows the whole part may go down to 0,
															// whereas the dialog from the add button stops at 1.
															if (num < 0) {
																num = 0;
															}
															cantidad.setText(Integer
																	.toString(num));

														}
													});

											CantidadMasDecimal
													.setOnClickListener(new Button.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															int num = cantidadDecimal.getText().length() == 0 ? 0 : Integer
																	.parseInt(cantidadDecimal
																			.getText()
																			.toString());
															num = num + 1;
															cantidadDecimal
																	.setText(Integer
																			.toString(num));

														}
													});

											CantidadMenosDecimal
													.setOnClickListener(new Button.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															int num = cantidadDecimal.getText().length() == 0 ? 0 : Integer
																	.parseInt(cantidadDecimal
																			.getText()
																			.toString());
															num = num - 1;
															if (num < 0) {
																num = 0;
															}
															cantidadDecimal
																	.setText(Integer
																			.toString(num));

														}
													});

											builder.setTitle(R.string.cantidad)
													.setCancelable(false)
													.setPositiveButton(
															R.string.aceptar,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	String txtCantEntera = cantidad
																			.getText()
																			.toString();
																	if (txtCantEntera.length() == 0) {
																		txtCantEntera = "0";
																	}
																	String txtCantDecimal = cantidadDecimal
																			.getText()
																			.toString();
																	if (txtCantDecimal.length() == 0) {
																		txtCantDecimal = "0";
																	}
																	btocantidadActu
																			.setText(new StringBuilder()
																					.append(txtCantEntera)
																					.append(".")
																					.append(txtCantDecimal)
																					.toString());
																}
															})
													.setNegativeButton(
															R.string.cerrar,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	dialog.cancel();
																}
															});
											final AlertDialog alert = builder
													.create();

											alert.show();

										}
									});

							// Finds the spinner position for the saved label. With duplicate
							// labels the last match wins, and with no match (for instance when
							// newactuacion is null) position 0 is selected.
							int cont = 0;
							// buscamos la posicion de la actuacion en el spinner para seleccionarla
							for (int j = 0; j < vActuaciones.size(); j++) {
								if (vActuaciones.get(j).getTipo().equals(txtspinners[i])) {
									cont = j;
								}
							}

							// cont is always below vActuaciones.size(), so restoring a selection
							// cannot land on the mas_actuaciones entry and reopen Actuaciones.
							lmasActu.addView(layoutmas);
							s2.setSelection(cont);
							// Puts back the saved quantity text, which the quantity dialog parses
							// when it is next opened.
							btocantidadActu.setText(txtcantidades[i]);

						}
					}
				}
				break;
		}
	}

	/**
	 * Ids handled by onCreateDialog and onPrepareDialog.
	 */
	static final int DATE_DIALOG_ID = 2;
	static final int TIME_DIALOG_ID = 0;
	static final int TIME2_DIALOG_ID = 1;
	/**
	 * Selected date; mMonth is 0-based, as in Calendar and DatePicker.
	 */
	private int mDay, mMonth, mYear; // Variables para los datos fecha.
	private Button BotonActuacion;

	// Listener para interceptar eventos de selección de la fecha:
	// Aquí referenciaremos el campo de fecha
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date and refreshes the button. PreparaparaFirmar reads these
			// fields directly, while GuardarAlbaran stores the button text.
			mDay = dayOfMonth;
			mYear = year;
			mMonth = monthOfYear;
			updateDisplayFecha();
		}
	};

	@Override
	protected void onDestroy() {
		// Mirrors the condition used when creating adView in onCreate, which leaves adView null
		// when ads are off.
		if (!AlbaranesActivity.FreeAds) {
			adView.destroy();
			}
		super.onDestroy();
	}
}
