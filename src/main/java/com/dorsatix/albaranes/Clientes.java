/*
 * Shows a form to create a client. The fields start out with the values of a fresh Obj_Cliente. On
 * save, the fields are copied back into that object, and the object is inserted through ClienteDAO
 * only when the name is not empty. After a save, it opens TabsClientes on tab 0 and closes itself.
 * When AlbaranesActivity.FreeAds is false, a banner ad is added on creation and destroyed in
 * onDestroy.
 */
package com.dorsatix.albaranes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorsatix.albaranes.DAO.ClienteDAO;
import com.dorsatix.albaranes.model.Obj_Cliente;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Clientes extends Activity {
   private EditText campoNombre       ;
   private EditText campoDireccion    ;
   private EditText campoTelefono   ;
   private EditText campoEmail  ;
   private EditText campoid ;
   private EditText campoCif;
   private AdView adView;
   
   Obj_Cliente oCliente;
   ClienteDAO oCliDAO;
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.clientes);
    oCliDAO = new ClienteDAO(this);

    campoNombre      = (EditText)findViewById(R.id.editNombre);
    campoDireccion   = (EditText)findViewById(R.id.editDireccion);
    campoTelefono  = (EditText)findViewById(R.id.editTelefono);
    campoEmail = (EditText)findViewById(R.id.editEmail);
    campoCif=(EditText) findViewById(R.id.editCif);
    // The same instance is later filled from the fields and inserted, so the initial texts come
    // from its default values.
    oCliente = new Obj_Cliente();
    campoTelefono.setText(oCliente.getTelefono());
    campoDireccion.setText(oCliente.getDireccion());
    campoEmail.setText(oCliente.getEmail());
    campoNombre.setText(oCliente.getNombre());
    campoCif.setText(oCliente.getCif());
  
    Button btnGuardar = (Button) findViewById(R.id.btoGuardar);
    btnGuardar.setOnClickListener(new View.OnClickListener() {
       
       @Override
       public void onClick(View v) {

          oCliente.setNombre(campoNombre.getText().toString());
          oCliente.setDireccion(campoDireccion.getText().toString());
          oCliente.setEmail(campoEmail.getText().toString());
          oCliente.setTelefono(campoTelefono.getText().toString());
          oCliente.setCif(campoCif.getText().toString());
          String aux="";
          // compareTo returns 0 only when the name text is exactly empty; a name of only spaces
          // passes and is saved.
          if (aux.compareTo(campoNombre.getText().toString()) == 0) {
             AlertDialog alertDialog = new AlertDialog.Builder(Clientes.this).create();
             alertDialog.setTitle(R.string.atencion);

             alertDialog.setMessage(Clientes.this.getString(R.string.info_newcliente));

             // The button has an empty handler, so it only closes the dialog and leaves the form
             // for editing.
             alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
             });
             alertDialog.show();
          }
          else {
             oCliDAO.insert(oCliente);
             Toast toast1 = Toast.makeText(getApplicationContext(),R.string.t_cliente_guard, Toast.LENGTH_SHORT);
           
             toast1.show();
             Intent accionAlbaran = new Intent(Clientes.this, TabsClientes.class);
             Bundle b = new Bundle();
             // Passes tab index 0 to TabsClientes, which reads it from the extras under the key
             // "tab".
             b.putInt("tab", 0);
             accionAlbaran.putExtras(b);

             startActivity(accionAlbaran);

             // Finishing removes the form from the back stack, so going back does not return to a
             // client that was already saved.
             finish();
          }

       }
    });
    if (!AlbaranesActivity.FreeAds) {
       adView = new AdView(this, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
       LinearLayout Layoutad = (LinearLayout) findViewById(R.id.layoutAdds);
       Layoutad.addView(adView);
       adView.loadAd(new AdRequest());
       
    }
}
 
@Override
protected void onDestroy() {
   // adView is only created when FreeAds is false, so it is destroyed under the same condition;
   // FreeAds must not change between onCreate and onDestroy.
   if (!AlbaranesActivity.FreeAds) {
      adView.destroy();
   }
    super.onDestroy(); 
}


}
