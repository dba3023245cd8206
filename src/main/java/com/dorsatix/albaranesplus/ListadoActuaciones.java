package com.dorsatix.albaranesplus;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.controls.AdapterActuacion;

/**
 * Lists the active actuaciones with a live text filter, as ListadoClientes does for clients.
 * There is no edit screen for an actuacion, so taps do nothing; "new" opens Actuaciones.
 */
public class ListadoActuaciones extends ListActivity {

	AdapterActuacion adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_filtered);
		if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
		SearchView sv = (SearchView)findViewById(R.id.searchView1);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				if(adapter != null) {
					adapter.getFilter().filter(newText);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume, so a new actuacion shows up; the search text is applied again.
		super.onResume();
		adapter = new AdapterActuacion(this, R.layout.estilo_listado_actuaciones,
				new ActuacionDAO(this).listAllActiveActuacion());
		adapter.applyEmptyText((TextView) getListView().getEmptyView());
		setListAdapter(adapter);
		String query = ((SearchView)findViewById(R.id.searchView1)).getQuery().toString();
		if( query.length() > 0 ) {
			adapter.getFilter().filter(query);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list_cliente, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_new:
				startActivity(new Intent(this, Actuaciones.class));
				return true;
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
