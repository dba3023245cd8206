// Stand-in for Firebase's Google provider (com.google.firebase.auth.GoogleAuthProvider): wraps the tokens.
package com.google.firebase.auth;

public class GoogleAuthProvider {

	public static AuthCredential getCredential(String idToken, String accessToken) {
		return new AuthCredential(idToken, accessToken);
	}
}
