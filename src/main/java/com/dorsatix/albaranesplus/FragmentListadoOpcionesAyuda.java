/*
 * Help menu with a single entry for opening the PDF, shown with an icon and an empty subtitle. The
 * layout is inflated in onCreateView, and the list is filled and bound through AdapterOpciones in
 * onActivityCreated, once getView() can return it. Each tap passes the item at that position to
 * the listener, or does nothing if none is set.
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

public class FragmentListadoOpcionesAyuda extends Fragment{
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
				new Obj_Opciones(R.drawable.ic_pdf18,
						String.format(this.getResources().getString(R.string.help_abrir_pdf)),
						""), 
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
		// Safe to set before or after the list exists; the click handler reads the field when a
		// tap happens.
		this.listener = listener;
	}

	/**
	 * Distinct from the same-named interfaces in the other option fragments.
	 */
	public interface vOpcionesListener {
		void onOpcionSeleccionado(Obj_Opciones opcion);
	}
}
