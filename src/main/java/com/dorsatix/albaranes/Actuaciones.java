/*
 * Lets the user enter a new actuación (a name and an optional price) and save it through
 * ActuacionDAO. The save button checks the name, parses the price and inserts the record. It then
 * either opens TabsActuaciones on its first tab or, when launched with a non-zero "vaactu" extra,
 * hands the new name back to the caller as a result; in both cases the screen finishes. Unless
 * AlbaranesActivity.FreeAds is set, a banner ad is built in onCreate and destroyed in onDestroy.
 */
package com.dorsatix.albaranes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorsatix.albaranes.DAO.ActuacionDAO;
import com.dorsatix.albaranes.model.Obj_Actuacion;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class Actuaciones extends Activity {

	private EditText campoNombre;
	private EditText campoPrecio;

	
	ActuacionDAO oActDAO;
	/**
	 * Non-zero when the screen was opened by a caller that expects a result; read once from the
	 * "vaactu" extra, defaulting to 0.
	 */
	private int vienealtalb = 0;
	public Integer idactuacion;
	ArrayList valores = null;
	
    private com.google.ads.AdView adView;
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actuaciones);
        
        oActDAO = new ActuacionDAO(this);
 
        // getExtras() returns null when the launching intent has no extras, so every caller must
        // attach a bundle even when "vaactu" itself is left out.
        vienealtalb = getIntent().getExtras().getInt("vaactu",0);
		
        campoNombre = (EditText)findViewById(R.id.editnombreactuacion);
        campoPrecio = (EditText)findViewById(R.id.editprecio);
        

        campoNombre.setText("");

        Button btnGuardar = (Button) findViewById(R.id.btoGuardarcambios);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
        	
        	
            public void onClick(View v)  {
 
            	
            	// CONTROL - Nombre.
            	String aux="";
            	            	
            	// compareTo gives 0 when the name field has no text; the dialog's OK button only
            	// dismisses it, nothing is saved and the screen stays open.
            	if (aux.compareTo(campoNombre.getText().toString())==0){ 
        			AlertDialog alertDialog = new AlertDialog.Builder(Actuaciones.this).create();
        			
        			alertDialog.setTitle(R.string.atencion);
        			alertDialog.setMessage(getString(R.string.info_newactuacion));
        			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        			   public void onClick(DialogInterface dialog, int which) {
        			   }
        			});
        			alertDialog.show();
            	}else{   
            
            	            		
					Obj_Actuacion oAct = new Obj_Actuacion();
		            		    
		    	    oAct.setTipo(campoNombre.getText().toString());
		    		
		    		String cPrecio;
		    		cPrecio = campoPrecio.getText().toString();
		    		// An empty price field skips setPrice, so the object is inserted without a
		    		// price being set.
		    		if ((cPrecio != null)&&(!cPrecio.equals(""))){
		    			try {
		    				// Commas become dots, so "12,50" parses as 12.5; a parse failure shows
		    				// a toast and returns before the insert, keeping the screen open for
		    				// correction.
		    				oAct.setPrecio(Float.parseFloat(cPrecio.replace(',', '.')));
		    			} catch (NumberFormatException e) {
		    				Toast.makeText(getApplicationContext(),R.string.csv_error_formato,Toast.LENGTH_SHORT).show();
		    				return;
		    			}
		    		}
				    oActDAO.insert(oAct);
	            	
					Toast.makeText(getApplicationContext(),R.string.t_actuaciones_guard,Toast.LENGTH_SHORT).show();
					

					// With no caller waiting, the list screen is opened on tab 0; otherwise the
					// result path below is taken.
					if (vienealtalb == 0)
					{
						Intent accionAlbaran = new Intent(Actuaciones.this, TabsActuaciones.class);
						Bundle b = new Bundle();
						b.putInt("tab", 0);
						accionAlbaran.putExtras(b);
				        startActivity(accionAlbaran);
				        
					}
					else
					{
						
			            Intent resultIntent = new Intent();
			            // The caller receives vuelveactu=1 and the saved name under newactuacion.
			            resultIntent.putExtra("vuelveactu", 1);	
			            resultIntent.putExtra("newactuacion", oAct.getTipo());
			            
			            Actuaciones.this.setResult(RESULT_OK, resultIntent);
			            vienealtalb = 0;
	            	}
					
				    Actuaciones.this.finish();
		    		
					    
		           }	
	            }
        });

        
        
        Button btoborrar = (Button) findViewById(R.id.btoBorrar);
        btoborrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
            	campoNombre.setText("");

            }
        });        
        
	    if(!AlbaranesActivity.FreeAds)
	    {
	        //Layout for adds
	    	this.adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	        LinearLayout Layoutad = (LinearLayout)findViewById(R.id.layoutAdds);
	        Layoutad.addView(this.adView);
	        this.adView.loadAd(new AdRequest());
	    }
        
         
    }//public void onCreate(Bundle savedInstanceState) {
    
	@Override
    protected void onDestroy() {
		// adView exists only if FreeAds was false during onCreate, so this check relies on the
		// flag still having that value.
		if(!AlbaranesActivity.FreeAds)
			this.adView.destroy();
        super.onDestroy();
    }
    
}
