/*
 * A list adapter for actuaciones. Filtering matches the type followed by the internal code, while
 * each normal row shows only the type, in the android.R.id.text2 view of the given layout.
 */
package com.dorsatix.albaranesplus.controls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.albaranesplus.R;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;

import java.util.ArrayList;

public class AdapterActuacion extends AdapterObject<Obj_Actuacion> {

	public AdapterActuacion(Context context, int layout, ArrayList<Obj_Actuacion> vActuaciones) {
		super (context, layout, vActuaciones, R.string.noactuaciones);
	}
	
	@Override
	protected String convertirItemToText(Obj_Actuacion obj) {
		// A type "Revisión" with code "R01" gives "Revisión R01", so filter text can match either
		// part.
		return obj.getTipo()+ " " +obj.getCodInterno();
	}

	@Override
	protected View personalizarAspectoFila(int position, View rowView, SpecialRow tipo) {
		// The layout passed to the constructor must contain a TextView with id android.R.id.text2.
		TextView vista =  (TextView)rowView.findViewById(android.R.id.text2);

		switch (tipo) {
		case ADDNEW:
			vista.setText("TEXTO SIN IMPLEMENTAR");
			break;
		case NODATA:
			vista.setText(getNoDataMsg());
			break;
		case NORMAL:
			Obj_Actuacion c = getItem(position);
			vista.setText(c.getTipo());
			break;
		}

		return rowView;
	}
	
	
}
