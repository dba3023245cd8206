// Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceId): no Firebase service;
// the token is a random id made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instancia = new FirebaseInstanceId();
	private static final String token = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return instancia;
	}

	public String getToken() {
		return token;
	}
}
