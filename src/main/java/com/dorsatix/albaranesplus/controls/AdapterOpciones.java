/*
 * Fills a list with one row per option, each row showing the option's image, title and, when
 * present, a subtitle. The fragment's activity supplies the inflater, and the array passed in goes
 * to the base adapter and is also kept for indexing rows.
 */
package com.dorsatix.albaranesplus.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsatix.albaranesplus.R;
import com.dorsatix.albaranesplus.model.Obj_Opciones;

public class AdapterOpciones extends ArrayAdapter<Obj_Opciones> {
	Activity context;
	Obj_Opciones []listaOpciones;
	
	public AdapterOpciones(Fragment fra, Obj_Opciones[] opciones) {
		super(fra.getActivity(), R.layout.estilo_opcion, opciones);
		context = fra.getActivity();
		listaOpciones = opciones;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	LayoutInflater layoutInflater = context.getLayoutInflater();
    View rowView = layoutInflater.inflate(R.layout.estilo_opcion, null);
    
    ImageView imagen = (ImageView)rowView.findViewById(R.id.imagen);
    TextView titulo = (TextView)rowView.findViewById(R.id.titulo);
    TextView subtitulo = (TextView)rowView.findViewById(R.id.texto);
    
    Obj_Opciones opcion = listaOpciones[position];
    
    imagen.setImageResource(opcion.getImagen());
    titulo.setText(opcion.getOpcion());
    
    // A null or empty subtitle hides the text view with GONE, so it takes no space and the row
    // shows only the image and title.
    if (opcion.getSubtexto() == null || opcion.getSubtexto().isEmpty()) {
    	subtitulo.setVisibility(View.GONE);
    }
    else {
    	subtitulo.setText(opcion.getSubtexto());
    }
	return rowView;
}

}
