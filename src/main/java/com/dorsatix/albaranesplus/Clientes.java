/*
 * Screen for adding one client, saved through ClienteDAO, with shortcuts to dial the typed phone
 * and to look up the typed address in Google Maps. As in the actuaciones screen, onCreate checks
 * the configuration and shows a closing dialog when adding or viewing clients is not allowed. The
 * single Obj_Cliente built in onCreate is filled from the fields on accept and inserted. The
 * screen then either opens ListadoClientes or, when the caller passed vaactu, returns the new id
 * and name as its result.
 */
package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Clientes extends Activity 
{
	private EditText campoNombre;
	private EditText campoDireccion;
	private EditText campoTelefono;
	private EditText campoCif;
	private EditText campoEmail;
	private EditText campoid;
	/**
	 * Set from the vaactu extra. A nonzero value makes save return a result instead of opening the
	 * client list.
	 */
	private int vienealtalb = 0;
	private AdView adView;
	ClienteDAO oCliDAO;	
	Obj_Cliente oCliente;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edicionclientes);

		Obj_Configuracion conf = ConfiguracionDAO.getConfiguracion(this);
		// Either permission being off shows a dialog whose OK closes the screen; the form is still
		// built behind it.
		if ((!conf.getAllowClienteNew()) || (!conf.getAllowClienteView()))
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.atencion)
					.setMessage(getString (R.string.info_no_allow_cliente_new))
					.setCancelable(false)
					.setPositiveButton(getString (R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int id) {
							finish();
						}
					})
					.create().show();
		}

		oCliDAO = new ClienteDAO(this);
		
		Bundle extras = this.getIntent().getExtras();	
		if( extras!=null )
		{
			vienealtalb = extras.getInt("vaactu", 0);		
		}

		campoNombre 	= (EditText) findViewById (R.id.editNombre);
		campoDireccion	= (EditText) findViewById (R.id.editDireccion);
		campoTelefono	= (EditText) findViewById (R.id.editTelefono);
		campoEmail 		= (EditText) findViewById (R.id.editEmail);
		campoCif 		= (EditText) findViewById (R.id.editCif);
		// The form starts from a fresh Obj_Cliente, so that object's defaults are what the fields
		// show first.
		oCliente = new Obj_Cliente();		
		campoTelefono.setText  (oCliente.getTelefono());
		campoDireccion.setText (oCliente.getDireccion());
		campoEmail.setText     (oCliente.getEmail());
		campoNombre.setText	   (oCliente.getNombre());
		campoCif.setText       (oCliente.getCif());

		Button btnBorrar = (Button) findViewById (R.id.btoEliminar);
		// The delete button doubles as Cancel here and closes the form without saving.
		btnBorrar.setText("Cancelar");
		btnBorrar.setOnClickListener (new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});		
		
		Button btnAceptar = (Button) findViewById (R.id.btoAceptar);
		btnAceptar.setOnClickListener (new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Fields are copied before the name check, so a rejected attempt still updates
				// oCliente; the next accept overwrites those values.
				oCliente.setNombre(campoNombre.getText().toString());
				oCliente.setDireccion(campoDireccion.getText().toString());
				oCliente.setEmail(campoEmail.getText().toString());
				oCliente.setTelefono(campoTelefono.getText().toString());
				oCliente.setCif(campoCif.getText().toString());
				
				// Only an exactly empty name is refused. The dialog's OK just closes the warning
				// and leaves the form open for editing.
				if ("".compareTo(campoNombre.getText().toString()) == 0)
				{
					AlertDialog butdialog = new AlertDialog.Builder(Clientes.this).create();
					butdialog.setTitle(R.string.atencion);
					butdialog.setMessage(getString (R.string.info_newcliente));
					butdialog.setButton(getString (R.string.ok), new  DialogInterface.OnClickListener() {
			            @Override			            
			            public void onClick(DialogInterface dialog, int which) {
			            return; } } );
					butdialog.show();
				}
				else
				{	
					// Inserts the filled oCliente; new_id below is read from this object after the
					// call.
					oCliDAO.insert(oCliente);
					
					Toast.makeText (getApplicationContext(), R.string.t_cliente_guard, Toast.LENGTH_SHORT).show();
					if (vienealtalb == 0)
					{
						Intent i = new Intent (Clientes.this, ListadoClientes.class);
						startActivity (i);
					}
					else
					{
						Intent intent2 = new Intent();
						intent2.putExtra("vuelveactu", 1);
						intent2.putExtra("new_id", oCliente.getId());
						intent2.putExtra("new_text",oCliente.getNombre());
						// setResult runs before finish so the caller receives RESULT_OK with
						// new_id, new_text and vuelveactu set to 1.
						Clientes.this.setResult(RESULT_OK, intent2);
						vienealtalb = 0;
					}
					finish();
				}					
			}
		});
		
		//===============================================
		
		((Button)findViewById(R.id.btoCall)).setOnClickListener (new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The raw text is matched as typed, so any spaces or dashes must still satisfy
				// Patterns.PHONE.
				String phone = campoTelefono.getText().toString();
				// The dialer opens only when the text matches Patterns.PHONE; otherwise the button
				// does nothing, as it does on a device with no dialer. ACTION_DIAL only fills in the
				// number and does not place the call.
				boolean isMobile = Patterns.PHONE.matcher(phone).matches();
				if (isMobile)
				{
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phone));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {/*Nothing*/ }
				}
				
			}
		});
		//===============================================================
		((Button)findViewById(R.id.btoMap)).setOnClickListener (new View.OnClickListener() 
		{
			public void onClick(View v) 
			{

				String strDireccion = campoDireccion.getText().toString();
				
				if (strDireccion.length() > 0)
				{
			
					Uri gmmIntentUri = null;
					Intent mapIntent = null;
					
					// geo:0,0 with a q parameter searches for the address. Uri.encode escapes it,
					// so "Calle Mayor 1" becomes "Calle%20Mayor%201". An empty address does
					// nothing, and neither does a device without the maps app.
					gmmIntentUri= Uri.parse("geo:0,0?q="+ Uri.encode(strDireccion));
			
					mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					// Pinning the package limits the intent to Google Maps instead of letting the
					// user pick another map app.
					mapIntent.setPackage("com.google.android.apps.maps");
					try {
						startActivity(mapIntent);
					} catch (ActivityNotFoundException e) {/*Nothing*/ }
				}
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
		// This check matches the one in onCreate, because adView is assigned only when ads were
		// requested.
		if (!AlbaranesActivity.FreeAds) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
