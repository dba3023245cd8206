/*
 * Hosts three tabs in this order: the signed note list, the unsigned note list and the new-note
 * screen. The first two both run ListadoAlbaranes, told apart by the "firmado" extra. The starting
 * tab comes from the "tab" extra, falling back to 0 when the intent has no extras. The action
 * bar's home button behaves like back.
 */
package com.dorsatix.albaranes;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

public class TabsAlbaran extends TabActivity {

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
			
			int numeroTab = 0;
			Bundle b = getIntent().getExtras();
			// An intent without extras, such as the one sent after deleting a note, gives tab 0.
			if (b != null)
			numeroTab = getIntent().getExtras().getInt("tab");

			Resources res = getResources();
		 	TabHost tabHost = getTabHost();  // The activity TabHost
		 	TabHost.TabSpec spec1;
		 	TabHost.TabSpec spec2;
		 	Intent intent2;  // albaranes firmados
		    Intent intent1;  // albaranes sin firmar

		    // Create the Intents to launch the list Activity for each tab
		    intent1 = new Intent(this,ListadoAlbaranes.class);
		    intent2 = new Intent(this,ListadoAlbaranes.class);
		    
			Bundle bsinfirmar = new Bundle();
			bsinfirmar.putInt("firmado", 0);
			Bundle bfirmados = new Bundle();
			bfirmados.putInt("firmado", 1);
			intent1.putExtras(bsinfirmar);
			intent2.putExtras(bfirmados);
		    
		    
		    // Tab 0 uses intent2 (firmado 1, the signed list), so tab index 1 is the unsigned list
		    // and tab 2 is the new-note screen.
		    spec1 = tabHost.newTabSpec("tab1").setIndicator(this.getString(R.string.list_albaranes))
                    .setContent(intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			// Sets the indicator again with an icon, replacing the text-only one set just above.
			spec1.setIndicator(this.getString(R.string.list_albaranes),
		    		res.getDrawable(R.drawable.ic_tab_ic_tab_albaranes_firmados));
			tabHost.addTab(spec1);
		        
		    spec2 = tabHost.newTabSpec("tab2").setIndicator(this.getString(R.string.list_albaranes_sinf))
		                      .setContent(intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		    spec2.setIndicator(this.getString(R.string.list_albaranes_sinf),
		    		res.getDrawable(R.drawable.ic_tab_ic_tab_albaranes_lapiz));
		    tabHost.addTab(spec2);
 	
		    
		    Intent intent3 = new Intent().setClass(this, NuevoAlbaran.class);
		    TabHost.TabSpec spec3 = tabHost.newTabSpec("tab3").setIndicator(this.getString(R.string.new_albaran))

		                  .setContent(intent3);

		    spec3.setIndicator(	this.getString(R.string.new_albaran),
		    res.getDrawable(R.drawable.ic_tab_ic_tab_albaranes_anyadir));
		    
		    tabHost.addTab(spec3);
		    // "tab" must be 0, 1 or 2 to match the three tabs added.
		    tabHost.setCurrentTab(numeroTab);

		}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // The home button runs the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        default:
        	 return super.onOptionsItemSelected(item);
        }
    }
	
} // TabActivity
