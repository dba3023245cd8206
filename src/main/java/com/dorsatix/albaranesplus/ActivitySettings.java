/*
 * Settings hub that hosts the FrgListado666 option list and opens the screen for whichever option
 * the user taps. onCreate registers this activity with the fragment, which then calls
 * onOpcionSeleccionado with the chosen Obj_Opciones. That method compares the option's text with
 * each localized option name and starts the matching activity. The Drive option first reads three
 * integer preferences and may show a dialog leading to FrmBilling instead. The options menu is the
 * same one the other screens use.
 */
package com.dorsatix.albaranesplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.dorsatix.albaranesplus.model.Obj_Opciones;
import com.dorsatix.util.UtilFunciones;

public class ActivitySettings extends FragmentActivity implements FragmentListadoOpcionesEmpresa.vOpcionesListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_ajustes);
		
		FragmentListadoOpcionesEmpresa frg = (FragmentListadoOpcionesEmpresa) 
				getSupportFragmentManager().findFragmentById(R.id.FrgListado666);
		
		// Without this registration, taps in the list reach no handler. The cast assumes the
		// layout declares this fragment type under this id.
		frg.setOpcionesListener(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void onOpcionSeleccionado(Obj_Opciones opc)
	{
		// These checks are separate ifs, not else-ifs, so every one runs on each tap; two
		// resources with equal text would start both screens.
		if (opc.getOpcion().equals(String.format(getResources().getString(R.string.opcion_empresa))))
		{
			startActivity(new Intent(this, ActBarConfigurarEmpresa.class));
		}

		if (opc.getOpcion().equals(String.format(getResources().getString(R.string.opcion_empresa_extra))))
		{
			startActivity(new Intent(this, ActBarConfigurarEmpresaExtra.class));
		}
		
		if (opc.getOpcion().equals(String.format(getResources().getString(R.string.configuracion_albaran))))
		{
			startActivity(new Intent(this, ActBarConfigurarAlbaran.class));
		}
		
		if (opc.getOpcion().equals(String.format(getResources().getString(R.string.opcion_empresa_bd))))
		{
			startActivity(new Intent(this, ActBarConfigurarEmpresaBaseDatos.class));
		}

		if (opc.getOpcion().equals(String.format(getResources().getString(R.string.acerca_de))))
		{
			startActivity(new Intent(this, ActBarConfigurarAcercaDe.class));
		}
		
		if (opc.getOpcion().equals(String.format(getResources().getString(R.string.text_validarseDrive))))
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

			int PREMIUM = sp.getInt("PREMIUM_SP", 0);
			int SUBSCRIBED = sp.getInt("SUBSCRIBED_SP", 0);
			int Enlaza = sp.getInt("Enlaza", 0);

			// Missing keys read as 0. The dialog appears only when PREMIUM_SP and SUBSCRIBED_SP
			// are both nonzero and Enlaza is not 1. With values 1, 1, 0 it shows; with 1, 1, 1 or
			// with 0, 1, 0 the Drive screen opens directly.
			if ((PREMIUM != 0) && (SUBSCRIBED != 0) && (Enlaza != 1) ) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog is not cancelable, so the user must pick a button: the check button
				// opens FrmBilling, and close dismisses it with no navigation.
				builder.setTitle(R.string.pre_impor_csv3).setMessage(R.string.info_impor_csv_txt3).setCancelable(false).setPositiveButton
						(R.string.comprobar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(ActivitySettings.this, FrmBilling.class);
								startActivity(i);
							}
						}).setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
			else
			{

				startActivity(new Intent(this, ActBarConfigurarDrive.class));

			}


		}




		if (opc.getOpcion().equals(String.format(getResources().getString(R.string.extras))))
		{
			startActivity(new Intent(this, FrmBilling.class));
		}

		if (opc.getOpcion().equals(String.format(getResources().getString(R.string.Sincronizacion))))
		{
			startActivity(new Intent(this, ActBarConfigurarSincronizacion.class));
		}



	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_opciones, menu);
		return  true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		Intent intent;
	    switch (item.getItemId())
	    {
	    	case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                // Returning true marks the item as handled. Unknown ids fall through to the
                // default case and go to the superclass.
                return  true;

	        case R.id.action_ajustes:
	        	intent = new Intent(this, ActivitySettings.class);
	    		startActivity(intent);
	    		
	        break;
	        
                case R.id.action_extras:
                    //Mostrar Zona Extras
                    Intent i  = new Intent(this, FrmBilling.class);
                    startActivity(i);
                break;

                case R.id.action_help:

        			startActivity(UtilFunciones.OpenUrlAyuda());

                break;
	        
	        default:
	           return super.onOptionsItemSelected(item);
	    }

		return true;
	}

}
