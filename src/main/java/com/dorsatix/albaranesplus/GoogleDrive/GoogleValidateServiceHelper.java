/*
 * Sets up Google sign-in with the Drive app-data and per-file scopes, and revokes that access
 * again. The constructor stores the Context in a static field that the static methods read, so an
 * instance must be created before InicializaAuthGoogle is called. That method publishes the built
 * client in a public static field and, when an account is already signed in, also creates the
 * shared DriveServiceHelper.
 */
package com.dorsatix.albaranesplus.GoogleDrive;

import android.content.Context;

import com.dorsatix.albaranesplus.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

public class GoogleValidateServiceHelper {
    private FirebaseAuth mAuth;

    /**
     * Static, so each new instance replaces the one Context that every static method uses.
     */
    private static Context _context = null;
    private static String default_web_client_id = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    private FirebaseAuth.AuthStateListener firebaseAuthListener;


    private static final int RC_SIGN_IN = 9001;
  private static final String TAG = "GoogleActivity";



    /**
     * Assigned by InicializaAuthGoogle and null until that method runs.
     */
    public static GoogleSignInClient mGoogleSignInClient;
   static boolean is_sesion_closed = false;

    //Constructor
    public GoogleValidateServiceHelper(Context context) {

        this._context = context;


    }

    public static GoogleSignInClient InicializaAuthGoogle()    {
      Scope s1=new Scope( "https://www.googleapis.com/auth/drive.appdata" );
      Scope s2=new Scope( "https://www.googleapis.com/auth/drive.file" );;
        // Builds on the default sign-in by asking for an ID token for the web client id, the email
        // and both Drive scopes.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(default_web_client_id)
                .requestEmail()
                .requestScopes( s1, s2)
                .build();

        mGoogleSignInClient=     GoogleSignIn.getClient(_context, gso);
        // An account signed in on an earlier run needs the Drive helper too, not only a fresh sign-in.
        GoogleSignInAccount cuenta = GoogleSignIn.getLastSignedInAccount(_context);
        if (cuenta != null) DriveServiceHelper.mDriveHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(_context, cuenta, _context.getString(R.string.app_name2)));
        return mGoogleSignInClient;
    }

   public static boolean  CerrarSesionGoogle(GoogleSignInClient mGoogleSignInClient ) {
        is_sesion_closed = false;
        // Revocation runs asynchronously and the callback reads the status without storing it, so
        // the method returns true as soon as the request is issued.
        Auth.GoogleSignInApi.revokeAccess(
                mGoogleSignInClient.asGoogleApiClient()).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                status.isSuccess();
            }
        });

        is_sesion_closed = true;

return is_sesion_closed;
   }


    /**
     * Checks for an account cached from an earlier sign-in, which needs _context set by the
     * constructor.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(_context) != null;
    }





}
