/*
 * Shows a signature pad for one delivery note, with the note's header, lines and totals drawn as
 * background text, then saves the signed note as a PDF and can also share it. onCreate reads the
 * "idAlbaran" intent extra and loads the note, its client, lines, configuration and company
 * through the DAOs. generateTextoFondo then builds the background lines and the cuerpo_msg message
 * body in one pass. The Save and Send buttons both start Guardar_AsyncTask, and Send also sets
 * btnenviando, which savePDFtoFile reads to decide whether to launch the share intent. After a
 * successful save the PDF may go to Google Drive, then the activity returns RESULT_OK and
 * finishes.
 */
package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.GoogleDrive.DriveServiceHelper;
import com.dorsatix.albaranesplus.GoogleDrive.GoogleValidateServiceHelper;
import com.dorsatix.albaranesplus.PDF.GeneraPdf;
import com.dorsatix.albaranesplus.PDF.GeneraPdfGuadalquivir;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.util.MySignature;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FirmaBitmap extends Activity {
	private Obj_Albaran oAlb;
	/**
	 * Row id taken from the "idAlbaran" extra; the note, client and lines loaded in onCreate all
	 * come from it.
	 */
	private long idAlbaran;
	private Obj_Cliente oCliente;
	private Obj_Empresa oProveedor;
	private AlbaranDAO oAlbaranDAO;
	private ClienteDAO oCliDAO;
	private LineaDAO oLinDAO;
	private ActuacionDAO oActDAO;
	private Obj_Configuracion oConf;
	private ArrayList<Obj_Linea> vLinea;
	/**
	 * Signature surface, built with the background text lines and passed to
	 * Obj_Albaran.savePDFtoFile when saving.
	 */
	MySignature mSignature;
	private LinearLayout mContent;
	private DriveServiceHelper mDriveServiceHelper;
	private static final String TAG = "FirmaBitmap";
	private ProgressDialog progressDialog = null;
	private AdView adView;
	GeneraPdf mPdf;
	GeneraPdfGuadalquivir mPdfguadalquivir;
	String monedaSeleccionada;
	float totalAlbaran;
	String url_pdf;
	String url_image;
	Boolean celdalogo = false;
	/**
	 * Set only by the Send button; savePDFtoFile reads it and sets it back to false, so it stays
	 * false for plain saves.
	 */
	boolean btnenviando=false;

	/**
	 * Message body, filled as a side effect of generateTextoFondo and handed to the share intent
	 * when sending.
	 */
	CharSequence cuerpo_msg;		

	/**
	 * Signer ID typed in the dialog; an empty string means none, and the same text is copied into
	 * the note's actuacion6 field.
	 */
	String TextoDNIaAñadir="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.firma);
		

		//Cargo los objetos necesarios según parámetros **********************
		oActDAO = new ActuacionDAO(this);
		
		oAlbaranDAO = new AlbaranDAO(this);
		oCliDAO = new ClienteDAO(this);
		oLinDAO = new LineaDAO(this);
		
		// The caller must pass the note id as a long extra; the note, client and lines below all
		// depend on it.
		idAlbaran = getIntent().getExtras().getLong("idAlbaran");
		oAlb = oAlbaranDAO.getById(this.idAlbaran);
		oCliente = oCliDAO.getById(oAlb.getIdCliente());
		oConf = ConfiguracionDAO.getConfiguracion(this);
		oProveedor = EmpresaDAO.getEmpresa(this);
		
		vLinea = oLinDAO.consultaLineas4Albaran(oAlb.getId());
		
		// Must run after oAlb, oCliente and vLinea are loaded, because it reads all three; it also
		// fills cuerpo_msg.
		String[] datosEmpresa = generateTextoFondo(oConf);
		
		// Vista de firma con el texto del albarán de fondo
		mSignature = new MySignature(this, datosEmpresa);
		
		// Get a reference to the layout that will contain the signature view
		mContent = (LinearLayout) findViewById(R.id.Layoutfirma);

		mContent.addView(mSignature, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Reference the button that will save the signature (finalize it)
		Button mGuardar = (Button) findViewById(R.id.buttonGuardar);
		mGuardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContent.setDrawingCacheEnabled(true);
				saveAsync();			
			}
		});
		
		Button mEnviar = (Button) findViewById(R.id.buttonEnviar);
		mEnviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContent.setDrawingCacheEnabled(true);
				// The only extra step compared with the Save button.
				btnenviando = true;
				saveAsync();
			}
		});
		
		Button mCancel = (Button) findViewById(R.id.buttonClear);
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Añadir DNI del firmante
		if (!oConf.getAñadirDatosFirmante()){
			// When signer data is disabled in the configuration, the whole ID row is hidden and no
			// listener is attached.
			findViewById(R.id.layoutDNI).setVisibility(View.GONE);
		}
		else{
			final Button btoDni = (Button)findViewById(R.id.buttonDni);
			btoDni.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
		    		final EditText edit1 = new EditText(v.getContext());
		    		
		    		alert.setTitle(R.string.introduzcadni);
		    		// Pre-fills the dialog with the previous entry so it can be edited, not
		    		// retyped.
		    		if(TextoDNIaAñadir.compareTo("")!=0)edit1.setText(TextoDNIaAñadir);
		    		alert.setView(edit1);
		    		alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				dialog.dismiss();
		    			}
		    		});
		    		alert.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				TextoDNIaAñadir = edit1.getText().toString();
		    				btoDni.setText(TextoDNIaAñadir);
		    				oAlb.setActuacion6(TextoDNIaAñadir);
		    				// An empty entry puts back the default button label and clears
		    				// actuacion6, so a blank ID is never shown as the label.
		    				if (TextoDNIaAñadir.compareTo("")==0){
		    					btoDni.setText(R.string.Anyadir_Dni);
		    					oAlb.setActuacion6("");
		    				}
		    				dialog.dismiss();
		    			}
		    		});
		    		AlertDialog alertDialog = alert.create();
		    		alertDialog.show();

				}});
		}
		
		//Inserto el banner de marketing  **********************
		if (!AlbaranesActivity.FreeAds)
		{
			// The banner is loaded under the same flag that onDestroy checks, so adView is
			// assigned whenever destroy is called on it.
			adView = (AdView)this.findViewById(R.id.adView2);
			AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (!AlbaranesActivity.FreeAds){
			adView.destroy();
		}
		super.onDestroy();
	}


	/**
	 * Builds the fixed header lines in this order: number, date, client name, tax id, start time,
	 * end time, total time and a label for the work done. Missing tax id or zero time leave empty
	 * strings in place, and generateTextoFondo drops those.
	 */
	protected String[] PreparaparaFirmar(){
		String txtIni = getString(R.string.h_entrada) +": "+ getString(R.string.nohora);
		String txtFin = getString(R.string.h_salida)+": "+ getString(R.string.nohora);
		int mTiempo = 0;

		if (oAlb.tieneHoraInicio()) {
			txtIni = getString(R.string.h_entrada) +": "+oAlb.formatHoraInicio(); 
		} else {
			txtIni = getString(R.string.h_entrada) +": "+ getString(R.string.nohora);
		}

		if (oAlb.tieneHoraFin()) {
			txtFin = getString(R.string.h_salida) +": "+oAlb.formatHoraFin(); 
		} else {
			txtFin = getString(R.string.h_salida)+": "+ getString(R.string.nohora);
		}

		mTiempo = oAlb.getTiempoTotal();
		String txtTiempo = "";
		if (mTiempo > 0) {
			// Splits the total into quotient and remainder by 60 with a two-digit remainder, e.g.
			// 125 gives "2:05".
			txtTiempo = getString(R.string.tiempo)+": " + String.format("%d" , mTiempo/60)+":"+String.format("%02d", mTiempo%60);
		}

		String txtNif = "";

		// Trimming keeps a tax id of only spaces from producing a line.
		if (oCliente.getCif().trim().length()>0) txtNif = getString(R.string.CIF_NIF)+": " + oCliente.getCif().trim();

		String[] resultado = {getString(R.string.list_alb_numero) +oAlb.getNumAlbaran(),
				getString(R.string.fecha_sin) +": " + oAlb.getFechaCreacionWithFormat(),
				getString(R.string.empresa)+": " +  oCliente.getNombre(),
				txtNif,
				txtIni, txtFin, txtTiempo,
				getString(R.string.tra_realiza)+": "};
		return resultado;
	}

	/**
	 * The progress dialog is cancelable, and cancelling it cancels the task; onPostExecute
	 * dismisses it and sets the field to null.
	 */
	protected void saveAsync() {
		progressDialog = ProgressDialog.show(this, getString(R.string.espere), getString(R.string.guardando), true, true);
		Guardar_AsyncTask gTask = new Guardar_AsyncTask();
		gTask.execute();
		progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(gTask));	
	}

	/**
	 * Genera las líneas de texto a incluir en el pdf y el cuerpo del mensaje
	 * @param miConf configuración del albarán
	 * @return líneas de texto no vacías
	 */
	private String[] generateTextoFondo(Obj_Configuracion miConf) {
		// The returned array holds the non-empty header lines, one line per item, and a total line
		// when economic data is shown. cuerpo_msg gets the same text joined by CRLF and wrapped in
		// blank lines, plus the observations, which are not added to the array.
		ArrayList<String> vEmpresa = new ArrayList<String>();
		int i;
		
		cuerpo_msg = "";
		String[] encabezado = PreparaparaFirmar();
		
		for(String e: encabezado){
			if (e.length()>0){
				vEmpresa.add(e);
				cuerpo_msg = cuerpo_msg + e + "\r\n";
			}
		}
		
		Log.v(TAG, "numero actuaciones: "+ vLinea.size());
		Float currentTotal = 0.0f;
		for(i=0;i < vLinea.size();i++){
			Obj_Linea oLin = vLinea.get(i);
			Obj_Actuacion oAct = oActDAO.getById(oLin.getIdActuacion());
			
			// Running total of price times quantity, e.g. 2 x 3.5 plus 1 x 10 gives 17.
			currentTotal = currentTotal + Float.valueOf(oLin.getPrecio() * oLin.getCantidad());
			
			String strCodInterno = "";
			if (oAct.getCodInterno().trim().length()>0) 
				strCodInterno = "[" + getString(R.string.Ref)+" " + oAct.getCodInterno().trim()+"] ";
			
			// With economic data a line reads "[Ref code] type - qty x price currency"; without
			// it, "qty x [Ref code] type" and no price.
			if (miConf.getVerDatosEconomicos()==1){
				String txtLinea = strCodInterno+
						oAct.getTipo() +" - " + oLin.getCantidad() +" x " +oLin.getPrecio() + " "+ miConf.getMoneda();
				
				vEmpresa.add(txtLinea);
				cuerpo_msg = cuerpo_msg + txtLinea + "\r\n";
				
			}else{
				String txtLinea = oLin.getCantidad() +" x "+ strCodInterno + oAct.getTipo();
				
				vEmpresa.add(txtLinea);
				cuerpo_msg = cuerpo_msg + txtLinea + "\r\n";
			}
		}
		if (miConf.getVerDatosEconomicos()==1){
			// Rounds to two decimals: 17.456 becomes rint(1745.6) = 1746, divided by 100 gives
			// 17.46.
			Float tp = (float) (Math.rint(currentTotal * 100) / 100) ;

			String txtLinea = getString(R.string.total)+" "+String.valueOf(tp)  + " "+ miConf.getMoneda();
			
			vEmpresa.add(txtLinea);
			cuerpo_msg = "\r\n \r\n" + cuerpo_msg + "\r\n \r\n" + txtLinea;
		}else if (miConf.getVerDatosEconomicos()==0){
			cuerpo_msg = "\r\n \r\n" + cuerpo_msg + "\r\n \r\n";

		}
		// Si contiene observaciones añadirlas en una linea al final
		if (oAlb.getObservaciones() != null && !oAlb.getObservaciones().isEmpty() ){
			// Observations go only into the message body, not into the signature background.
			String linea = getString(R.string.observaciones) + " " + oAlb.getObservaciones();
			cuerpo_msg = cuerpo_msg + "\r\n" + linea + "\r\n";
			
		}
		cuerpo_msg =  cuerpo_msg + "\r\n";

		return vEmpresa.toArray(new String[vEmpresa.size()]);
	}

	/**
	 * Runs savePDFtoFile off the UI thread and maps its result to 1 for success or 0 for failure,
	 * which onPostExecute turns into a toast.
	 */
	private class Guardar_AsyncTask extends AsyncTask<Integer, Void, Integer>{
		private int errorMsg=0;
		/**
		 * Where the saved PDF is, used by both the Drive upload and the share intent.
		 */
		Uri uriPDF = null;
		
		@Override
		protected Integer doInBackground(Integer... arg0) {
			return (savePDFtoFile()) ? 1:0;
		}
		
		@Override
		protected void onPostExecute(final Integer result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog !=null){
						progressDialog.dismiss();
						progressDialog  = null;
					}

					if (result == 1){
						Toast.makeText(getApplicationContext(), R.string.t_firma_guard, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), R.string.e_guardando, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		/**
		 * Reloads the configuration and asks oAlb to write the signed PDF; a null URI counts as
		 * failure, clears btnenviando and returns false. On success the upload runs only when both
		 * Drive flags are true and a sign-in client exists. After that the note is shared if
		 * sending, and the result is set before finishing.
		 */
		public boolean savePDFtoFile(){
			
			Obj_Configuracion oConf =  ConfiguracionDAO.getConfiguracion(getApplicationContext());

				if((uriPDF= oAlb.savePDFtoFile(getApplicationContext(), mSignature, oConf, oCliente, oProveedor, vLinea))!= null){
					Log.e("Validarse con google","Voy a comprobar si tengo activar a 1 y activado a 1");
					Log.e("Validarse con google",String.valueOf(oConf.getActivarGoogleDrive()));
					Log.e("Validarse con google",String.valueOf(oConf.getGoogleDriveActivado()));
					Log.e("VerHoraInicioFinPdf",String.valueOf(oConf.getVerHoraInicioFinPdf()));
					if(oConf.getActivarGoogleDrive() && oConf.getGoogleDriveActivado()) {
						Log.e("Validarse con google","No estoy validado mGoogleSignInCLient vacia");
						if (GoogleValidateServiceHelper.mGoogleSignInClient == null)
							Log.e("Validarse con google", "No estoy validado mGoogleSignInCLient vacia");
						else {
							Log.e("Validarse con google", "Estoy validado mGoogleSignInCLient no nula");
							Log.d(TAG, "Cojo el id de Drive de la tabla Configuracion: " + oConf.getIdFolderGoogleDrive());
							File fileContent = new File(uriPDF.getPath());
							// An empty stored folder id is replaced by
							// TabsConf_Drive.Folder_Drive_id and saved before the upload, so later
							// uploads reuse it.
							if(oConf.getIdFolderGoogleDrive().isEmpty()){
								oConf.setIdFolderGoogleDrive(TabsConf_Drive.Folder_Drive_id);
								ConfiguracionDAO.saveConfiguracion(FirmaBitmap.this, oConf);
							}
							DriveServiceHelper.mDriveHelper.uploadFile(fileContent, "application/pdf", oConf.getIdFolderGoogleDrive());

							Log.d(TAG, "onSuccess: subido archivo");
						}//else mGoogle
					}//if(Activado y Activar a 1);
				} else {
					this.errorMsg = R.string.t_error_guardar_pdf;
					btnenviando=false;
					return false;
				}

				
			// Cleared after the intent starts, as on a failed save, so a later plain save does not
			// send.
			if (btnenviando)
			{
				Intent intent = oAlb.instanceIntent4SendPDF(getApplicationContext(), cuerpo_msg.toString(), uriPDF, oProveedor, oCliente);
				
				startActivity(intent);
				
				btnenviando=false;
				
				
			}

			// Tells the caller the screen closed after a successful signing.
			Intent intent = new Intent();
			intent.putExtra("vienefirmar", 1);
			setResult(RESULT_OK, intent);
			FirmaBitmap.this.finish();

			return true;
		}
		
	}
	
	private class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener{
		private AsyncTask<?,?,?> task;
		
		public CancelTaskOnCancelListener(AsyncTask<?,?,?> task){
			this.task = task;
		}
		
		@Override
		public void onCancel(DialogInterface dialog){
			if (task != null){
				task.cancel(true);
			}
		}
	}
}
