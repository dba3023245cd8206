// Stand-in for a signed-in Google account (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// id, e-mail and name; no photo and no id token.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

	private final String id;
	private final String email;
	private final String displayName;

	public GoogleSignInAccount(String id, String email, String displayName) {
		this.id = id;
		this.email = email;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getPhotoUrl() {
		return null;
	}

	public String getIdToken() {
		return null;
	}
}
