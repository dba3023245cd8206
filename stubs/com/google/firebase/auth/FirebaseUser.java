// Stand-in for a Firebase user (com.google.firebase.auth.FirebaseUser); the Firebase stand-in never has one.
package com.google.firebase.auth;

import android.net.Uri;

public abstract class FirebaseUser {

	public abstract String getDisplayName();

	public abstract String getEmail();

	public abstract Uri getPhotoUrl();
}
