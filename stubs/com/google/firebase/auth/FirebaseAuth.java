// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): no Firebase project,
// nobody is ever signed in and signInWithCredential fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

	private static final FirebaseAuth instancia = new FirebaseAuth();

	public interface AuthStateListener {
		void onAuthStateChanged(FirebaseAuth auth);
	}

	private FirebaseAuth() {
	}

	public static FirebaseAuth getInstance() {
		return instancia;
	}

	public FirebaseUser getCurrentUser() {
		return null;
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		return Tasks.forException(new Exception("Firebase no disponible: no se ha iniciado sesión"));
	}
}
