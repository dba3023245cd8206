/*
 * Shows a list of Obj_Actuacion, one row each, writing each item's tipo into the row's
 * android.R.id.text2 view. The base adapter inflates each row, picks its row kind and paints the
 * stripe colour, and R.string.noactuaciones becomes its empty-list text.
 */
package com.dorsatix.albaranes.controls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.albaranes.R;
import com.dorsatix.albaranes.model.Obj_Actuacion;

import java.util.List;

public class AdapterActuacion extends AdapterObject<Obj_Actuacion>
{
	public AdapterActuacion(final Context context, final int resource,
			List<Obj_Actuacion> FromList)
	{
		super(context, resource, FromList, R.string.noactuaciones);
	}

	@Override
	protected View personalizarAspectoFila(final int position, final View rowView, final SpecialRow flag)
	{
		//Deberías personalizar el aspecto de los datos aquí
    	final TextView nameView = (TextView) rowView.findViewById(android.R.id.text2);

		switch (flag)
		{
		case NORMAL:
			// A NORMAL row always has a real position, since the one fake row of an empty list is
			// flagged NODATA, so the base getItem does not return null here.
			Obj_Actuacion oItem  = getItem(position);
			nameView.setText(oItem.getTipo());
			break;
		case NODATA:
			// getNoDataMsg gives a string resource id, so the setText(int) overload looks the text
			// up.
			nameView.setText(getNoDataMsg());
			break;
		case ADDNEW:
			nameView.setText("TEXTO SIN IMPLEMENTAR");
			break;
		default:
			break;
		}
		return rowView;
	}
}
