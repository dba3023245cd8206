/*
 * Shows the about screen with two buttons. One opens the app's store page through UtilFunciones.
 * The other first shows a dialog that explains the contact step, and only that dialog's positive
 * button builds a mail intent via IntentAction, with the localized subject and an empty body, and
 * starts it.
 */
package com.dorsatix.albaranesplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dorsatix.util.IntentAction;
import com.dorsatix.util.UtilFunciones;

public class TabsConf_AcercaDe extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView =  inflater.inflate(R.layout.acerca_de, container, false);
		
		//voto
		Button btnvoto = (Button) rootView.findViewById(R.id.btnVotar);
		// The link is opened with the application context, taken from getActivity() when the
		// button is clicked.
		btnvoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Abrir url: 
				UtilFunciones.CallIntent_OpenWebLink(getActivity().getApplicationContext(), 
						"https://play.google.com/store/apps/details?id=com.dorsatix.albaranes");			
			}
		});

		//enviar sugerencias
		Button btnemail = (Button) rootView.findViewById(R.id.btnEmail);
		btnemail.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				//enviar mail con Android desarrollo
				
				//ir primero a cliente de correo
				AlertDialog.Builder builderConf = new AlertDialog.Builder(getActivity());
				
								
		        // setCancelable(false) keeps Back and taps outside from closing the dialog, so the
		        // user must pick mail or close.
		        builderConf.setTitle(R.string.pre_info)
		        		.setMessage(R.string.info_info)
		        		.setCancelable(false)
		        		.setPositiveButton(R.string.btn_mail, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				
		        				Intent sendMail = IntentAction.sendIntentCCForContact(
		        						getActivity().getApplicationContext(), 
		        						 getString(R.string.mail_subject), "", "dev@mail.example");
		        				       
		        									        				              
		        				startActivity(sendMail);
		        				
		        			}
		        		})
		        		.setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				// Closing only cancels the dialog; no intent is started.
		        				dialog.cancel();
		        			}
		        		});
				AlertDialog alertDialog = builderConf.create();
				
				alertDialog.show();
			}
		});
		
		return rootView;
	}
}
