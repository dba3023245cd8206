package com.dorsatix.albaranesplus;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dorsatix.albaranesplus.sincronizador.Sincronizador;

/**
 * Cuenta de sincronizacion. La barra de accion sincroniza (el icono muestra el estado de la
 * ultima sincronizacion) y prueba la conexion con las credenciales guardadas.
 */
public class ActBarConfigurarSincronizacion extends ActBarConfigurarBase implements Sincronizador.OnSyncDoneListener {

	@Override
	protected Fragment crearFragmento() {
		return new TabsConf_EdicionSincronizacion();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sincronizacion, menu);
		menu.findItem(R.id.action_sincronizar).setIcon(
				Sincronizador.getDrawableForSyncStatus(this, Sincronizador.readCurrentSyncStatus(this)));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Sincronizador sincronizador = new Sincronizador();
		if (item.getItemId() == R.id.action_sincronizar) {
			sincronizador.sincronizar(this);
			sincronizador.setOnSyncDoneListener(this);
		} else if (item.getItemId() == R.id.action_test_conexion) {
			sincronizador.testConexion(this);
		} else {
			return super.onOptionsItemSelected(item);
		}
		sincronizador.execute();
		return true;
	}

	// Vuelve a crear el menu para que el icono muestre el nuevo estado.
	@Override
	public void onSyncDone(Sincronizador sync) {
		invalidateOptionsMenu();
	}
}
