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

/**
 * Edits or deletes the client whose "_id" ListadoClientes passes.
 * Without permission to edit clients the data can only be viewed, called and mapped.
 */
public class edicionClientes extends Activity
{
	private EditText campoNombre;
	private EditText campoDireccion;
	private EditText campoTelefono;
	private EditText campoCif;
	private EditText campoEmail;
	private AdView adView;
	ClienteDAO oCliDAO;
	Obj_Cliente oCliente;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edicionclientes);

		Bundle extras = this.getIntent().getExtras();
		oCliDAO = new ClienteDAO(this);
		oCliente = oCliDAO.getById(extras.getLong("_id"));

		campoNombre 	= (EditText) findViewById (R.id.editNombre);
		campoDireccion	= (EditText) findViewById (R.id.editDireccion);
		campoTelefono	= (EditText) findViewById (R.id.editTelefono);
		campoEmail 		= (EditText) findViewById (R.id.editEmail);
		campoCif 		= (EditText) findViewById (R.id.editCif);
		campoTelefono.setText  (oCliente.getTelefono());
		campoDireccion.setText (oCliente.getDireccion());
		campoEmail.setText     (oCliente.getEmail());
		campoNombre.setText	   (oCliente.getNombre());
		campoCif.setText       (oCliente.getCif());

		Button btnBorrar = (Button) findViewById (R.id.btoEliminar);
		btnBorrar.setText(R.string.lbl_eliminar);
		btnBorrar.setOnClickListener (new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new AlertDialog.Builder(edicionClientes.this)
						.setMessage(R.string.pre_cliente_eli)
						.setCancelable(false)
						.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								oCliDAO.delete(oCliente);
								Toast.makeText(getApplicationContext(), R.string.t_cliente_elim, Toast.LENGTH_SHORT).show();
								// ListadoClientes reloads its list in onResume.
								finish();
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
						.create().show();
			}
		});

		Button btnAceptar = (Button) findViewById (R.id.btoAceptar);
		btnAceptar.setOnClickListener (new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A name is required. An empty name shows the same notice as Clientes and nothing
				// is saved.
				if ("".compareTo(campoNombre.getText().toString()) == 0)
				{
					AlertDialog butdialog = new AlertDialog.Builder(edicionClientes.this).create();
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
					oCliente.setNombre(campoNombre.getText().toString());
					oCliente.setDireccion(campoDireccion.getText().toString());
					oCliente.setEmail(campoEmail.getText().toString());
					oCliente.setTelefono(campoTelefono.getText().toString());
					oCliente.setCif(campoCif.getText().toString());
					oCliDAO.update(oCliente);
					Toast.makeText (getApplicationContext(), R.string.t_cliente_guard, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

		Obj_Configuracion conf = ConfiguracionDAO.getConfiguracion(this);
		// Without the edit permission the fields are read-only and neither save nor delete work.
		if (!conf.getAllowClienteEdit())
		{
			for (View vista : new View[]{campoNombre, campoDireccion, campoTelefono, campoEmail, campoCif, btnAceptar, btnBorrar})
				vista.setEnabled(false);
		}

		((Button)findViewById(R.id.btoCall)).setOnClickListener (new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String phone = campoTelefono.getText().toString();
				// As in Clientes: the dialer opens only for text that matches Patterns.PHONE, and
				// nothing happens on a device with no dialer.
				if (Patterns.PHONE.matcher(phone).matches())
				{
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phone));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {/*Nothing*/ }
				}
			}
		});

		((Button)findViewById(R.id.btoMap)).setOnClickListener (new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String strDireccion = campoDireccion.getText().toString();
				// As in Clientes: a geo: search for the address; an empty address, or a device
				// without the maps app, does nothing.
				if (strDireccion.length() > 0)
				{
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+ Uri.encode(strDireccion)));
					mapIntent.setPackage("com.google.android.apps.maps");
					try {
						startActivity(mapIntent);
					} catch (ActivityNotFoundException e) {/*Nothing*/ }
				}
			}
		});

		// adView is assigned only when FreeAds is false; onDestroy checks the same flag.
		if (!AlbaranesActivity.FreeAds) {
			adView = (AdView) this.findViewById(R.id.adView2);
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	protected void onDestroy() {
		if (!AlbaranesActivity.FreeAds) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
