/*
 * Hosts three tabs for delivery notes. Two tabs run ListadoAlbaranes, and the "firmado" extra
 * tells each one whether to list signed (1) or unsigned (0) notes; the third tab runs
 * NuevoAlbaran. A caller may pick the opening tab with an int "tab" extra, and without extras the
 * first tab opens. The options menu opens billing, settings or help, and the home arrow acts as
 * Back.
 */
package com.dorsatix.albaranesplus;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.dorsatix.util.UtilFunciones;

/**
 * Pestaña de albaranes.
 * Pestañas:
 * 	- albaranes firmados.
 * 	- albaranes pendientes de firmar.
 * 	- añadir albarán.
 * 
 *
 */
@SuppressWarnings("deprecation")
public class TabsAlbaran extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		int tab = 0;
		// getInt returns 0 when extras exist but hold no "tab" key, so the first tab, signed
		// notes, is shown.
		if (getIntent().getExtras() != null)
		 tab = getIntent().getExtras().getInt("tab");
		// create the TabSpec for each tab
		// give the TabSpec a unique "tag" and label for the tab
		// create an Intent to launch an Activity for the tab
		// add the TabSpec to the TabHost to display it

		//Intent para pestaña 1/2
		Intent itntListFirmados = new Intent(this, ListadoAlbaranes.class);
		Intent itntListSinFirmar = new Intent(this, ListadoAlbaranes.class);
		
		Bundle b1 = new Bundle();
		b1.putInt("firmado", 0);//0 = Sin firmar
		Bundle b2 = new Bundle();
		b2.putInt("firmado", 1); // 1 = Firmado
		
		// Bundle b2 (1) goes to the first tab's intent and b1 (0) to the second's, so tab1 lists
		// signed notes and tab2 unsigned ones.
		itntListSinFirmar.putExtras(b1);
		itntListFirmados.putExtras(b2);
		
				
		TabHost tabHost = getTabHost();
		
		// The second setIndicator call, with label and icon, replaces the label-only one before
		// it.
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(getString(R.string.list_albaranes))
				.setContent(itntListFirmados.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.setIndicator(getString(R.string.list_albaranes),getResources().getDrawable(R.drawable.ic_tab_ic_tab_albaranes_firmados)));

		
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(getString(R.string.list_albaranes_sinf))
				.setContent(itntListSinFirmar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.setIndicator(getString(R.string.list_albaranes_sinf),getResources().getDrawable(R.drawable.ic_tab_ic_tab_albaranes_lapiz)));
		
		//pestaña 3/3 - insertar albaran		
		tabHost.addTab(tabHost.newTabSpec("tab3")
				.setIndicator(getString(R.string.new_albaran))
				.setContent(new Intent(this, NuevoAlbaran.class))
				.setIndicator(getString(R.string.new_albaran),getResources().getDrawable(R.drawable.ic_tab_ic_tab_albaranes_anyadir)));
		
		
		// Indices follow the order the tabs were added: 0 for signed, 1 for unsigned, 2 for a new
		// note.
		tabHost.setCurrentTab(tab);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_opciones, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int pos = item.getItemId();
		Intent intent = null;
		switch (pos) {
			case R.id.action_extras:
				intent = new Intent(this, FrmBilling.class);
				break;
			case R.id.action_ajustes:
				intent = new Intent(this, ActivitySettings.class);
				break;
            case android.R.id.home:
                this.onBackPressed();
                return true;
			case R.id.action_help:
				// Help runs into the default branch, which only breaks, so the returned intent is
				// started below.
				intent = UtilFunciones.OpenUrlAyuda();
			default:
				break;
		}
		
		if (intent != null) {
			startActivity(intent);
			return true;
		}
		
		// Ids with no case leave intent null and fall back to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
