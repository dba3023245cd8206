/*
 * Start tab of the settings screens, with three buttons: one opens the
 * ActBarConfigurarSincronizacion activity, and each of the other two passes its own fixed web
 * address to UtilFunciones.CallIntent_OpenWebLink.
 */
package com.dorsatix.albaranesplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dorsatix.util.UtilFunciones;

public class TabsConf_Inicio extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inicio_app, container, false);
		
		//Botón sincronizar
		Button btnSincronizar = (Button) view.findViewById(R.id.btnSincronizar);
		btnSincronizar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				
				// The sync setup activity is started on top of the current one, which is not
				// finished, so leaving it returns to this tab.
				Intent intent = new Intent(getActivity(),
						ActBarConfigurarSincronizacion.class);
				startActivity(intent);
				
			}
		});
		
		//Botón sitio cloud
		Button btnWebCloud = (Button) view.findViewById(R.id.btnWebCloud);
		btnWebCloud.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// The application context is passed rather than the activity itself, so the helper
				// gets a context that is not tied to this screen.
				UtilFunciones.CallIntent_OpenWebLink(getActivity().getApplicationContext(),
						"https://portal.example/web/users/login");
			}
		});
		
		//Botón descarga app
		Button btnDescarga = (Button) view.findViewById(R.id.btnDescarga);
		btnDescarga.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				UtilFunciones.CallIntent_OpenWebLink(getActivity().getApplicationContext(),
						"https://play.google.com/store/apps/details?id=com.example.albaranes");
			}
		});
		
		return view;
	}

}
