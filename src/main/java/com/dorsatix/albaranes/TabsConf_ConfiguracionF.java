/*
 * Shows and edits the configuration record: currency, the VerDatosEconomicos flag, company code
 * and next albaran number. onCreateView loads the record once from ConfiguracionDAO into oConf,
 * fills the widgets from it and attaches listeners that write back into that same object. The
 * radio group updates oConf as soon as it changes. The spinner and text fields are copied in only
 * when Guardar is pressed, and that is the only point where the record is saved. A banner ad is
 * added unless AlbaranesActivity.FreeAds is set.
 */
package com.dorsatix.albaranes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorsatix.albaranes.DAO.ConfiguracionDAO;
import com.dorsatix.albaranes.model.Obj_Configuracion;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class TabsConf_ConfiguracionF extends Fragment {


	private Spinner campoMoneda;
	private RadioGroup campoRadio;
	
	private EditText campoCodigoEmpresa;
	private EditText campoNextAlbaran;

	/**
	 * Shared by all the listeners below. The radio listener changes it at once, and the Guardar
	 * handler saves whatever it holds at that moment.
	 */
	Obj_Configuracion oConf = null;

    private AdView adView;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
       Bundle savedInstanceState) {
    	
        View myFragmentView = inflater.inflate(R.layout.configuracion, container, false);
        
        campoMoneda = (Spinner) myFragmentView.findViewById(R.id.moneda);
        campoRadio = (RadioGroup) myFragmentView.findViewById(R.id.rdgGrupo);
        campoCodigoEmpresa = (EditText) myFragmentView.findViewById(R.id.editCodigoEmpresa);
        campoNextAlbaran = (EditText) myFragmentView.findViewById(R.id.editNextNumAlbaran);

	    // Spinner positions follow the order of Obj_Configuracion.listarMonedas(), and the stored
	    // index from oConf.getIndiceMoneda() is applied against that order below.
	    ArrayAdapter<String> adapter = new ArrayAdapter<String> ( getActivity(), android.R.layout.simple_spinner_item, Obj_Configuracion.listarMonedas());
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    campoMoneda.setAdapter(adapter);
        
	    oConf = ConfiguracionDAO.getConfiguracion(getActivity().getApplicationContext());

        // Colocamos posicion moneda en Spinner
        campoMoneda.setSelection( oConf.getIndiceMoneda(), true );
        // A flag of 1 selects Si and any other value selects No. These check calls run before the
        // change listener is registered further down, so they do not write back into oConf.
        if(oConf.getVerDatosEconomicos() == 1){
        	campoRadio.check(R.id.rdbSi);
        }
        else{
        	campoRadio.check(R.id.rdbNo);
        }
        	campoCodigoEmpresa.setText(oConf.getCodigoEmpresa());
        	campoNextAlbaran.setText(Long.toString(oConf.getNextNumAlbaran()));

        Button btnGuardar = (Button) myFragmentView.findViewById(R.id.btoGuardar);
		btnGuardar.setOnClickListener(
    			new Button.OnClickListener() {
    				public void onClick(View v) {
    					// Actualizamos el objeto configuracion
    					oConf.setMoneda(campoMoneda.getSelectedItem().toString());
    					oConf.setCodigoEmpresa(campoCodigoEmpresa.getText().toString());
			            
    					try {
							// Example: "0" or "-5" is stored as 1 and "120" as 120. An empty or
							// non-numeric entry throws NumberFormatException and leaves the next
							// number in oConf as it was, while the other fields are still saved.
							Long nextAlbaran = Long.parseLong(campoNextAlbaran.getText().toString());
							if(nextAlbaran <= 0L){ nextAlbaran = 1L; }
							oConf.setNextNumAlbaran(nextAlbaran);
						} catch (NumberFormatException e) {
						}
			            
    					// Actualizamos registro en base de datos
    					ConfiguracionDAO.saveConfiguracion(getActivity(), oConf);
			            Toast.makeText(getActivity(), R.string.t_empresa_guard, Toast.LENGTH_SHORT).show();
    				}
    			}
    		    );
		
		Button btnCerrar = (Button) myFragmentView.findViewById(R.id.btoCerraremp);
        btnCerrar.setOnClickListener( new Button.OnClickListener() 
	        	{public void onClick(View v) { getActivity().finish(); }} 
	        );
        Button btnupgrade = (Button) myFragmentView.findViewById(R.id.btnupgrade);
        btnupgrade.setOnClickListener( new Button.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		// Opens FrmBilling. Nothing in this fragment waits on its result.
        		Intent accionBilling = new Intent(getActivity(),FrmBilling.class);
				startActivity(accionBilling);
        	}
        });
        RadioGroup rdbNO = (RadioGroup) myFragmentView.findViewById(R.id.rdgGrupo);
        // Changes only reach oConf here. They are written to the database when Guardar is pressed,
        // and are not stored if the screen is closed first.
        campoRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	

        	

        	@Override
        	public void onCheckedChanged(RadioGroup group, int checkedId) {
        	if (checkedId==R.id.rdbSi){
        		oConf.setVerDatosEconomicos(1);
				  System.out.println("checked SI "+ oConf.getVerDatosEconomicos());

          		
        	}else{
			   oConf.setVerDatosEconomicos(0);
			   System.out.println("checked no "+ oConf.getVerDatosEconomicos());
			   

        	}
        	
        	}
        	
        			
        	
        	});
        // The banner is created and loaded only when FreeAds is false. onDestroy checks the same
        // flag before destroying it, because adView is assigned nowhere else.
        if (!AlbaranesActivity.FreeAds) {
        // Admob
        adView = new AdView(getActivity(), AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
		LinearLayout Layoutad = (LinearLayout)myFragmentView.findViewById(R.id.layoutAdds);
        Layoutad.addView(adView);
        adView.loadAd(new AdRequest());
        }
        return myFragmentView;
    }

    @Override
    public void onDestroy() {
		if(!AlbaranesActivity.FreeAds){
            adView.destroy();
        }
        super.onDestroy();
    }
 
    
    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
    }

	}
