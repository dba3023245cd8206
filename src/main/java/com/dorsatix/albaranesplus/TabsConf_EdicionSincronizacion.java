/*
 * Edits the synchronisation login (company code, username, password) and shows the device id and
 * last sync time once a device id is stored. Activar creates a random device id and passes it with
 * the typed values to a Sincronizador, which binds the device; on a successful bind, the current
 * Firebase token is passed to MyFirebaseInstanceIDService. Resetear, after a confirmation dialog,
 * clears the sync fields of the shared configuration and returns to AlbaranesActivity. A banner ad
 * is loaded unless AlbaranesActivity.FreeAds is set, and destroyed in onDestroy under the same
 * flag.
 */
package com.dorsatix.albaranesplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.sincronizador.Sincronizador;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import java.util.Random;

public class TabsConf_EdicionSincronizacion extends Fragment{

    Obj_Configuracion oConf = null;
    private EditText campoCodigoEmpresa, campoUsername, campoPassword;
    private TextView campoDeviceID, campoUltimaActualizacion;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View root=inflater.inflate(R.layout.editarsincronizacion, container, false);

        campoCodigoEmpresa=root.findViewById(R.id.editCodigoEmpresa);
        campoUsername=root.findViewById(R.id.editUsername);
        campoPassword=root.findViewById(R.id.editPassword);
        campoDeviceID=root.findViewById(R.id.textDeviceID);
        campoUltimaActualizacion=root.findViewById(R.id.textLastSync);

        oConf=ConfiguracionDAO.getConfiguracion(this.getActivity().getApplicationContext());

        campoCodigoEmpresa.setText(oConf.getCodigoEmpresa());
        campoUsername.setText(oConf.getUsername());
        campoPassword.setText(oConf.getPassword());

        // The reset stores 0, so the device id and last-sync rows stay hidden until the
        // configuration holds a non-zero id.
        if (oConf.getDeviceID()!=0) {
            String lastSync = oConf.getLastSync();
            // A null or empty last-sync value is both shown as the NoSincronizado text.
            if (lastSync==null) lastSync = getString(R.string.NoSincronizado);
            if (lastSync.length()==0) lastSync = getString(R.string.NoSincronizado);

            campoDeviceID.setVisibility(View.VISIBLE);
            campoDeviceID.setText(getString(R.string.DeviceID)+": "+Long.toString(oConf.getDeviceID()));
            campoUltimaActualizacion.setVisibility(View.VISIBLE);
            campoUltimaActualizacion.setText(getString(R.string.UltimaActualizacion)+": "+lastSync);
        }

        Button btoActivar = root.findViewById(R.id.btoActivar);
        btoActivar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random random=new Random();

                String CodigoEmpresa=campoCodigoEmpresa.getText().toString();
                String Username=campoUsername.getText().toString();
                String Password=campoPassword.getText().toString();
                // A new id is drawn on each press and may be any 64-bit value, negative ones
                // included.
                long DeviceID=random.nextLong();

                // The token is passed on once the answer has come and the bind succeeded.
                Sincronizador sincronizador=new Sincronizador(){
                    @Override
                    protected void onPostExecute(JSONObject aObj) {
                        super.onPostExecute(aObj);
                        if (getBindStatus()) {
                            MyFirebaseInstanceIDService fis=new MyFirebaseInstanceIDService(getActivity());
                            // Reads the current token and passes it to onNewToken straight away,
                            // so registration does not depend on the token being refreshed.
                            String token=FirebaseInstanceId.getInstance().getToken();
                            fis.onNewToken(token);
                        }
                    }
                };
                // The context, credentials and id are handed over before execute starts the
                // background work.
                sincronizador.bindear(TabsConf_EdicionSincronizacion.this.getActivity(), CodigoEmpresa, Username, Password, DeviceID);
                sincronizador.execute();
            }
        });

        Button btoResetear = root.findViewById(R.id.btoResetear);
        // With no company code there is nothing to reset, so the button is hidden.
        if ((oConf.getCodigoEmpresa() == null) || (oConf.getCodigoEmpresa().isEmpty())) {
            btoResetear.setVisibility(View.GONE);
        }

        btoResetear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogo = new AlertDialog.Builder(TabsConf_EdicionSincronizacion.this.getActivity());
                dialogo.setTitle(R.string.pre_resteo_sincronizacion)
                        .setMessage(R.string.info_reseteo_sinc)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the five sync fields are cleared; Drive and other settings
                                // in the same object are saved unchanged.
                                oConf.setCodigoEmpresa(null);
                                oConf.setUsername(null);
                                oConf.setPassword(null);
                                oConf.setDeviceID(0);
                                oConf.setLastSync(null);
                                ConfiguracionDAO.saveConfiguracion(TabsConf_EdicionSincronizacion.this.getActivity(),oConf);

                                Toast.makeText(TabsConf_EdicionSincronizacion.this.getActivity(), R.string.DatosSincronizacionReseteados, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(TabsConf_EdicionSincronizacion.this.getActivity(), AlbaranesActivity.class);
                                // CLEAR_TOP brings an existing AlbaranesActivity to the front and
                                // removes the screens above it instead of stacking a new copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alerta = dialogo.create();
                alerta.show();
            }
        });


        Button btoCerrar = root.findViewById(R.id.btoCerraremp);
        btoCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabsConf_EdicionSincronizacion.this.getActivity(), AlbaranesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // adView is only looked up when ads are enabled, which is why onDestroy checks the same
        // flag before calling destroy.
        if(!AlbaranesActivity.FreeAds){
            adView = root.findViewById(R.id.adView2);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        if(!AlbaranesActivity.FreeAds){
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String fileExt(String url) {
        if (url.indexOf("?")>-1) {
            url = url.substring(0, url.indexOf("?"));
        }

        if (url.lastIndexOf(".")==-1) {
            return null;
        }
        else {
            String ext = url.substring(url.lastIndexOf(".") + 1);

            if (ext.indexOf("%")>-1) {
                ext=ext.substring(0, ext.indexOf("%"));
            }

            if (ext.indexOf("/")>-1) {
                return ext.substring(0, ext.indexOf("/")).toLowerCase();
            }
            else {
                return ext.toLowerCase();
            }
        }
    }
}
