/*
 * Lists all clients in a ListActivity through AdapterCliente, with a SearchView that filters the
 * adapter as the user types. Each time the screen resumes, onResume reloads vClientes from
 * ClienteDAO, builds a new adapter and reapplies any search text still in the box. Tapping a
 * client opens edicionClientes with its name and id, unless the configuration forbids viewing
 * clients.
 */
package com.dorsatix.albaranesplus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.controls.AdapterCliente;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;

import java.util.ArrayList;

public class ListadoClientes extends ListActivity {
	private static final String TAG = "ListadoClientes";
	private boolean onTestFiltro = true;

	ArrayList<Obj_Cliente> vClientes;
	AdapterCliente adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(onTestFiltro) {
			setContentView(R.layout.listview_filtered);
		} else {
			setContentView(R.layout.listview_default);
		}
		if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
		Log.w(TAG, "onCreate");
		if(onTestFiltro) {
			SearchView sv = (SearchView)findViewById(R.id.searchView1);
			sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.w(TAG, "onQueryTextSubmit");
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				Log.w(TAG, "onQueryTextChange");
				if(adapter != null) {
					// Filtering runs on the current adapter. Before the first onResume builds one,
					// the text only stays in the box and onResume applies it later.
					adapter.getFilter().filter(newText);
				}
				return false;
			}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "onResume: begin");
		// Because the list reloads here, clients added or edited in the screens this one opens
		// appear on return.
		obtenClientes(this);
		mostrarClientes();
		// The new adapter starts unfiltered, so any query still in the SearchView is applied
		// again.
		if(onTestFiltro == true && adapter != null) {
			SearchView sv = (SearchView)findViewById(R.id.searchView1);
			String query = sv.getQuery().toString();
			if( query.length() > 0 ) {
				adapter.getFilter().filter(query);
			}
		}

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int myItemInt, long id) {
		Log.w(TAG, "onListItemClick");

		Obj_Configuracion oconf = ConfiguracionDAO.getConfiguracion(this);
		// When the configuration does not allow viewing clients, only an information dialog
		// appears, and its OK button just closes it.
		if( oconf.getAllowClienteView() == false ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       	builder.setTitle(R.string.atencion)
		       	.setMessage(getString(R.string.info_no_allow_cliente_view))
				.setCancelable(false)
	       	    .setPositiveButton(getString(R.string.ok),
	       	    		new DialogInterface.OnClickListener() {
	       	        public void onClick(DialogInterface dialog, int which) {
	       	        }
	       	    });
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			if (!vClientes.isEmpty()) {
				super.onListItemClick(l, v, myItemInt, id);
				v.setBackgroundColor(Color.rgb(189, 191, 198));
				Intent intent = new Intent(this, edicionClientes.class);
				Bundle bundle = new Bundle();
				// Cogemos el nombre del cliente.
				Object nombre = l.getItemAtPosition(myItemInt);
				bundle.putString("NOMBRE", nombre.toString());
				// Usamos el Id del cliente.
				bundle.putLong("_id", vClientes.get(myItemInt).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}
	
	private void obtenClientes(Context context) {
		Log.w(TAG, "obtenClientes");
		try
		{
			ClienteDAO ocliDAO = new ClienteDAO(context);
			// If loading fails, vClientes keeps its previous value and a toast reports that there
			// are no clients.
			vClientes = ocliDAO.listAllCliente();

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.v("log_tag", ex.toString());
			Toast.makeText(getApplicationContext(), R.string.noclientes,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void mostrarClientes() {
		int layoutid = R.layout.estilo_listado_clientes;
		Log.w(TAG, "layout [mostrarClientes] : layout.estilo_listado_clientes");

		adapter = new AdapterCliente(this, layoutid, vClientes);

		// The list layout's empty view gets the adapter's empty-state text before the adapter is
		// attached.
		TextView tv = (TextView) getListView().getEmptyView();
		adapter.applyEmptyText(tv);
		setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu holding action_new is inflated only in filtered mode.
		if(onTestFiltro) {
			getMenuInflater().inflate(R.menu.menu_list_cliente, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.action_new:
				// Clientes opens without finishing this list, so onResume reloads the clients on
				// return.
				Intent intent = new Intent(this, Clientes.class);
				startActivity(intent);
				return true;
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item); 		}
	}

}
