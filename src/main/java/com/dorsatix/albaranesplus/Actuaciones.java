/*
 * Screen for adding one actuación, with name, price and internal code, saved through ActuacionDAO.
 * onCreate first checks the configuration and, if adding or viewing actuaciones is not allowed,
 * shows a dialog that closes the screen. Accept requires a name, builds an Obj_Actuacion and
 * inserts it. It then either opens ListadoActuaciones or, when the caller passed vaactu, returns
 * the new id and name as the result. Ads load only when AlbaranesActivity.FreeAds is false, and
 * onDestroy releases them under the same test.
 */
package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.util.UtilFunciones;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Actuaciones extends Activity 
{
	private EditText campoNombre;
	private EditText campoPrecio;
	private EditText campoCodInterno;
	/**
	 * Nonzero when the caller passed vaactu. It switches the save path from opening the list to
	 * returning a result.
	 */
	private int vienealtalb = 0;
	private AdView adView;
	public Integer idactuacion;
	ArrayList valores = null;
	ActuacionDAO oActDAO;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edicionactuaciones);

		Obj_Configuracion conf = ConfiguracionDAO.getConfiguracion(this);
		// Either flag being false blocks the screen. The rest of onCreate still runs behind the
		// dialog, and the screen only closes when OK is pressed.
		if ((!conf.getAllowActuacionNew()) || (!conf.getAllowActuacionView()))
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.atencion)
					.setMessage(getString (R.string.info_no_allow_actuacion_new))
					.setCancelable(false)
					.setPositiveButton(getString (R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int id) {
							finish();
						}
					})
					.create().show();
		}

		
		oActDAO = new ActuacionDAO(this);
		
		Bundle extras = this.getIntent().getExtras();	
		if( extras!=null )
		{
			vienealtalb = extras.getInt("vaactu", 0);		
		}

		campoNombre		= (EditText) findViewById (R.id.editnombreactuacion);
		campoPrecio 	= (EditText) findViewById (R.id.editprecio);
		campoCodInterno = (EditText) findViewById (R.id.editCodInterno);
		
		campoNombre.setText("");
		campoCodInterno.setText("");


		Button btnAceptar = (Button) findViewById (R.id.btoAceptar);
		btnAceptar.setOnClickListener (new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Only an exactly empty name is rejected; a name made of spaces passes.
				if ("".compareTo(campoNombre.getText().toString()) == 0)
				{
					AlertDialog butdialog = new AlertDialog.Builder(Actuaciones.this).create();
					butdialog.setTitle(R.string.atencion);
					butdialog.setMessage(getString (R.string.info_newactuacion));
					butdialog.setButton(getString (R.string.ok), new  DialogInterface.OnClickListener() {
			            @Override			            
			            public void onClick(DialogInterface dialog, int which) {
			            // Closing the warning keeps the form open so the name can be typed.
			            return; } } );
					butdialog.show();
				}
				else
				{
					Obj_Actuacion oN_Actuacion = new Obj_Actuacion();
					oN_Actuacion.setTipo(campoNombre.getText().toString());
					oN_Actuacion.setCodInterno(campoCodInterno.getText().toString());
					String strprecio	= campoPrecio.getText().toString();

					// An empty price leaves precio at the object's default, and so does text that
					// is not a number. A decimal comma is read as a point, as in the CSV import.
					if ((strprecio!=null) && (! strprecio.equals("")))
					{
						try {
							oN_Actuacion.setPrecio(Float.parseFloat(strprecio.replace(',', '.')));
						} catch (NumberFormatException e) {/*Nothing*/ }
					}

					oActDAO.insert(oN_Actuacion);
					
					Toast.makeText (getApplicationContext(), R.string.t_actuaciones_guard, Toast.LENGTH_SHORT).show();
					// A value of 0 means the screen was opened on its own, so the actuaciones list
					// is shown after saving.
					if (vienealtalb == 0)
					{
						Intent i = new Intent (Actuaciones.this, ListadoActuaciones.class);
						Bundle b = new Bundle();
						b.putInt("tab",0);
						i.putExtras(b);
						startActivity (i);
					}		
					else
					{
						Intent intent2 = new Intent();
						intent2.putExtra("vuelveactu", 1);
						// The id is read after insert, so the caller gets whatever id insert left
						// on the object.
						intent2.putExtra("new_id", oN_Actuacion.getId());
						intent2.putExtra("new_text",oN_Actuacion.getTipo());
						// setResult must run before finish so the calling activity receives
						// RESULT_OK with these extras.
						Actuaciones.this.setResult(RESULT_OK, intent2);
						vienealtalb = 0;
					}				
					finish();
				}
			}
		});
		
		//CANCELAR
		Button btnBorrar = (Button) findViewById (R.id.btoEliminar);
		// The delete button is reused as Cancel here and closes the form without saving.
		btnBorrar.setText("Cancelar");
		btnBorrar.setOnClickListener (new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});

		if (!AlbaranesActivity.FreeAds) {
			adView = (AdView) this.findViewById(R.id.adView2);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
	}



	@Override
	protected void onDestroy() {
		// This guard must mirror the one in onCreate, because adView is only assigned when ads
		// were loaded.
		if (!AlbaranesActivity.FreeAds) {
			adView.destroy();
		}
		super.onDestroy();
	
	}
	
	//////////////////////////////////////////////////////////////////////
	//METODOS DE APOYO
	//////////////////////////////////////////////////////////////////////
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
	       // Unhandled ids go to the superclass; handled ones end at the final return true.
	       return super.onOptionsItemSelected(item);
	    }

		return true;
	}


	
	
	
}
