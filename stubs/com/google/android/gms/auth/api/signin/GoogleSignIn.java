// Stand-in for Google sign-in entry point (com.google.android.gms.auth.api.signin.GoogleSignIn): no Google account
// service. There is no account until a sign-in result brings one; the account is kept in the app's
// SharedPreferences ("google_signin_standin") until access is revoked.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {

	private static final String PREFS = "google_signin_standin";

	// Context of the last getClient/getLastSignedInAccount call: where a sign-in result is stored.
	private static Context contexto;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		contexto = context.getApplicationContext();
		return new GoogleSignInClient(contexto);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		contexto = context.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.getBoolean("conectado", false)) return null;
		return new GoogleSignInAccount(prefs.getString("id", null), prefs.getString("email", null),
				prefs.getString("displayName", null));
	}

	static void guardarCuenta(GoogleSignInAccount account) {
		if (contexto == null) return;
		contexto.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("conectado", true)
				.putString("id", account.getId())
				.putString("email", account.getEmail())
				.putString("displayName", account.getDisplayName())
				.commit();
	}

	static void borrarCuenta(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
