/*
 * Edits the app's general settings. It loads one configuration object from ConfiguracionDAO, fills
 * the currency spinner, text fields and yes/no radio groups from it, and writes the object back on
 * Save. Radio changes go into the shared oConf at once, while currency, company code, series and
 * next number are read only when Save is pressed; nothing is persisted before that. When
 * AlbaranesActivity.FreeAds is false, a banner ad is loaded here and destroyed in onDestroy.
 */
package com.dorsatix.albaranesplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 *
 * Fragmento para CONFIGURACION general de la aplicación.
 * 
 */
public class TabsConf_ConfiguracionF extends Fragment {

	private Spinner campoMoneda;
	private AdView adView;
	private RadioGroup campoRadio;
	private RadioGroup campoRadio2;
	private RadioGroup campoRadio3;
	private RadioGroup campoRadio4;
	private RadioGroup campoRadioRef;
	private EditText campoSerieAlbaran;
	private EditText campoNextAlbaran;
	private EditText campoCodigoEmpresa;
	private TextView campotextoSerieAlbaran;
	
	/**
	 * Shared by every listener below; it holds the unsaved edits and is the object passed to
	 * saveConfiguracion.
	 */
	Obj_Configuracion oConf = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Each view is looked up once here and kept in a field so the click and radio listeners
		// can read it later.
		View rootV = inflater.inflate(R.layout.configuracion, container, false);		
		
		campoMoneda = (Spinner) rootV.findViewById(R.id.moneda);
		campoRadio = (RadioGroup) rootV.findViewById(R.id.rdgGrupo);
		campoRadioRef = (RadioGroup) rootV.findViewById(R.id.rdgGrupoRef);
		campoCodigoEmpresa = (EditText) rootV.findViewById(R.id.editCodigoEmpresa);
		campoNextAlbaran = (EditText) rootV.findViewById(R.id.editNextNumAlbaran);	
		campoRadio2 = (RadioGroup) rootV.findViewById(R.id.rdgGrupo2);
		campoRadio3 = (RadioGroup) rootV.findViewById(R.id.rdgGrupo3);
		campoRadio4 = (RadioGroup) rootV.findViewById(R.id.rdgGrupo4);
		
		campoSerieAlbaran = (EditText) rootV.findViewById(R.id.editSerieAlbaran);
		campotextoSerieAlbaran = (TextView) rootV.findViewById(R.id.textSerieAlbaran);		
		
	    // adaptador
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	    		this.getActivity(),
	            android.R.layout.simple_spinner_item,
	            Obj_Configuracion.listarMonedas() );
	        
	    // Asignar el layout que maneja la vista
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    // Asignar el adaptador al control
	    campoMoneda.setAdapter(adapter);

		//Asignar valores
		oConf = ConfiguracionDAO.getConfiguracion(getActivity().getApplicationContext());
		//Moneda
		campoMoneda.setSelection(oConf.getIndiceMoneda(), true);	
		//Ver datos econonomicos?			
		if (oConf.getVerDatosEconomicos() == 1)
			campoRadio.check(R.id.rdbSi);
		else
			campoRadio.check(R.id.rdbNo);
		//REFERENCIA
		if (oConf.getVerReferenciaProducto())
			campoRadioRef.check(R.id.rdbSiRef);
		else
			campoRadioRef.check(R.id.rdbNoRef);
		//Codigo empresa
		campoCodigoEmpresa.setText(oConf.getCodigoEmpresa());
		//Numero de albaran
		campoNextAlbaran.setText(Long.toString(oConf.getNextNumAlbaran()));
		//Serie albaran
		campoSerieAlbaran.setText(oConf.getSerieAlbaran());
		
		// These check calls run before any change listener is attached below, so filling the form
		// does not write to oConf.
		if (oConf.getVerAñadirFoto())
			campoRadio2.check(R.id.rdbSiFoto);
		else
			campoRadio2.check(R.id.rdbNoFoto);
		//Añadir datos firmante?
		if (oConf.getAñadirDatosFirmante())
			campoRadio3.check(R.id.rdbSiDni);
		else
			campoRadio3.check(R.id.rdbNoDni);
		//Ver horas de entada y salida
		if (oConf.getVerHoraInicioFinPdf())
			campoRadio4.check(R.id.rdbSiMostrarHoras);
		else
			campoRadio4.check(R.id.rdbNoMostrarHoras);
	    
	    
		//guardar config
		Button guardarconf = (Button) rootV.findViewById(R.id.btoGuardar);			
		guardarconf.setOnClickListener(new View.OnClickListener() {

			// On Save, the spinner's selected item text becomes the currency, both text fields are
			// copied as typed, and the next number is checked before saving.
			@Override
			public void onClick(View v) {	
			//-----------	
				
					oConf.setMoneda(campoMoneda.getSelectedItem().toString());
					oConf.setCodigoEmpresa(campoCodigoEmpresa.getText().toString());
					oConf.setSerieAlbaran(campoSerieAlbaran.getText().toString());
					// NumAlbaran
					try {
						// "25" stores 25, and "0" or "-3" stores 1, so numbering starts at 1 or
						// higher. Empty, non-numeric or out-of-range text throws, which leaves the
						// previous number in oConf.
						Long aux = Long.parseLong(campoNextAlbaran.getText().toString());
						if (aux <= 0) //Asignar 1 como minimo--- si no no hay albaranes
							aux = 1L;
						oConf.setNextNumAlbaran(aux);
					} catch (NumberFormatException e) {/*Nothing*/ }
					
					//guardando en datos
					ConfiguracionDAO.saveConfiguracion(getActivity(), oConf);
					//Alerta visual
					Toast.makeText(getActivity(), 
							R.string.t_empresa_guard, 
							Toast.LENGTH_SHORT).show();
				
				//-----------	
				}
		});	

		// Finishes the host activity without saving, so edits held in oConf are not persisted.
		Button cerraremp = (Button) rootV.findViewById(R.id.btoCerraremp);			
		cerraremp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});	
			
		//boton ir a upgrade
		Button btnupgrade = (Button) rootV.findViewById(R.id.btnupgrade);			
		btnupgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Ir a actividad para hacer el pago
				Intent actbiling = new Intent(getActivity(), FrmBilling.class);
				startActivity(actbiling);
				
			}
		});
		
		//ver datos economicos?			
		RadioGroup rdgGrupoAux = (RadioGroup) rootV.findViewById(R.id.rdgGrupo);
		// Stores 1 when the "Si" button is picked and 0 for any other, matching the int that
		// getVerDatosEconomicos is compared against.
		campoRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdbSi){
					// si queremos ver datos economicos
					oConf.setVerDatosEconomicos(1); 
				}
				else{
					oConf.setVerDatosEconomicos(0); 
				}			
			}
		});

		//ver AÑADIR FOTO?			
		RadioGroup rdgGrupoAux2 = (RadioGroup) rootV.findViewById(R.id.rdgGrupo2);
		// This group and the ones after it set their boolean field to true for the "Si" button and
		// to false for anything else.
		campoRadio2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdbSiFoto){
					oConf.setVerAñadirFoto(true);
				}
				else{
					oConf.setVerAñadirFoto(false);
				}			
			}
		});
		
		//añadir datos de firmante
				RadioGroup rdgGrupoAux3 = (RadioGroup) rootV.findViewById(R.id.rdgGrupo3);
				campoRadio3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rdbSiDni){
							oConf.setAñadirDatosFirmante(true);
						}
						else{
							oConf.setAñadirDatosFirmante(false);
						}			
					}
				});		
				
		//MOSTRAR HORAS en el PDF		
				campoRadio4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rdbSiMostrarHoras){
							oConf.setVerHoraInicioFinPdf(true);
						}
						else{
							oConf.setVerHoraInicioFinPdf(false);
						}			
					}
				});		
				
				
		//MOSTRAR REFERENCIA DE PRODUCTO		
		campoRadioRef.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdbSiRef){
					oConf.setVerReferenciaProducto(true); 
				}
				else{
					oConf.setVerReferenciaProducto(false); 
				}			
			}
		});			
		
		////Anuncios. google adds 
		if (!AlbaranesActivity.FreeAds){
						
			// adView is assigned only on this path, which is why onDestroy repeats the same
			// FreeAds test before destroying it.
			adView = (AdView) rootV.findViewById(R.id.adView2);			
						
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			adView.loadAd(adRequest);			
		}
		
		return rootV;
	}

	@Override
	public void onDestroy() {
    	//Anuncios. Destruir los anuncios.
		if (!AlbaranesActivity.FreeAds)
    		adView.destroy();
        super.onDestroy();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only passes the call to the superclass; no result is handled here.
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
