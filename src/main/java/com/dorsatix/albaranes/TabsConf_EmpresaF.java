/*
 * Edits the company's contact fields from the Obj_Empresa record: name, address, phone, email, cif
 * and trabajador. onCreateView loads the record through EmpresaDAO and copies each value into its
 * EditText. Guardar re-reads the record, overwrites only these six fields from the views and saves
 * it, so the clauses and image paths set on the other tab are kept. Cerrar finishes the host
 * activity, and a banner ad is shown unless AlbaranesActivity.FreeAds is set.
 */
package com.dorsatix.albaranes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorsatix.albaranes.DAO.EmpresaDAO;
import com.dorsatix.albaranes.model.Obj_Empresa;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class TabsConf_EmpresaF extends Fragment {

	private EditText campoNombre;
	private EditText campoDireccion;
	private EditText campoTelefono;
	private EditText campoEmail;
	private EditText campocif;
	private EditText campoid;
	private EditText campoTrabajador;
	
	public Integer idempresa;
	
	
	
	ArrayList valores = null;

    private AdView adView;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
       Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.empresa, container, false);
        campoNombre = (EditText) myFragmentView.findViewById(R.id.editNombre);
        campoDireccion = (EditText) myFragmentView.findViewById(R.id.editDireccion);
        campoTelefono = (EditText) myFragmentView.findViewById(R.id.editTelefono);
        campoEmail = (EditText) myFragmentView.findViewById(R.id.editEmail);
        campocif = (EditText) myFragmentView.findViewById(R.id.editCif);
        campoTrabajador = (EditText) myFragmentView.findViewById(R.id.editTrabajador);
        // The values loaded here are only shown. Guardar reads a fresh copy of the record before
        // writing.
        Obj_Empresa oEmp = EmpresaDAO.getEmpresa(container.getContext());
        
       campoTelefono.setText(oEmp.getTelefono());
	    campoDireccion.setText(oEmp.getDireccion());
	    campoEmail.setText(oEmp.getEmail());
	    campoNombre.setText(oEmp.getNombre());
	    campocif.setText(oEmp.getCif());
	    campoTrabajador.setText(oEmp.getTrabajador());

        Button btnGuardar = (Button) myFragmentView.findViewById(R.id.btoGuardar);
		btnGuardar.setOnClickListener(
    			new Button.OnClickListener() {
    				public void onClick(View v) {
    					// Actualizamos el objeto empresa
    					Obj_Empresa oEmp = EmpresaDAO.getEmpresa(getActivity());
    					// Each field is written from its view as it stands, so a field the user
    					// emptied is saved as "".
    					oEmp.setNombre(campoNombre.getText().toString());
    					oEmp.setDireccion(campoDireccion.getText().toString());
    					oEmp.setEmail(campoEmail.getText().toString());
    					oEmp.setTelefono(campoTelefono.getText().toString());
    					oEmp.setCif(campocif.getText().toString());
    					oEmp.setTrabajador(campoTrabajador.getText().toString());
    					// Actualizamos registro en base de datos
    					EmpresaDAO.saveEmpresa(getActivity(), oEmp);
    					Toast.makeText(getActivity(), R.string.t_empresa_guard, Toast.LENGTH_SHORT).show();
    				}
    			}
    		   );
        
        Button btnCerrar = (Button) myFragmentView.findViewById(R.id.btoCerraremp);
        // Finishes the whole host activity, not only this tab. Edits that were not saved are
        // dropped.
        btnCerrar.setOnClickListener( new Button.OnClickListener() 
        	{public void onClick(View v) { getActivity().finish(); }} 
        );
        // Shown only when FreeAds is false. onDestroy destroys it under the same check, because
        // adView is created nowhere else.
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
    
}
