// Stand-in for Google sign-in API (com.google.android.gms.auth.api.signin.GoogleSignInApi, reached as
// Auth.GoogleSignInApi): reads the account from a sign-in result Intent and stores it; revokeAccess forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null || (!data.hasExtra(GoogleSignInClient.EXTRA_ID) && !data.hasExtra(GoogleSignInClient.EXTRA_EMAIL))) {
			return new GoogleSignInResult(null);
		}
		GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(GoogleSignInClient.EXTRA_ID),
				data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL), data.getStringExtra(GoogleSignInClient.EXTRA_DISPLAY_NAME));
		GoogleSignIn.guardarCuenta(account);
		return new GoogleSignInResult(account);
	}

	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		// Clears the stored account at once and always reports success, whereas the real call asks
		// Google to revoke the app's access.
		GoogleSignIn.borrarCuenta(client.getContext());
		return new PendingResult<Status>() {
			@Override
			public void setResultCallback(final ResultCallback<? super Status> callback) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.onResult(Status.RESULT_SUCCESS);
					}
				});
			}
		};
	}
}
