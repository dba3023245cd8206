/*
 * Lets the user sign in with a Google account, shows that account's name, email and photo, and
 * stores Drive settings (the enable flags, a folder name and the folder's Drive id) in the app
 * configuration. onCreateView builds the sign-in client, loads one Obj_Configuracion into oConf,
 * wires the buttons and shows the account card at once if an earlier sign-in is found. Signing in
 * goes through startActivityForResult with RC_SIGN_IN; onActivityResult passes the result to
 * handleSignInResult, which creates DriveServiceHelper.mDriveHelper before updating the views.
 * Saving writes the folder name, asks Drive to create or find that folder, and stores the returned
 * id later from asynchronous callbacks. Each handler changes and re-saves the same oConf, and
 * Folder_Drive_id is static, so its value is shared across instances.
 */
package com.dorsatix.albaranesplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.GoogleDrive.DriveServiceHelper;
import com.dorsatix.albaranesplus.GoogleDrive.GoogleDriveFileHolder;
import com.dorsatix.albaranesplus.GoogleDrive.GoogleValidateServiceHelper;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.Drive;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.List;

public class TabsConf_Drive extends Fragment {

    private static final String TAG = "GoogleActivity";
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult to
     * pick out the sign-in reply.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;
    private ProgressBar progressBar;
    private TextView nameTextView;
    private TextView emailTextView;
    private ImageView photoImageView;
    private Button Guardar,Cerrar;
    private CardView cardViewDrive,cardViewDriveSignIn;
    private SignInButton SignIn;
    private EditText folderGoogleDrive;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener firebaseAuthListener;

    private Obj_Configuracion oConf=null;
    /**
     * Static, so an id found by an earlier save in the same process is still here on the next call
     * to Creo_Busco_FolerDrive.
     */
    public static String Folder_Drive_id="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        //Llamo al servicio para la validacion de cuenta de google
        new GoogleValidateServiceHelper(getActivity());
        // The helper object is built with the activity and then dropped; only the client returned
        // by the static call is kept for signIn and signOut.
        mGoogleSignInClient=GoogleValidateServiceHelper.InicializaAuthGoogle();

        View root=inflater.inflate(R.layout.drive, container, false);
        oConf=ConfiguracionDAO.getConfiguracion(this.getActivity().getApplicationContext());

        nameTextView = root.findViewById(R.id.status2);
        emailTextView = root.findViewById(R.id.status3);
        photoImageView = root.findViewById(R.id.photoImageView);
        folderGoogleDrive=root.findViewById(R.id.editFolderGoogleDrive);
        Guardar= root.findViewById(R.id.btoGuardarValidacion);
        Cerrar=root.findViewById(R.id.btoCerrarValidacion);
        cardViewDrive=root.findViewById(R.id.cardViewDrive);
        cardViewDriveSignIn=root.findViewById(R.id.cardViewDriveSignIn);

        // Views
        SignIn= root.findViewById(R.id.signInButton);
        // Only the sign-in button gets this listener, so the id check matches on every click.
        SignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int i = view.getId();
                if (i == R.id.signInButton) {
                    signIn();
                }
            }
        });
        // Views
        Button mSignOutButton = root.findViewById(R.id.signOutButton);
        // The cards and the save button switch back to the signed-out layout even when signOut
        // reports a failure.
        mSignOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                signOut();
                cardViewDrive.setVisibility(View.GONE);
                cardViewDriveSignIn.setVisibility(View.VISIBLE);
                Guardar.setVisibility(View.GONE);
                Log.w(TAG, "Google sign off by me");
            }
        });

        folderGoogleDrive.setText(oConf.getFolderGoogleDrive());

        // Saves the flags and folder name first, then starts the Drive folder lookup and closes
        // the activity without waiting for it; the folder id is stored afterwards by the lookup
        // callbacks.
        Guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                oConf.setActivarGoogleDrive(true);
                oConf.setGoogleDriveActivado(true);
                oConf.setFolderGoogleDrive(folderGoogleDrive.getText().toString());
                ConfiguracionDAO.saveConfiguracion(getActivity(),oConf);

                // The application context is passed because the activity is finished on the next
                // line, before the Drive callbacks run and save with that context.
                Creo_Busco_FolerDrive(getActivity().getApplicationContext(),folderGoogleDrive.getText().toString());

                getActivity().finish();
            }
        });

        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                Log.w(TAG, "Guardo folder y cierro pantalla");
            }
        });

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        // A stored account skips the sign-in flow and only fills the views; unlike the sign-in
        // path, it neither creates mDriveHelper nor saves the configuration.
        if(account!=null){
            updateUI2(account);
        }else{
            cardViewDrive.setVisibility(View.GONE);
            Guardar.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. The progress bar is shown and the
     * sign-in card hidden while the call runs, and both are restored in the completion listener
     * whether it succeeds or fails; only the toast differs.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        progressBar.setVisibility(View.VISIBLE);
        cardViewDriveSignIn.setVisibility(View.GONE);

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        progressBar.setVisibility(View.GONE);
                        cardViewDriveSignIn.setVisibility(View.VISIBLE);
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            Toast.makeText(getActivity(), R.string.okfirebase, Toast.LENGTH_SHORT).show();

                        } else {

                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(getActivity(), R.string.fallofirebase, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount account = result.getSignInAccount();
            // Builds the Drive client for this account with app_name2 as the application name and
            // keeps it in the static mDriveHelper, which Creo_Busco_FolerDrive needs before it can
            // run.
            Drive googleDriveService = DriveServiceHelper.getGoogleDriveService(getActivity(), account ,getString(R.string.app_name2));
            DriveServiceHelper.mDriveHelper=new DriveServiceHelper(googleDriveService);

            updateUI2(result);
        } else {
            Toast.makeText(getActivity(), R.string.fallogoodle, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Labels are reset and both Drive flags cleared only when CerrarSesionGoogle returns true; the
     * folder name and folder id stay in the configuration either way.
     */
    public void signOut() {

        if(GoogleValidateServiceHelper.CerrarSesionGoogle(mGoogleSignInClient)){
            nameTextView.setText("Nombre");
            emailTextView.setText("Email");
            photoImageView.setVisibility(View.GONE);

            Toast.makeText(getActivity(), R.string.cerrar_sesion_google, Toast.LENGTH_SHORT).show();
            oConf.setActivarGoogleDrive(false);
            oConf.setGoogleDriveActivado(false);
            ConfiguracionDAO.saveConfiguracion(getActivity(),oConf);

        }else{
            Toast.makeText(getActivity(), R.string.fallocerrargooglele, Toast.LENGTH_SHORT).show();
        }

        Log.w(TAG, "cerrar sesion");
    }

    /**
     * Used after a fresh sign-in: besides filling the views, it marks Drive as activated and saves
     * the configuration. Fields that are null leave the previous label text in place.
     */
    private void updateUI2(GoogleSignInResult result) {

        cardViewDrive.setVisibility(View.VISIBLE);
        Guardar.setVisibility(View.VISIBLE);
        cardViewDriveSignIn.setVisibility(View.GONE);

        GoogleSignInAccount account = result.getSignInAccount();
        if(account.getDisplayName()!=null){
            nameTextView.setText(account.getDisplayName());
        }
        if(account.getEmail()!=null){
            emailTextView.setText(account.getEmail());
        }
        if(account.getPhotoUrl()!=null){
            photoImageView.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(account.getPhotoUrl()).into(photoImageView);
        }

        oConf.setGoogleDriveActivado(true);
        ConfiguracionDAO.saveConfiguracion(getActivity(),oConf);

    }

    /**
     * Used for an account already signed in: it fills the same views but changes and saves no
     * configuration.
     */
    private void updateUI2(GoogleSignInAccount account) {

        cardViewDrive.setVisibility(View.VISIBLE);
        Guardar.setVisibility(View.VISIBLE);
        cardViewDriveSignIn.setVisibility(View.GONE);

        if(account.getDisplayName()!=null){
            nameTextView.setText(account.getDisplayName());
        }
        if(account.getEmail()!=null){
            emailTextView.setText(account.getEmail());
        }
        if(account.getPhotoUrl()!=null){
            photoImageView.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(account.getPhotoUrl()).into(photoImageView);
        }

    }


    /**
     * Requires DriveServiceHelper.mDriveHelper to be set, which happens in handleSignInResult. The
     * create request runs with a null second argument, and its success callback stores the id it
     * gets back.
     */
    private void Creo_Busco_FolerDrive(final Context ctx, String dato){

        DriveServiceHelper.mDriveHelper.createFolderIfNotExist(dato,null).addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
            @Override
            public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                Folder_Drive_id = googleDriveFileHolder.getId();
                Log.d(TAG, "FolderId Creado: "+Folder_Drive_id);
                oConf.setIdFolderGoogleDrive(Folder_Drive_id);
                ConfiguracionDAO.saveConfiguracion(ctx,oConf);
            }
        });

        // By default the listener above is delivered later on the main thread, so this check sees
        // the value left by an earlier call (empty on the first). When it is empty, a search by
        // name also runs, and either callback may write the id. For example, a search returning
        // two folders with the same name stores the first one's id.
        if(Folder_Drive_id.isEmpty()){
            //Busco la carpeta de google drive, por si existe.
            DriveServiceHelper.mDriveHelper.searchFolder(dato).addOnSuccessListener(new OnSuccessListener<List<GoogleDriveFileHolder>>() {
                @Override
                public void onSuccess(List<GoogleDriveFileHolder> googleDriveFileHolders) {

                    if(!googleDriveFileHolders.isEmpty()){
                        Folder_Drive_id = googleDriveFileHolders.get(0).getId();
                        Log.d(TAG, "FolderId Encontrado: "+Folder_Drive_id);

                        oConf.setIdFolderGoogleDrive(Folder_Drive_id);
                        ConfiguracionDAO.saveConfiguracion(ctx,oConf);
                    }
                }
            });
        }
    }

    /**
     * Fills the views from a Firebase user; as with updateUI2, a null name, email or photo leaves
     * the existing view content unchanged.
     */
    private void setUserData(FirebaseUser user) {
        if(user.getDisplayName()!=null){
            nameTextView.setText(user.getDisplayName());
        }
        if(user.getEmail()!=null){
            emailTextView.setText(user.getEmail());
        }
        if(user.getPhotoUrl()!=null){
            photoImageView.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(user.getPhotoUrl()).into(photoImageView);
        }
    }

}
