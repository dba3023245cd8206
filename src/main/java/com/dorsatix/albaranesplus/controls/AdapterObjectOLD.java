package com.dorsatix.albaranesplus.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorsatix.albaranesplus.model.modelObjectID;

import java.util.List;

/**
 * Adaptador base para listas y spinners de objetos con ID, con colores
 * alternos por fila.
 */
abstract class AdapterObjectOLD<T extends modelObjectID> extends ArrayAdapter<T> {
	
	/**
	 * When null, rows get no alternating background.
	 */
	private int[] colors = null;
	private String noDataTxt = "No data";
	private boolean showNoDataMsg = false;
	private int noDataMsg = 0; 
	// Entero con el layout para mostrar los datos
    private int myResource;
    private int myDropDownResource;

    protected enum SpecialRow{NORMAL, NODATA, ADDNEW};
	
    protected abstract View personalizarAspectoFila(int position, View rowView, SpecialRow tipo);
	
	/**
	 * Same as AdapterObject but without filtering; counts and items come straight from the
	 * ArrayAdapter's list.
	 */
	public AdapterObjectOLD(Context context, int layout, List<T> vItems, int noDataMsg) {
		super(context, layout, vItems);
		
		//Colores de fila
		setParityColors(new int[]{Color.rgb(245, 245, 245), Color.rgb(213, 213, 213)});
    	
		//Guardo el recurso-layout
    	myResource = layout;
    	myDropDownResource = layout;
		
		//Texto de No Data
    	noDataTxt = getContext().getResources().getString(noDataMsg);
	}
	
    /**
     * 
     * @param colors = Vector de colores, par-impar ...
     */
    protected void setParityColors(int[] colors){
    	this.colors = colors;
    }
    
    /**
     * Pone en el TextView el texto de "sin datos"
     * @param selectedTV
     */
    public void applyEmptyText(TextView selectedTV)
    {
      selectedTV.setText(noDataTxt);
    }
    
    /**
     * Si "0"-> No muestra el mensaje; si no, guarda el recurso del mensaje a mostrar
     * 
     * @param msg
     */
    protected void setNoDataMsgDELETE(int msg){
    	// 0 turns the placeholder row off. Any other value must be a string resource id.
    	if(msg==0){
    		showNoDataMsg = false;
    		noDataMsg = 0;
    	}else{
    		showNoDataMsg = true;
    		noDataMsg = msg;
    	}
    }
    
    protected int getNoDataMsg(){
    	return noDataMsg;
    }
    
    protected boolean hasNoDataMsg(){
    	return showNoDataMsg;
    }
    
    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.myDropDownResource = resource;               
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		return makeView(position, convertView, parent, myResource);
	}

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return makeView(position, convertView, parent, myDropDownResource);
    }
    
    private View makeView(int position, View convertView, ViewGroup parent, int layout) {
    	// Uso el Inflater para crear/inflar la fila de la lista ...
	    LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // convertView is ignored, so every call inflates a fresh row.
	    View rowView = inflater.inflate(layout, parent, false);

		SpecialRow specialRow = SpecialRow.NORMAL;
		// super.getCount() is the real item count, while getCount here may report a placeholder.
		if(position == 0 && super.getCount()== 0 && hasNoDataMsg())
			specialRow = SpecialRow.NODATA;
		personalizarAspectoFila(position, rowView, specialRow);    

		// Para dar color diferente a las filas 
		// PAR-IMPAR, se da por hecho que se le han especificado 2 colores
		if(colors != null)
			rowView.setBackgroundColor(colors[position % colors.length]);   
	    
	    return rowView;
    }

    @Override
    public int getCount() {
    	boolean doMsg = hasNoDataMsg();
    	int size = super.getCount();
    	// With no items and the message on, one placeholder row is reported.
    	if(size==0 && doMsg){
    		size = 1;
    		Log.w("ObjectAdapter", "getCount: NO HAY DATOS");
    	}
        return size;
    }

    @Override
    public T getItem(int position) {

    	// Compared against the real count, so the placeholder position returns null without
    	// reading the list.
    	if(position < super.getCount()){
    		return super.getItem(position);
    	}else{
    		Log.w("ObjectAdapter", "getItem: NO HAY DATOS o ADDNEW (" + position +" >= " +   getCount()+ ")");
    		return null;
    	}
    }
    
    @Override
    public final long getItemId(int position) {
    	T item = getItem(position);
    	// The placeholder row and other positions with no item report -1.
    	return (item == null) ? -1 : item.getId();
    }
    
}
