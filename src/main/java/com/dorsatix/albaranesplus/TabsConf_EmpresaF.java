/*
 * Shows and edits the company's basic details. onCreateView reads the stored Obj_Empresa through
 * EmpresaDAO into six text fields, and the save button writes them back into a freshly loaded
 * record. Saving also stores an integer under the "Enlaza" key in the default shared preferences,
 * chosen from the worker field, before the record goes to the database. Closing finishes the host
 * activity without saving. A banner ad is loaded only when AlbaranesActivity.FreeAds is false, and
 * onDestroy releases it under the same test.
 */
package com.dorsatix.albaranesplus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TabsConf_EmpresaF extends Fragment {

	// Campos
	private EditText campoNombre;
	private EditText campoDireccion;
	private EditText campoTelefono;
	private EditText campoEmail;
	private EditText campocif;
	private EditText campoid;
	private EditText campoTrabajador;
	private AdView adView;

	public Integer idempresa;

	ArrayList valores = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.empresa, container, false);

		// Esto es para el campo nombre
		campoNombre = (EditText) view.findViewById(R.id.editNombre);
		campoDireccion = (EditText) view.findViewById(R.id.editDireccion);
		campoTelefono = (EditText) view.findViewById(R.id.editTelefono);
		campoEmail = (EditText) view.findViewById(R.id.editEmail);
		campocif = (EditText) view.findViewById(R.id.editCif);
		campoTrabajador = (EditText) view.findViewById(R.id.editTrabajador);

		// The record is only read here, so edits reach storage only through the save button below.
		Obj_Empresa empresa = EmpresaDAO.getEmpresa(container.getContext());

		// Asignación los datos de Empresas a componentes.
		campoTelefono.setText(empresa.getTelefono());
		campoDireccion.setText(empresa.getDireccion());
		campoEmail.setText(empresa.getEmail());
		campoNombre.setText(empresa.getNombre());
		campocif.setText(empresa.getCif());
		campoTrabajador.setText(empresa.getTrabajador());

		// Este el botones guardar
		Button btoGuardar = (Button) view.findViewById(R.id.btoGuardar);
		btoGuardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The record is reloaded rather than reusing the one read when the view was built,
				// so only the six fields set below change and the company's other stored values
				// stay as they are now in the database.
				Obj_Empresa empresa = EmpresaDAO.getEmpresa(getActivity());

				// Rellenamos los campos
				empresa.setNombre((campoNombre.getText()).toString());
				empresa.setDireccion((campoDireccion.getText()).toString());
				empresa.setEmail((campoEmail.getText()).toString());
				empresa.setTelefono((campoTelefono.getText()).toString());
				empresa.setCif((campocif.getText()).toString());
				empresa.setTrabajador((campoTrabajador.getText()).toString());
				
				// El registro se marca si el trabajador coincide con uno de los valores conocidos.
				boolean bRegistro = false;
				// The flag is 1 only when the worker text exactly matches one of two fixed
				// strings, with case counting, so an empty field or any other text gives 0.
				if (empresa.getTrabajador() != null && empresa.getTrabajador().compareTo("maria prueba") == 0)
					bRegistro = true;
				else if (empresa.getTrabajador() != null && empresa.getTrabajador().compareTo("Soporte") == 0)
					bRegistro = true;
								

				// commit writes the preference synchronously, so the flag is stored before the
				// database save below runs.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt("Enlaza", bRegistro ? 1:0);
				edit.commit();
				
				
				// Actualizamos la base de datos.
				EmpresaDAO.saveEmpresa(getActivity(), empresa);

				// Para que el usuario sepa que se han guardado los datos.
				Toast.makeText(getActivity(), R.string.t_empresa_guard,
						Toast.LENGTH_SHORT).show();

			}
		});

		// Este el botones cerrar
		Button btoCerrar = (Button) view.findViewById(R.id.btoCerraremp);
		btoCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Y le volvemos a el menú principal.
				TabsConf_EmpresaF.this.getActivity().finish();

			}
		});

		// ****************************************************
		// Para publicidad
		if (!AlbaranesActivity.FreeAds) // SOLO SI APP PARA GRATIS
		{
			adView = (AdView) view.findViewById(R.id.adView2);
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			adView.loadAd(adRequest);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		// adView is assigned in onCreateView only when FreeAds is false, so the same test guards
		// the destroy call.
		if (!AlbaranesActivity.FreeAds) // SOLO SI APP PARA GRATIS
			adView.destroy();
		super.onDestroy();
	}

}
