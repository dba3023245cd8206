/*
 * Hosts two tabs, the action list and the new-action screen, opening on the tab given by the "tab"
 * extra. The new-action screen gets "vaactu" = 0 and CLEAR_TOP. The home button behaves like back.
 */
package com.dorsatix.albaranesplus;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

public class TabsActuaciones extends TabActivity {

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Unlike TabsAlbaran there is no null check, so the launching intent must carry extras;
		// "tab" should be 0 or 1.
		int numerotab = getIntent().getExtras().getInt("tab");

		Resources res = getResources();
	 	TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;

	    
	    // Create an Intent to launch an Activity for the tab
	    intent = new Intent().setClass(this, ListadoActuaciones.class);

	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("tab1").setIndicator(this.getString(R.string.list_actuaciones))
	                  .setContent(intent);
	    // Re-sets the indicator with an icon, replacing the text-only indicator set when the spec
	    // was created.
	    spec.setIndicator(this.getString(R.string.list_actuaciones),
	    		res.getDrawable(R.drawable.ic_tab_tab_list_actu));
	    tabHost.addTab(spec);
	    
	    Intent accionActuacion = new Intent(this,Actuaciones.class);
		Bundle bundle = new Bundle();
		bundle.putInt("vaactu", 0);
		accionActuacion.putExtras(bundle);
		
		spec = tabHost.newTabSpec("tab2").setIndicator(this.getString(R.string.new_actuacion))
                .setContent(accionActuacion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  spec.setIndicator(this.getString(R.string.new_actuacion),
  		res.getDrawable(R.drawable.ic_tab_tab_list_actu_add));
  tabHost.addTab(spec);
	    
	    // Applied after both tabs exist, so index 1 is valid here.
	    tabHost.setCurrentTab(numerotab);
	    
	    
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        default:
        	 return super.onOptionsItemSelected(item);
        }
    }
	
}
