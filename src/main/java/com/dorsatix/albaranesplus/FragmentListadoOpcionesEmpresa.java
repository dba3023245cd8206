/*
 * Inflates the shared list layout, then in onActivityCreated builds the options with icons and
 * localized titles, all with empty subtitles, and binds them through AdapterOpciones. A tap hands
 * the item at that position to the listener set by setOpcionesListener, and is dropped if none is
 * set. The note settings entry and the Drive sign-in entry share the ic_note32 icon, so the host
 * can't tell them apart by icon.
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

/**
 * Main settings menu with eight entries, displayed in array order. The host decides what each
 * selection opens.
 */
public class FragmentListadoOpcionesEmpresa extends Fragment{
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
				new Obj_Opciones(R.drawable.ic_building120,
						String.format(this.getResources().getString(R.string.opcion_empresa)),
						""), 
				new Obj_Opciones(R.drawable.ic_image2,
						String.format(this.getResources().getString(R.string.opcion_empresa_extra)),
						""),
				new Obj_Opciones(R.drawable.ic_note32,
						String.format(this.getResources().getString(R.string.configuracion_albaran)),
						""), 
				new Obj_Opciones(R.drawable.ic_data110,
						String.format(this.getResources().getString(R.string.opcion_empresa_bd)),
						""), 
				new Obj_Opciones(R.drawable.ic_info24,
						String.format(this.getResources().getString(R.string.acerca_de)),
						""), 
				new Obj_Opciones(R.drawable.ic_note32,
						String.format(this.getResources().getString(R.string.text_validarseDrive)),
						""), 
				new Obj_Opciones(R.drawable.ic_unlocked35,
						String.format(this.getResources().getString(R.string.extras)),
						""),
				new Obj_Opciones(R.drawable.ic_synchornize_ok,
						String.format(this.getResources().getString(R.string.Sincronizacion)),
						""), };

		// getView() is non-null here only because onCreateView has already returned the inflated
		// layout.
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
		// The field is read on each tap, so a later call replaces the earlier listener.
		this.listener = listener;
	}

	/**
	 * Nested per fragment, so it is a different type from the same-named interfaces in the other
	 * option fragments.
	 */
	public interface vOpcionesListener {
		void onOpcionSeleccionado(Obj_Opciones opcion);
	}
}
