/*
 * Hosts two tabs, the client list and the new-client form, opening on the tab named by the "tab"
 * extra. The home button behaves like back.
 */
package com.dorsatix.albaranesplus;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

public class TabsClientes extends TabActivity {	
    
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
	        // The launching intent must carry extras; "tab" should be 0 (list) or 1 (new client).
	        int numerotab = getIntent().getExtras().getInt("tab");
	        Resources res = getResources();
		 	TabHost tabHost = getTabHost();  // The activity TabHost
		    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		    Intent intent;  // Reusable Intent for each tab 

		    //************TAB 1 *****************
			intent = new Intent().setClass(this, ListadoClientes.class);
		    spec = tabHost.newTabSpec("tab1").setIndicator(this.getString(R.string.list_clientes))
		                      .setContent(intent);
		    spec.setIndicator(this.getString(R.string.list_clientes),
		    		res.getDrawable(R.drawable.ic_tab_ic_tab_cli));
		    tabHost.addTab(spec);
	    	    
		    //************TAB 2 *****************
				intent = new Intent().setClass(this, Clientes.class);
			    spec = tabHost.newTabSpec("tab2").setIndicator(this.getString(R.string.new_cliente))
			                  .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			    spec.setIndicator(this.getString(R.string.new_cliente),
			    		res.getDrawable(R.drawable.ic_tab_ic_tab_cli_add));

		    tabHost.addTab(spec);
		    // Called after both tabs are added so either index can be selected.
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
