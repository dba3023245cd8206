/*
 * Shows a two-entry list of extra options, for importing clients from CSV and for removing ads,
 * and passes taps to a listener set by the host. onCreateView inflates the shared fragment_listado
 * layout. onActivityCreated then builds the entries and binds them through AdapterOpciones,
 * because it needs getView() to find LstListado. Taps made before a listener is set are ignored.
 */
package com.dorsatix.albaranesplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorsatix.albaranesplus.controls.AdapterOpciones;
import com.dorsatix.albaranesplus.model.Obj_Opciones;

public class FragListadoOpcionesEmpresaExtra extends Fragment{
	private ListView lstListado;
	private Obj_Opciones lstDatos[];
	private vOpcionesListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_listado, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Cargo la lista de Opciones
		lstDatos = new Obj_Opciones[]{
				new Obj_Opciones(R.drawable.ic_award52,
						String.format(this.getResources().getString(R.string.importar_clientes_extra)),
						String.format(this.getResources().getString(R.string.billing_csv_info))),
				new Obj_Opciones(R.drawable.ic_award52,
						String.format(this.getResources().getString(R.string.sin_publicidad)),
						String.format(this.getResources().getString(R.string.billing_ads))),
		};

		lstListado = (ListView)getView().findViewById(R.id.LstListado);

		lstListado.setAdapter(new AdapterOpciones(this, lstDatos));

		//Eventos
		lstListado.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (listener != null) listener.onOpcionSeleccionado((Obj_Opciones)lstListado.getAdapter().getItem(position));
				


			}
		});

	}

	/**
	 * Método público para asignar la escucha.
	 * @param listener Método de escucha
	 */

	public void setOpcionesListener(vOpcionesListener listener) {
		// May be called before or after the view exists, since the click handler reads this field
		// only at tap time.
		this.listener = listener;
	}


	/**
	 * Each of these list fragments declares its own nested interface with this name, so a host
	 * must implement each type separately.
	 */
	public interface vOpcionesListener {
		void onOpcionSeleccionado(Obj_Opciones opcion);


	}
}
