/*
 * Obj_Actuacion holds a kind of work (tipo) with its price and a deletion flag, and writes itself
 * as one CSV row. Static helpers work on lists: one joins CSV rows into a file, one copies the
 * tipo values into an array, and one finds the position of a tipo.
 */
package com.dorsatix.albaranes.model;

import android.content.Context;

import com.dorsatix.albaranes.controls.IntentAction;
import com.dorsatix.util.CSVGenerator;
import com.dorsatix.util.ItoCSV;

import java.util.ArrayList;

public class Obj_Actuacion extends modelObjectID implements ItoCSV {
	private int borrado=0;
	private String tipo="";
	private float precio=0;
	
    public Obj_Actuacion(long id,String tipo,float precio){
    	super(id);
    	this.setTipo(tipo);
    	this.setPrecio(precio);
    }
    
	
	public Obj_Actuacion() {
		super();
	}

	public int getBorrado() {
		return borrado;
	}

	public void setBorrado(int borrado) {
		this.borrado = borrado;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public float getPrecio() {
		return precio;
	}

	public void setPrecio(float precio) {
		this.precio = precio;
	}

	@Override
	public String toCSV() {
		CSVGenerator gen = new CSVGenerator();
		// Column order is id, tipo, precio, borrado.
		gen.add(this.getId()).add(tipo, false).add(precio).add(borrado);
		
		return gen.toString();
	}
	
	public static boolean instanceIntent4SendCSV(Context ctx, ArrayList<ItoCSV> vAct, String filename) {

		StringBuilder sb = new StringBuilder();
		
    	// Each row ends in "\r\n", so an empty list writes an empty string; the result is whatever
    	// IntentAction.saveToFile returns.
    	for(int iAct=0;iAct<vAct.size();iAct++) {
    		sb.append(vAct.get(iAct).toCSV());
    		sb.append("\r\n");
    	}

    	boolean ok = IntentAction.saveToFile(ctx,filename, sb.toString());

		return ok;
	}
	
	public static String[] extraerTiposDeListado(ArrayList<Obj_Actuacion> vAct){   		   		
   		// The array has one slot more than the list, so two items give {tipo0, tipo1, null}.
   		String[] vTipo = new String[vAct.size()+1];
    	
    	for(int iAct=0;iAct<vAct.size();iAct++){
    		vTipo[iAct] = vAct.get(iAct).getTipo();
    	}
    	
    	return vTipo;
	}
	
	public static int findPositionByTipo(ArrayList<Obj_Actuacion> lista, String txtBuscado){
		int iPos=0;
		// Returns the first matching index, or -1 if none matches; the comparison is
		// case-sensitive.
		for(iPos=0; iPos < lista.size(); iPos++){
			if(lista.get(iPos).getTipo().equals(txtBuscado)){
				return iPos;
			}	
		}
		
		return -1;
	}
}
