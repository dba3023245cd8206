// Stand-in for a Firebase credential (com.google.firebase.auth.AuthCredential): holds the Google tokens.
package com.google.firebase.auth;

public class AuthCredential {

	private final String idToken;
	private final String accessToken;

	AuthCredential(String idToken, String accessToken) {
		this.idToken = idToken;
		this.accessToken = accessToken;
	}
}
