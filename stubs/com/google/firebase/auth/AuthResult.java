// Stand-in for a Firebase sign-in result (com.google.firebase.auth.AuthResult): only used as a type.
package com.google.firebase.auth;

public interface AuthResult {
}
