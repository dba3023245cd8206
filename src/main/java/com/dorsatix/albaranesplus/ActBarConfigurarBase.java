package com.dorsatix.albaranesplus;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Pantalla de ajustes con barra de accion (la flecha vuelve atras) que muestra un solo fragmento.
 */
public abstract class ActBarConfigurarBase extends FragmentActivity {

	/**
	 * Fragmento de la pantalla; null si la pantalla pone su propio layout.
	 */
	protected abstract Fragment crearFragmento();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Fragment frg = crearFragmento();
		if (frg != null && savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, frg).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
