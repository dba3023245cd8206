package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

/**
 * Zona de extras: compra de los productos que conoce el lanzador (premium, sin publicidad y la
 * suscripcion premium). Una compra hecha guarda su preferencia (PREMIUM_SP, FREE_PUBLI_SP o
 * SUBSCRIBED_SP) como la guarda AlbaranesActivity; si no se hace, solo se informa.
 */
public class FrmBilling extends Activity {

	static final int RC_REQUEST = 10001;

	IabHelper mHelper;
	private TextView txtEstado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_billing);
		txtEstado = (TextView) findViewById(R.id.txtEstadoCompra);

		mHelper = new IabHelper(this, getPackageName().equals("com.dorsatix.albaranes")
				? "YOUR_BASE64_PUBLIC_KEY" : "YOUR_BASE64_PUBLIC_KEY_PLUS");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess())
					txtEstado.setText(getString(R.string.billing_no_disponible, result.getMessage()));
			}
		});

		comprarAlPulsar(R.id.btnPremium, AlbaranesActivity.SKU_PREMIUM);
		comprarAlPulsar(R.id.btnSinPublicidad, AlbaranesActivity.SKU_FREE_PUBLI);
		comprarAlPulsar(R.id.btnSuscripcion, AlbaranesActivity.SKU_SUSCRIPCION_PREMIUM);
	}

	private void comprarAlPulsar(int idBoton, final String sku) {
		findViewById(idBoton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtEstado.setText("");
				mHelper.launchPurchaseFlow(FrmBilling.this, sku, RC_REQUEST, mPurchaseFinishedListener, "");
			}
		});
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				txtEstado.setText(getString(R.string.billing_compra_fallida, result.getMessage()));
				return;
			}
			String flag = purchase.getSku().equals(AlbaranesActivity.SKU_PREMIUM) ? "PREMIUM_SP"
					: purchase.getSku().equals(AlbaranesActivity.SKU_FREE_PUBLI) ? "FREE_PUBLI_SP" : "SUBSCRIBED_SP";
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs.edit().putInt(flag, 1).commit();
			// Igual que en AlbaranesActivity: sin publicidad o suscrito quita los anuncios
			if (!flag.equals("PREMIUM_SP"))
				AlbaranesActivity.FreeAds = true;
			txtEstado.setText(R.string.billing_compra_ok);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		mHelper.dispose();
		super.onDestroy();
	}
}
