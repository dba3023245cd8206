/*
 * A list adapter for clients in which both the filter text and each normal row's text are the
 * client's name, shown in android.R.id.text1.
 */
package com.dorsatix.albaranesplus.controls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.albaranesplus.R;
import com.dorsatix.albaranesplus.model.Obj_Cliente;

import java.util.ArrayList;

public class AdapterCliente extends AdapterObject<Obj_Cliente> {

	public AdapterCliente (Context context, int layout, ArrayList<Obj_Cliente> vClientes) {
		super (context, layout, vClientes, R.string.noclientes);
	}
	
	@Override
	protected String convertirItemToText(Obj_Cliente obj) {
		return obj.getNombre();
	}

	@Override
	protected View personalizarAspectoFila(int position, View rowView, SpecialRow tipo) {
		// The layout passed to the constructor must contain a TextView with id android.R.id.text1,
		// or this view is null.
		TextView vista =  (TextView)rowView.findViewById(android.R.id.text1);

		switch (tipo) {
		case ADDNEW:
			vista.setText("TEXTO SIN IMPLEMENTAR");
			break;
		case NODATA:
			vista.setText(getNoDataMsg());
			break;
		case NORMAL:
			Obj_Cliente c = getItem(position);
			vista.setText(c.getNombre());
			break;
		}

		return rowView;
	}
	
	
}
