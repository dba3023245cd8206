// Stand-in for Google sign-in client (com.google.android.gms.auth.api.signin.GoogleSignInClient).
// getSignInIntent() names Google's sign-in screen by an action no app here answers; the result Intent
// may carry the account as extras EXTRA_ID, EXTRA_EMAIL, EXTRA_DISPLAY_NAME.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInClient {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_EMAIL = "email";
	public static final String EXTRA_DISPLAY_NAME = "displayName";

	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}

	public GoogleApiClient asGoogleApiClient() {
		return new GoogleApiClient() {
			@Override
			public Context getContext() {
				return context;
			}
		};
	}
}
