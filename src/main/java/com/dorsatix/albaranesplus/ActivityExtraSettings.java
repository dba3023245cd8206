/*
 * Shows the extra company options held by the FrgListado fragment and acts on taps. onCreate
 * inflates the layout, finds that fragment and registers this activity as its listener, so the
 * fragment reports each chosen Obj_Opciones to onOpcionSeleccionado. Only an option whose text
 * equals the sin_publicidad string leads anywhere, to FrmBilling. The options menu sends home to
 * the back stack, settings to ActivitySettings, extras to FrmBilling and help to the help intent.
 */
package com.dorsatix.albaranesplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.dorsatix.albaranesplus.model.Obj_Opciones;
import com.dorsatix.util.UtilFunciones;

public class ActivityExtraSettings extends FragmentActivity implements FragListadoOpcionesEmpresaExtra.vOpcionesListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_ajustes_extra);

        FragListadoOpcionesEmpresaExtra frg = (FragListadoOpcionesEmpresaExtra)
                getSupportFragmentManager().findFragmentById(R.id.FrgListado);
        // The layout must declare FrgListado as this fragment type, since both the cast and the
        // listener call depend on it.
        frg.setOpcionesListener(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onOpcionSeleccionado(Obj_Opciones opc) {
        opc.getOpcion().equals(String.format(getResources().getString(R.string.importar_clientes_extra)));
        // Options are told apart by their visible text, so the fragment's option text must match
        // this resource string exactly.
        if (opc.getOpcion().equals(String.format(getResources().getString(R.string.sin_publicidad)))) {
            startActivity(new Intent(this, FrmBilling.class));
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_opciones, menu);
        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                return  true;

            case R.id.action_ajustes:
                intent = new Intent(this, ActivitySettings.class);
                startActivity(intent);
                break;

            case R.id.action_extras:
                Intent i = new Intent(this, FrmBilling.class);
                startActivity(i);
                break;

            case R.id.action_help:
                startActivity(UtilFunciones.OpenUrlAyuda());
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return  true;
    }


}
