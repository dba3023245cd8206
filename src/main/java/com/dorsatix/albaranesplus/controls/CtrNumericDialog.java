/*
 * Builds a click listener that turns a button into a numeric editor. Clicking it opens a dialog
 * seeded from the button's text, read as a whole part and a decimal part separated by a dot. Plus
 * and minus buttons step each part, and accepting writes both parts back onto the same button as
 * whole.decimal. The dialog can be closed only with its accept or close buttons, and closing
 * leaves the button text unchanged.
 */
package com.dorsatix.albaranesplus.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dorsatix.albaranesplus.R;

public class CtrNumericDialog {
    
	public static OnClickListener createOnClickListener(final Activity act) {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Button btnInvoker = (Button)v;
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				final View contenido = act.getLayoutInflater().inflate(R.layout.cantidad_actuaciones, null);
				builder.setView(contenido);
				
				// The dot is escaped as a character class so the split is literal; "3.5" gives "3"
				// and "5", while "2.5.1" gives three tokens, so its decimal part falls back to 0.
				String []valorToken = btnInvoker.getText().toString().split("[.]");
				
				// These are the defaults when parsing fails: 1 for the whole part and 0 for the
				// decimal part. A part that parses is kept as written, so "-0" keeps its sign and
				// "05" its leading zero.
				String valor = "1";
				String valorDecimal = "0";
				
				// A whole part that is not an integer, such as "abc", leaves the default 1.
				try {
					Integer.parseInt(valorToken[0]);
					valor = valorToken[0];
				}
				catch (Exception e) {}
				
				if(valorToken.length == 2) {
					try {
						Integer.parseInt(valorToken[1]);
						valorDecimal = valorToken[1];
					}
					catch (Exception e) {}
				}
				
				final EditText cantidad = (EditText) contenido.findViewById(R.id.editcantidad);
				cantidad.setText(valor);
				final Button btnPlus = (Button) contenido.findViewById(R.id.btocantidadPlus);
				final Button btnMinus = (Button) contenido.findViewById(R.id.btocantidadMinus);
				
				final EditText cantidadDecimal = (EditText) contenido.findViewById(R.id.editcantidadDecimal);
				cantidadDecimal.setText(valorDecimal);
				final Button btnPlusDecimal = (Button) contenido.findViewById(R.id.btocantidadPlusDecimal);
				final Button btnMinusDecimal = (Button) contenido.findViewById(R.id.btocantidadMinusDecimal);
				
				btnPlus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// An empty field counts as 0 and a lone sign as -0, as accepting writes them.
						if (cantidad.getText().toString().matches("-?")) cantidad.append("0");
						int cant = Integer.parseInt(cantidad.getText().toString());
						
						// The whole part steps through -0 between -1 and 0, so plus goes from -1
						// to -0 to 0. This lets a value such as -0.5 keep its negative sign with a
						// zero whole part.
						if (cantidad.getText().toString().equals("-1")) {
							cantidad.setText("-0");
						}
						else if (cantidad.getText().toString().equals("-0")) {
							cantidad.setText("0");
						}
						else {
							cant++;
							cantidad.setText(Integer.toString(cant));
						}
					}
				});
				
				btnMinus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (cantidad.getText().toString().matches("-?")) cantidad.append("0");
						int cant = Integer.parseInt(cantidad.getText().toString());
						// Minus from 0 gives -0; from -0 the parsed value is 0, so the next step
						// drops it to -1.
						if (cantidad.getText().toString().equals("0")) {
							cantidad.setText("-0");
						}
						else {
							cant--;
							cantidad.setText(Integer.toString(cant));
						}
					}
				});
				
				btnPlusDecimal.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (cantidadDecimal.getText().length() == 0) cantidadDecimal.setText("0");
						int cant = Integer.parseInt(cantidadDecimal.getText().toString());
						cant++;
						cantidadDecimal.setText(Integer.toString(cant));
					}
				});
				
				btnMinusDecimal.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (cantidadDecimal.getText().length() == 0) cantidadDecimal.setText("0");
						int cant = Integer.parseInt(cantidadDecimal.getText().toString());
						cant--;
						// The decimal part never goes below 0, so minus at 0 leaves it at 0.
						if (cant < 0) {
							cant = 0;
						}
						cantidadDecimal.setText(Integer.toString(cant));
					}
				});
				
				builder.setTitle(R.string.cantidad).setCancelable(false).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Empty fields are written as 0, so clearing both fields gives "0.0" on
						// the button.
						String cant = cantidad.getText().toString();
						if (cant.length() == 0) {
							cant = "0";
						}
						
						String cantDecimal = cantidadDecimal.getText().toString();
						if (cantDecimal.length() == 0) {
							cantDecimal = "0";
						}
						btnInvoker.setText(cant+"."+cantDecimal);
					}
				}).setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				
				AlertDialog alerta = builder.create();
				alerta.show();
			}
		};
	}

}
