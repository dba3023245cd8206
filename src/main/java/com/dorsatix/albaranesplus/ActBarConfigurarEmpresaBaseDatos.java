package com.dorsatix.albaranesplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.controls.DateFilterDF;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.other.ExportadorAlbaran;
import com.dorsatix.util.IntentAction;
import com.dorsatix.util.ItoCSV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Herramientas de la base de datos. Todos los ficheros van y vienen de la carpeta de intercambio
 * (getFullEnlazaBDAFolder): restaurar la BDA, importar y exportar los CSV de clientes y
 * actuaciones (Clientes.csv, Actuaciones.csv, los que lee ActImport) y exportar en XML los
 * albaranes de un periodo.
 */
public class ActBarConfigurarEmpresaBaseDatos extends ActBarConfigurarBase implements DateFilterDF.OnDialogDoneListener {

	static final String FICHERO_XML = "Albaranes.xml";

	private String carpeta;

	@Override
	protected Fragment crearFragmento() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empresa_base_datos);

		carpeta = AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(this);
		((TextView) findViewById(R.id.txtCarpetaBD)).setText(getString(R.string.bd_carpeta, carpeta));

		findViewById(R.id.btnRestaurarBD).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ActBarConfigurarEmpresaBaseDatos.this)
						.setTitle(R.string.bd_restaurar)
						.setMessage(getString(R.string.bd_restaurar_info, AlbaranesSQLiteHelper.getDBName()))
						.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									AlbaranesSQLiteHelper.importarBda(ActBarConfigurarEmpresaBaseDatos.this);
								} catch (IOException e) {
									Toast.makeText(ActBarConfigurarEmpresaBaseDatos.this, R.string.e_error_impor, Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNegativeButton(R.string.cancelar, null)
						.show();
			}
		});

		importarAlPulsar(R.id.btnImportarClientes, "Clientes");
		importarAlPulsar(R.id.btnImportarActuaciones, "Actuaciones");

		findViewById(R.id.btnExportarCSV).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean ok = Obj_Cliente.instanceIntent4SendCSV(ActBarConfigurarEmpresaBaseDatos.this,
						new ArrayList<ItoCSV>(new ClienteDAO(ActBarConfigurarEmpresaBaseDatos.this).listAllCliente()), "Clientes.csv")
						&& Obj_Actuacion.instanceIntent4SendCSV(ActBarConfigurarEmpresaBaseDatos.this,
						new ArrayList<ItoCSV>(new ActuacionDAO(ActBarConfigurarEmpresaBaseDatos.this).listAllActiveActuacion()), "Actuaciones.csv");
				avisarGuardado(ok);
			}
		});

		findViewById(R.id.btnExportarXML).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DateFilterDF.newInstance().show(getFragmentManager(), "filtroFechas");
			}
		});
	}

	private void importarAlPulsar(int idBoton, final String fichero) {
		findViewById(idBoton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ActBarConfigurarEmpresaBaseDatos.this, ActImport.class);
				i.putExtra(ActImport.PARAM_FILE, fichero);
				startActivity(i);
			}
		});
	}

	/**
	 * Periodo elegido en DateFilterDF: exporta sus albaranes (ambos dias incluidos).
	 */
	@Override
	public void onDone(Calendar desde, Calendar hasta) {
		String xml = ExportadorAlbaran.generate(this, new AlbaranDAO(this).listBetweenDates(desde, hasta));
		avisarGuardado(IntentAction.saveToFile(this, carpeta, FICHERO_XML, xml, "UTF-8"));
	}

	private void avisarGuardado(boolean ok) {
		Toast.makeText(this, ok ? getString(R.string.bd_guardado, carpeta) : getString(R.string.bd_error_guardar),
				Toast.LENGTH_SHORT).show();
	}
}
