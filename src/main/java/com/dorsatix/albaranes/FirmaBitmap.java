/*
 * Shows the albaran's data as background text on a signature canvas, then saves a signed PDF and
 * passes it to a sending app. onCreate loads the albaran, its client, configuration, company and
 * lines through the DAOs, then generateTextoFondo turns them into canvas text and also fills
 * cuerpo_msg, the message body. The accept button calls saveAsync, which shows a cancellable
 * progress dialog and runs Guardar_AsyncTask. Its savePDFtoFile writes the PDF, starts the send
 * intent, sets the result and finishes the activity. cuerpo_msg and vLinea are shared state, so
 * the data must be loaded before the task runs.
 */
package com.dorsatix.albaranes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorsatix.albaranes.DAO.ActuacionDAO;
import com.dorsatix.albaranes.DAO.AlbaranDAO;
import com.dorsatix.albaranes.DAO.ClienteDAO;
import com.dorsatix.albaranes.DAO.ConfiguracionDAO;
import com.dorsatix.albaranes.DAO.EmpresaDAO;
import com.dorsatix.albaranes.DAO.LineaDAO;
import com.dorsatix.albaranes.PDF.GeneraPdf;
import com.dorsatix.albaranes.PDF.GeneraPdfGuadalquivir;
import com.dorsatix.albaranes.model.Obj_Actuacion;
import com.dorsatix.albaranes.model.Obj_Albaran;
import com.dorsatix.albaranes.model.Obj_Cliente;
import com.dorsatix.albaranes.model.Obj_Configuracion;
import com.dorsatix.albaranes.model.Obj_Empresa;
import com.dorsatix.albaranes.model.Obj_Linea;
import com.dorsatix.util.MySignature;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class FirmaBitmap extends Activity{
	
    private LinearLayout mContent;
    private Bitmap mBitmap;
    GeneraPdf mPdf;
    GeneraPdfGuadalquivir mPdfguadalquivir;
    String monedaSeleccionada;
    MySignature mSignature;
    float totalAlbaran;
    String url_image;
    String url_pdf;
    /**
     * Text body for the send intent, rebuilt from scratch each time generateTextoFondo runs and
     * read later by savePDFtoFile.
     */
    CharSequence cuerpo_msg;
    private AdView adView;
    
    private Obj_Albaran oAlb;
    private AlbaranDAO oAlbaranDAO;
    private Obj_Cliente oCliente;
    private ClienteDAO oCliDAO;
    private Obj_Configuracion oConf;
    private Obj_Empresa oProveedor;
    private ActuacionDAO oActDAO;
    private long idAlbaran;
    private LineaDAO oLinDAO;
    /**
     * Lines of the albaran, loaded in onCreate; generateTextoFondo iterates them and savePDFtoFile
     * passes them to the PDF.
     */
    private ArrayList<Obj_Linea> vLinea ;
    
    private ProgressDialog progressDialog;
    Boolean celdalogo = false;
	
    /**Inicializa la pantalla de firma con los datos del albaran
      * 
      */
     @Override
     protected void onCreate(Bundle savedInstanceState) 
     {
     	super.onCreate(savedInstanceState);
     	setContentView(R.layout.firma);
     	
     	oActDAO = new ActuacionDAO(this);
     	oAlbaranDAO = new AlbaranDAO(this);
     	oCliDAO = new ClienteDAO(this);
     	oLinDAO = new LineaDAO(this);
     		
     	// The launching Intent must carry extras with idAlbaran, because getExtras() returns null
     	// when there are none and this line would then throw.
     	idAlbaran = getIntent().getExtras().getLong("idAlbaran");
     	oAlb = oAlbaranDAO.getById(idAlbaran);
     	oCliente = oCliDAO.getById(oAlb.getIdCliente());
     	oConf = ConfiguracionDAO.getConfiguracion(this);
     	oProveedor = EmpresaDAO.getEmpresa(this);
     	// Lines must be loaded before generateTextoFondo on the next statement, since it reads
     	// vLinea and oConf.
     	vLinea = oLinDAO.consultaLineas4Albaran(oAlb.getId());
     
     	String[] vTextoFondo = generateTextoFondo(oConf);
     	// The canvas receives the text array, while cuerpo_msg was filled as a side effect of the
     	// same call.
     	mSignature = new MySignature(this, vTextoFondo); 
     	
      mContent = (LinearLayout) findViewById(R.id.Layoutfirma);
      mContent.addView(mSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      Button btoAceptar = (Button) findViewById(R.id.buttonGuardar);
      btoAceptar.setOnClickListener(new View.OnClickListener()
      {
      	public void onClick(View v) 
      	{

      		mContent.setDrawingCacheEnabled(true);
      		saveAsync();
      	}
      });
      Button btoCancelar = (Button) findViewById(R.id.buttonClear);
      btoCancelar.setOnClickListener(new View.OnClickListener() 
      {
      	public void onClick(View v) 
      	{
      		// Closes without saving and without setting a result, so the caller gets the default
      		// canceled result.
      		finish();
      	}
      });
      
      // onDestroy uses the same flag test to decide whether adView was created and must be
      // destroyed.
      if(!AlbaranesActivity.FreeAds){
     	 	//Insertar la publicidad de la parte inferior
    		 adView = new AdView(this, AdSize.BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
     	 	LinearLayout Layoutad = (LinearLayout) findViewById(R.id.layoutAdds);
     	 	Layoutad.addView(adView);
     	 	// Initiate a generic request to load it with an ad
     		AdRequest request = new AdRequest();
     		adView.loadAd(request);
     	}
     }
     
     protected void onDestroy() {
		if(!AlbaranesActivity.FreeAds){
      	//  Destroy the AdView.
          adView.destroy();
      }
      super.onDestroy();
    }
   
     
     /**Prepara los datos del albaran para firmarlos sobre la imagen del albaran 
      * 
      * @return devuelve un arreglo con los datos del albaran necesarios para firmar
      */
     protected String[] PreparaparaFirmar() {
     	
     	// Starts with the "no time" text and is replaced only when the albaran has a start time.
     	String HoraEntrada = getString(R.string.h_entrada) + ": "+ getString(R.string.nohora);
    	if(oAlb.tieneHoraInicio()){
    		HoraEntrada = getString(R.string.h_entrada) + ": "+ oAlb.formatHoraInicio();
    	}
     	
     	String HoraSalida = getString(R.string.h_salida) + ": "+ getString(R.string.nohora);
    	if(oAlb.tieneHoraFin()){
    		HoraSalida = getString(R.string.h_salida) + ": "+ oAlb.formatHoraFin();
    	}
    	
    	String tiempoTotal = "";
    	int totalMin = oAlb.getTiempoTotal();
    	if(totalMin > 0 ) {
    		// Minutes are zero-padded: 125 minutes gives "2:05". With 0 minutes the entry stays
    		// in the array as an empty string.
    		tiempoTotal = getString(R.string.tiempo) + ": " + String.valueOf((totalMin/60)) + ":" + String.format("%02d", totalMin%60);
    	}
        
    	// Always seven entries in this order; tiempoTotal may be empty, and the last entry is a
    	// label with nothing after it.
    	String[] datalbaran = {
        	getString(R.string.list_alb_numero)+oAlb.getNumAlbaran(), //Numero albaran
        	getString(R.string.fecha_sin) + ": " + oAlb.getFechaCreacion(),			//Fecha albaran 
        	getString(R.string.empresa) + ": " + oCliente.getNombre(),	//Cliente relacionado
        	HoraEntrada,   			//Hora entrada de la empresa
        	HoraSalida,				//Hora salida de la empresa
        	tiempoTotal,			//Tiempo total empleado
        	getString(R.string.tra_realiza)+": ",		
        	};
        
     	return  datalbaran;
     }
    
    protected void saveAsync() {
    	// Indeterminate and cancelable, so backing out of the dialog fires the cancel listener
    	// attached below.
    	progressDialog = ProgressDialog.show(this,
				getString(R.string.espere), getString(R.string.guardando), true, true); 
    
		Guardar_AsyncTask oPdfAsyncTask = new Guardar_AsyncTask(); 
        oPdfAsyncTask.execute();   
        // The listener holds the running task, so cancelling the dialog calls cancel(true) on it.
        progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(oPdfAsyncTask));
    }
    
    private String[] generateTextoFondo(Obj_Configuracion oConf) {
    	ArrayList<String> vTextoFondo = new ArrayList<String>();

    	String saltoLinea = "\r\n";
    	
    	// Reset so that repeated calls don't append to an earlier body.
    	cuerpo_msg = "";
    	String[] vDatosAlbaran =  PreparaparaFirmar();
    	
    	for (String dato : vDatosAlbaran) {
			vTextoFondo.add(dato);
    		cuerpo_msg += dato + saltoLinea;
		}
    	
    	Log.v("FirmaBitmap","numero actuaciones: " + vLinea.size());
    	
    	float totalAlbaranFirma= 0f;
	    // Each line adds price times quantity to the total; for example 2 units at 12.5 add 25.
	    for(int j=0; j<vLinea.size();j++){
	    	Obj_Linea oLin = vLinea.get(j);
	    	Obj_Actuacion oAct = oActDAO.getById(oLin.getIdActuacion());
	    	String actuacion = oAct.getTipo();
	    	
	    	Float cantidadParcial = oLin.getPrecio()*oLin.getCantidad();
	    	totalAlbaranFirma += cantidadParcial;
	    	
	    	// With VerDatosEconomicos 1 the canvas and body show quantity and price; with 0 only
	    	// the action type; any other value adds no text for the line.
	    	if(oConf.getVerDatosEconomicos() == 1){
		    	vTextoFondo.add(actuacion+" x "+"Cant"+": "+oLin.getCantidad() +" x "+ oLin.getPrecio() + " "+ oConf.getMoneda());
		    	cuerpo_msg += actuacion+" -Cant:"+oLin.getCantidad() +" x "+ oLin.getPrecio() + oConf.getMoneda()+ saltoLinea;
	    	}
	    	if(oConf.getVerDatosEconomicos() == 0){
		    	vTextoFondo.add(actuacion+"  "+" "+" ");
		    	cuerpo_msg += actuacion + saltoLinea;
	    	}
    	}
	    if(oConf.getVerDatosEconomicos() == 1){
	    	//Redondear 2 decimales
	    	totalAlbaranFirma = (float) (Math.rint(totalAlbaranFirma*100)/100);
	    	
	    	vTextoFondo.add("TOTAL:" + String.valueOf(totalAlbaranFirma)+" " + oConf.getMoneda());
	    	// Wraps the body in blank lines before and after, then appends the total; the total
	    	// goes only to the canvas array and the end of the body.
	    	cuerpo_msg = saltoLinea + " " + saltoLinea + cuerpo_msg + saltoLinea + " " + saltoLinea;
	    	cuerpo_msg += "TOTAL:" + String.valueOf(totalAlbaranFirma)+ String.valueOf(oConf.getMoneda());
	    }else if(oConf.getVerDatosEconomicos() == 0){
	    	// Same wrapping without a total; for other flag values the body is left unwrapped.
	    	cuerpo_msg = saltoLinea + " " + saltoLinea + cuerpo_msg + saltoLinea + " " + saltoLinea;
	    }
	    
	    // The default text is used when the observations are null or empty.
	    String obs="No hay observaciones";
	    if (oAlb.getObservaciones() != null && !oAlb.getObservaciones().isEmpty())
	    	 obs = "Observaciones:" + oAlb.getObservaciones();
	    cuerpo_msg += saltoLinea + obs + saltoLinea + saltoLinea;
    	
    	 int size = vTextoFondo.size();		
    	 // Converted to an array because the signature view takes a String array.
    	 String[] vMensajes = vTextoFondo.toArray(new String[size]);
		return vMensajes;
	}

    /**
     * Listener that will cancel an async task when a dialog is canceled.
     */
    private class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
        private AsyncTask task;
        
        public CancelTaskOnCancelListener(AsyncTask task) {
            this.task = task;
        }

        public void onCancel(DialogInterface dialog) {
            // cancel(true) also asks for the worker thread to be interrupted if doInBackground is
            // already running.
            if (task != null) {
                task.cancel(true);
            }
        }
    }
    
    /**
     * Genera el PDF con la firma sobre la imagen del albaran y lo guarda en el movil.
     * 
     *
     */
    private class Guardar_AsyncTask extends AsyncTask<Integer, Void, Integer> {
        private int errorMsg = 0;
        Uri uriPDF = null;
        
        @Override
        protected Integer doInBackground(Integer... unused) {
            // Maps the boolean to 1 or 0, which onPostExecute reads to pick the toast.
            boolean ok = savePDFtoFile();
            return (ok) ? 1 : 0;
        }

        protected void onPostExecute(final Integer result) 
        { //Esta sección se ejecuta en el hilo principal de la UI. Puede actualizarse desde aqui.
        	// onPostExecute runs on the UI thread, so runOnUiThread executes the Runnable straight
        	// away.
        	runOnUiThread(new Runnable() 
        	{
        		
        		public void run() 
        		{
        			// The dialog is set to null after it is dismissed, so a later call won't
        			// dismiss it twice.
        			if (progressDialog != null) 
        			{
        				progressDialog.dismiss();
        				progressDialog = null;
        			}
            		if (result == 1) 
            		{
                		Toast.makeText(getApplicationContext(), R.string.t_firma_guard, Toast.LENGTH_SHORT).show();
                	}
                	else 
                	{
                		Toast.makeText(getApplicationContext(), R.string.e_guardando, Toast.LENGTH_SHORT).show();
                	}
          
        		}
        	});
        } 
        
     
        /**
    	 * Guarda el albaran firmado en PDF y, si se ha podido guardar, lanza su envio
    	 * y cierra la actividad
    	 */
        public boolean savePDFtoFile() {	
        	boolean result = false;
        	// The local oConf shadows the field and is fetched again, so the PDF uses the
        	// configuration as it is at save time.
        	Obj_Configuracion oConf = ConfiguracionDAO.getConfiguracion(getApplicationContext());
        	
        	//Salva PDF
        	uriPDF = oAlb.savePDFtoFile(getApplicationContext(), mSignature, oConf, oCliente, oProveedor, vLinea, oConf.getVerDatosEconomicos(), oConf.getMoneda());
        	// A null Uri means the PDF wasn't written; the method then returns false and no send
        	// or finish happens.
        	if (uriPDF == null){
        		errorMsg = R.string.t_error_guardar_pdf;
        	}else{
        		
        		//Llama a la app seleccionada por el usuario capaz de enviar el PDF generado
        		Intent sendIntent = oAlb.instanceIntent4SendPDF(getApplicationContext(), 
        				cuerpo_msg.toString(), uriPDF, oProveedor, oCliente);
	            // The sending app is opened before this activity finishes, with cuerpo_msg as the
	            // message text.
	            startActivity(sendIntent);
	            
	            Intent resultIntent = new Intent();  
	            // The caller gets vienefirmar=1 with RESULT_OK, and setResult must come before
	            // finish for the caller to receive it.
	            resultIntent.putExtra("vienefirmar",1);  
	            setResult(Activity.RESULT_OK, resultIntent);  
	            finish();
	    
          	result = true;
        	}
        		
        	return result;
        }

    }
}
