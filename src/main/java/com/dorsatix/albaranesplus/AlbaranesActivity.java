/*
 * Main menu of the app. onCreate initialises the database and Google validation helpers, tells the
 * free build from the paid one by package name, and starts in-app billing setup, which then
 * queries owned items asynchronously. Each menu button opens a tabbed screen, passing the tab to
 * open in a "tab" extra. The static flags gratuita and FreeAds are shared with other screens;
 * FreeAds decides whether a banner ad is built here and destroyed in onDestroy, and the inventory
 * listener may later set it to true.
 */
package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.dorsatix.albaranesplus.GoogleDrive.GoogleValidateServiceHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AlbaranesActivity extends Activity
{
	/**
	 * True only when running under the com.dorsatix.albaranes package.
	 */
	public static boolean gratuita = false;
	/**
	 * Static, so a value set by the inventory listener holds for screens created later in the same
	 * process.
	 */
	public static boolean FreeAds = false;
	
	private AdView adView;
    // Debug tag, for logging
    static final String TAG = "Billing Albaranes";
    
    // Does the user have the premium upgrade?
    boolean mIsPremium = false;
    /**
     * Purchase states filled by the inventory listener, either from the store query or from the
     * stored fallback.
     */
    boolean mIsFreePubli = false;
	boolean mSubscribedToPremium = false;

    // SKUs for our products
    static final String SKU_PREMIUM = "premium";
    /**
     * Product ids looked up in the inventory; each maps to one of the three flags above.
     */
    static final String SKU_FREE_PUBLI = "sin_publicidad";
    static final String SKU_SUSCRIPCION_PREMIUM="suscripcion_premium";

    
    // The helper object
    IabHelper mHelper;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        
        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
        String base64EncodedPublicKey_Plus = "YOUR_BASE64_PUBLIC_KEY_PLUS";
        AlbaranesSQLiteHelper.inicializar(this);
        new GoogleValidateServiceHelper(this);
        GoogleValidateServiceHelper.InicializaAuthGoogle();

        // The free package gets gratuita=true and the first key; any other package name counts as
        // the paid build, gets the second key and FreeAds=true before the ad check at the end of
        // onCreate.
        if(getPackageName().equals("com.dorsatix.albaranes"))
        {
        	gratuita = true;
        	mHelper = new IabHelper(this, base64EncodedPublicKey);
        }
        else
        {
        	mHelper = new IabHelper(this, base64EncodedPublicKey_Plus);
        	FreeAds = true;
        }
        
        mHelper.enableDebugLogging(false);


                
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
               // On failed setup nothing further runs, so the inventory listener never fires and
               // FreeAds keeps the value set above.
               if (!result.isSuccess()) {
                       // Oh noes, there was a problem.
                       return;
               }

               // Have we been disposed of in the meantime? If so, quit.
               if (mHelper == null) return;

               // IAB is fully set up. Now, let's get an inventory of stuff we own.
               Log.d(TAG, "Setup successful. Querying inventory.");
               // Results arrive in mGotInventoryListener.
               mHelper.queryInventoryAsync(mGotInventoryListener);
            }
         });

        
        
        //PRINCIPAL - Empresa
        Button btEmpresa = (Button) findViewById(R.id.btoEmpresa);
        btEmpresa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)  {
				Intent accionEmpresa = new Intent(AlbaranesActivity.this, ActivitySettings.class);
		        startActivity(accionEmpresa);
            }
        });        
        

        
        //PRINCIPAL - Clientes
        Button btClientes = (Button) findViewById(R.id.btoClientes);
        btClientes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)  {
				Intent accionCliente = new Intent(AlbaranesActivity.this, TabsClientes.class);
				Bundle b = new Bundle();
				// Tab 0 of TabsClientes; the new-client button below opens tab 1 of the same
				// screen.
				b.putInt("tab", 0);
				accionCliente.putExtras(b);
		        startActivity(accionCliente);
            }
        });
        

        
        //PRINCIPAL - Actuaciones
        Button btoActuacion = (Button) findViewById(R.id.btoActuaciones);
        btoActuacion.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)  {
				Intent accionActuacion = new Intent(AlbaranesActivity.this, TabsActuaciones.class);
				Bundle b = new Bundle();
				b.putInt("tab", 0);
				accionActuacion.putExtras(b);
		        startActivity(accionActuacion);
            }
        });
        
        
        //PRINCIPAL - Albaranes
        Button btAlbaran = (Button) findViewById(R.id.btoAlbaran);
        btAlbaran.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)  {
				Intent accionAlbaran = new Intent(AlbaranesActivity.this, TabsAlbaran.class);
		        startActivity(accionAlbaran);
            }
        });      

        
        //PRINCIPAL - NUEVO ALBARAN
        Button btNewAlbaran = (Button) findViewById(R.id.btoNewAlbaran);
        btNewAlbaran.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)  {
				Intent accionNew = new Intent(AlbaranesActivity.this, TabsAlbaran.class);
				Bundle b = new Bundle();
				// Tab 2 of TabsAlbaran, while the plain Albaran button passes no tab extra at all.
				b.putInt("tab", 2);
				accionNew.putExtras(b);
		        startActivity(accionNew);
            }
        });

        
        
        //PRINCIPAL - NUEVO CLIENTE
        Button btNewCliente = (Button) findViewById(R.id.btoNewCliente);
        btNewCliente.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)  {
				Intent accionnewCliente = new Intent(AlbaranesActivity.this, TabsClientes.class);
				Bundle b = new Bundle();
				b.putInt("tab", 1);
				accionnewCliente.putExtras(b);
				startActivity(accionnewCliente);
            }
        });

        
        //PRINCIPAL - NUEVO ALTA ACTUACION
        Button btNewActuacion = (Button) findViewById(R.id.btonewactuacion);
        btNewActuacion.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)  {
				Intent accionnewActuacion = new Intent(AlbaranesActivity.this, TabsActuaciones.class);
				Bundle b = new Bundle();
				b.putInt("tab", 1);
				accionnewActuacion.putExtras(b);
				startActivity(accionnewActuacion);
            }
        });
        
        // Checked while building the view, before the asynchronous inventory result has come back,
        // so a FreeAds change made by the listener only affects screens created afterwards.
        if(!FreeAds)
        {
            //Layout for adds
            this.adView = new AdView(this);
            LinearLayout Layoutad = (LinearLayout)findViewById(R.id.layoutAdds);
            Layoutad.addView(this.adView);
            this.adView.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Returns true for any purchase, so each flag rests only on the purchase being present in the
     * inventory.
     */
    boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}

	
    @Override
    protected void onDestroy() {
    	// Mirrors the creation check; adView is null when FreeAds was true in onCreate.
    	if(!FreeAds){
    		adView.destroy();
    	}
        super.onDestroy();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // mHelper null means the activity dropped the helper before the query finished.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
				// Fall back to the last stored purchase state
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
				// Keys never stored read as 0, so a first run with a failed query counts as
				// nothing purchased; this branch only sets flags to true, never back to false.
				int premium_sp = prefs.getInt("PREMIUM_SP", 0);
				int free_publi_sp = prefs.getInt("FREE_PUBLI_SP", 0);
				int subscribed_sp = prefs.getInt("SUBSCRIBED_SP", 0);
				
				if (free_publi_sp == 1)
					mIsFreePubli = true;
				if (premium_sp == 1)
					mIsPremium = true;
				if (subscribed_sp == 1)
					mSubscribedToPremium = true;
			} else {
            
	            Log.d(TAG, "Query inventory was successful.");
	
	            // Do we have the premium upgrade?
	            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
	            Purchase free_publiPurchase = inventory.getPurchase(SKU_FREE_PUBLI);
	            Purchase suscripAnual = inventory.getPurchase(SKU_SUSCRIPCION_PREMIUM);
	
	            
	            // A flag is true only when its purchase is in the inventory and passes
	            // verifyDeveloperPayload.
	            mIsFreePubli = (free_publiPurchase != null && verifyDeveloperPayload(free_publiPurchase));
	            Log.d(TAG, "User is " + (mIsFreePubli ? "FREE PUBLI" : "NOT FREE PUBLI"));
	            
	            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
	            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
	            mSubscribedToPremium = (suscripAnual != null && verifyDeveloperPayload(suscripAnual));
	            Log.d(TAG, "User " + (mSubscribedToPremium ? "HAS" : "DOES NOT HAVE") + " subscription.");
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Stored as 1 or 0 so a later failed query can fall back to this state.
				editor.putInt("PREMIUM_SP", mIsPremium ? 1 : 0);
				editor.putInt("FREE_PUBLI_SP", mIsFreePubli ? 1 : 0);
				editor.putInt("SUBSCRIBED_SP", mSubscribedToPremium ? 1 : 0);
				editor.commit();
			}
			// Ads go off for anyone owning the no-ads item or the subscription, and for the paid
			// build; mIsPremium alone has no effect, and FreeAds is never set back to false here.
			if((mIsFreePubli | mSubscribedToPremium | !gratuita)){
    			FreeAds = true;
    		}

            
            
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    
    /**
     * Logs the message and shows it in a dialog titled with the alert string.
     */
    void complain(String message) {
       Log.e(TAG, "**** Albaranes Error: " + message);
       alert(getString(R.string.alerta), message);
    }

    void alert(String title, String message) {
       AlertDialog.Builder bld = new AlertDialog.Builder(this);
       bld.setMessage(message);
       bld.setTitle(title);
       // A null listener means the button only dismisses the dialog.
       bld.setNeutralButton(getString(R.string.ok), null);
       Log.d(TAG, "Showing alert dialog: " + message);
       bld.create().show();
    }
}
