package com.dorsatix.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adaptador de AgentObject cuyo filtro deja los elementos cuyo texto contiene el texto tecleado,
 * sin distinguir mayusculas.
 */
public class ArrayPickerAdapter extends ArrayAdapter<AgentObject> {

	private final AgentObject[] todos;
	private Filter filtro = null;

	public ArrayPickerAdapter(Context context, int layout, AgentObject[] objetos) {
		super(context, layout, new ArrayList<AgentObject>(Arrays.asList(objetos)));
		todos = objetos;
	}

	@Override
	public Filter getFilter() {
		if (filtro == null) {
			filtro = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence texto) {
					String buscado = (texto == null) ? "" : texto.toString().toLowerCase(Locale.getDefault());
					ArrayList<AgentObject> lista = new ArrayList<AgentObject>();
					for (AgentObject agente : todos) {
						if (String.valueOf(agente).toLowerCase(Locale.getDefault()).contains(buscado)) {
							lista.add(agente);
						}
					}
					FilterResults resultado = new FilterResults();
					resultado.values = lista;
					resultado.count = lista.size();
					return resultado;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence texto, FilterResults resultado) {
					setNotifyOnChange(false);
					clear();
					addAll((List<AgentObject>) resultado.values);
					notifyDataSetChanged();
				}
			};
		}
		return filtro;
	}
}
