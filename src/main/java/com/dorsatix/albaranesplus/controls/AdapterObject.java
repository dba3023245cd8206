package com.dorsatix.albaranesplus.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorsatix.albaranesplus.model.modelObjectID;

import java.util.ArrayList;

/**
 * Adaptador base para listas y spinners de objetos con ID, con colores
 * alternos por fila y filtrado por texto.
 */
public abstract class AdapterObject<T extends modelObjectID> extends ArrayAdapter<T> implements Filterable {
	
	/**
	 * When null, rows get no alternating background.
	 */
	private int[] colors = null;
	private String noDataTxt = "No data";
	private ArrayList<T> vOriginalData = null;
	//
	private boolean showNoDataMsg = false;
	private int noDataMsg = 0; 
	// Entero con el layout para mostrar los datos
    private int myResource;
    private int myDropDownResource;
    
    private Filter mFilter;
    private ArrayList<T> vFilteredData;

    /**
     * makeView only ever produces NORMAL or NODATA; ADDNEW is never chosen here.
     */
    protected enum SpecialRow{NORMAL, NODATA, ADDNEW};
	
    protected abstract View personalizarAspectoFila(int position, View rowView, SpecialRow tipo);
    protected abstract String convertirItemToText(T obj);
    
	public AdapterObject(Context context, int layout, ArrayList<T> vItems, int noDataMsg) {
		super(context, layout, vItems);
		
		// vFilteredData is the same list the ArrayAdapter holds, so filtering rewrites the
		// caller's list in place. vOriginalData is a shallow copy kept as the source for every
		// filter pass.
		vFilteredData = vItems;
		vOriginalData = (ArrayList<T>) vItems.clone();
		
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
		// Uses super.getCount() because getCount here reports 1 for an empty list when the message
		// is on.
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
    	int size = vFilteredData.size();
    	// With no items and the message on, one placeholder row is reported so the list can show
    	// the no-data text.
    	if(size==0 && doMsg){
    		size = 1;
    		Log.w("ObjectAdapter", "getCount: NO HAY DATOS");
    	}
        return size;
    }

    @Override
    public T getItem(int position) {

    	if(position < getCount()){
    		return vFilteredData.get(position);
    	}else{
    		Log.w("ObjectAdapter", "getItem: NO HAY DATOS o ADDNEW (" + position +" >= " +   getCount()+ ")");
    		return null;
    	}
    }
    
    @Override
    public final long getItemId(int position) {
    	T item = getItem(position);
    	// Positions with no item report -1.
    	return (item == null) ? -1 : item.getId();
    }
    
    @Override
    public Filter getFilter(){
    	// Created once and reused for every filter call.
    	if(mFilter == null)
    		mFilter = new AdapterObjectFilter();
    	
    	return mFilter;
    }
    
    private class AdapterObjectFilter extends Filter{

        @Override
		protected FilterResults performFiltering(CharSequence constraint) { 	
			// Matching is a case-insensitive substring test on convertirItemToText. An empty
			// constraint restores the full original list.
			String filterString = constraint.toString().toLowerCase();
    		FilterResults results = new FilterResults();
    		
    		if (filterString != null  &&  filterString.length() > 0) {
    			ArrayList<T> temp = new ArrayList<T>();
 
    			//FOR para Filtrar mis datos originales...
    			for(T ali : vOriginalData){
    				//Y compruebo si el texto en minúsculas contiene el filtro en minúsculas
    				if(convertirItemToText(ali).toLowerCase().contains(filterString)){
    					temp.add(ali);
    				}
    			}
 
    			//Se almacena la lista en results.values
    			results.count = temp.size();
    			results.values = temp;
    		}else{
    	        synchronized (this) {
    	        	results.values = vOriginalData;
    	        	results.count = vOriginalData.size();
    	        }
    		}
		return results;
    	}

    	@Override
    	protected void publishResults(CharSequence constraint, FilterResults results) {
    		// Cleared and refilled rather than replaced, because vFilteredData is the list the
    		// ArrayAdapter also displays. Zero matches leave it empty.
    		if(results.count > 0) {
				Log.println(Log.ERROR, "Results", "FOUND");
    			vFilteredData.clear();
    			vFilteredData.addAll((ArrayList<T>) results.values);
    			notifyDataSetChanged();
    		} else {
				Log.println(Log.ERROR, "Results", "-");
    			// Sin resultados: se vacía la lista y se invalida la vista
    			vFilteredData.clear();
    			notifyDataSetInvalidated();
    		}
    	}
	}
    
}
