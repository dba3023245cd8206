/*
 * Lists strings with the base adapter's row view and alternates two light gray backgrounds by
 * position, giving striped rows.
 */
package com.dorsatix.albaranesplus.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class SpecialAdapter extends ArrayAdapter {
	int color1 = Color.rgb(245, 245, 245);
	int color2 = Color.rgb(213, 213, 213);
 
	private int colors[] = { color1, color2 };
 
	public SpecialAdapter(Context context, int textViewResourceId, String[] strings) {
	    super(context, textViewResourceId, strings);
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Even positions get the first color and odd ones the second; position 3 gives 3 % 2 = 1.
		int colorPos = position % colors.length;
		view.setBackgroundColor(colors[colorPos]);
		return view;
	}
}
