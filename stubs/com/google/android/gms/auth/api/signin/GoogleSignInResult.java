// Stand-in for a Google sign-in result (com.google.android.gms.auth.api.signin.GoogleSignInResult):
// successful when it carries an account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

	private final GoogleSignInAccount account;

	public GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	public boolean isSuccess() {
		return account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
