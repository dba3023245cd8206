// Stand-in for Google sign-in options (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
// the builder accepts the requests and the stand-in ignores them.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}

	public static final class Builder {

		public Builder(GoogleSignInOptions options) {
		}

		public Builder requestIdToken(String serverClientId) {
			return this;
		}

		public Builder requestEmail() {
			return this;
		}

		public Builder requestScopes(Scope scope, Scope... scopes) {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
