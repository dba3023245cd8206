/*
 * Maps the lines of an albarán between Obj_Linea and the "lineas" table, which has no id of its
 * own. Lines are found and deleted by their idAlbaran. The shared row mapping covers only cantidad
 * and precio, so insert builds the full row through pFullContentValue4Instance, which adds
 * idAlbaran and idActuacion. insertaLineas4Albaran, consultaLineas4Albaran and
 * deleteLineas4Albaran each work on all the lines of one albarán at a time.
 */
package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranes.model.Obj_Linea;

import java.util.ArrayList;

public class LineaDAO  extends BasicDAO<Obj_Linea>{

    public static final String id_albaran="idAlbaran";
    public static final String id_actuacion="idActuacion";
    public static final String cantidad ="cantidad";
    public static final String precio ="precio";

		
		
	public LineaDAO(Context oContexto){
		super(oContexto,"lineas");
	}
	
	
	@Override
	protected Obj_Linea pReadInstanceFromCursor(Cursor c) {
		Obj_Linea oLinea = new Obj_Linea();
		// Indices follow getAllFieldsInDBOrder: idAlbaran 0, idActuacion 1, cantidad 2, precio 3.
		oLinea.setIdAlbaran(c.getInt(0));
		oLinea.setIdActuacion(c.getInt(1));
		oLinea.setCantidad(c.getFloat(2));
		oLinea.setPrecio(c.getFloat(3));

		return oLinea;
	}

	@Override
	protected ContentValues pGenerarContentValue4Instance(Obj_Linea item) {
		// create row
		ContentValues newValues = new ContentValues();
		// Only the two value columns go in here; the key columns are added by
		// pFullContentValue4Instance for inserts.
		newValues.put(cantidad, item.getCantidad());
		newValues.put(precio, item.getPrecio());
		return newValues;
	}

	@Override
	protected String[] getAllFieldsInDBOrder() {
		return new String[] { 
				id_albaran,
				id_actuacion,
				cantidad,
				precio
		};
	}	
	

	/**
	 * Lines have no single id, so this setter always throws.
	 */
	protected void setId(Obj_Linea oItem, int newId) throws NoSuchMethodException{
		// RESTRIC THE USE OF THE ID
		throw new NoSuchMethodException("El metodo setId no est· disponible para la clase Obj_Linea. Invocacion no permitida");
	}

	
	
       /**
        * Unlike IdentifiedDAO.insert, there is no id to copy back; success just means
        * insertComplex did not return -1.
        */
       public boolean insert(Obj_Linea oItem) {
    	  
		    ContentValues newValues = pFullContentValue4Instance(oItem);
            return super.insertComplex(newValues) != -1;   
        }
        
	private ContentValues pFullContentValue4Instance (Obj_Linea oLinea) {
		    ContentValues newValues = pGenerarContentValue4Instance(oLinea);
            newValues.put(id_albaran, oLinea.getIdAlbaran());
            newValues.put(id_actuacion, oLinea.getIdActuacion());
            return newValues;
	}
	
	//retorna TRUE todas las lineas insertadas correctamente
    public boolean insertaLineas4Albaran(ArrayList<Obj_Linea> vLinea){
    	boolean ok=true;
	    System.out.println("tama\u00d2o vector de lineas:"+vLinea.size());
	    for (Obj_Linea oLinea: vLinea){
	    	System.out.println("inserto actuacion:"+oLinea.getIdAlbaran()+" / "+oLinea.getIdActuacion());
	    	// Once one insert fails, ok is false and short-circuits the call, so later lines are
	    	// skipped. With three lines and a failure on the second, the third is never inserted
	    	// and false is returned. An empty list returns true.
	    	if (ok && this.insert(oLinea)){
	    		ok=true;
	    	}else {
	    		ok=false;
	    	}
	    }
	    return ok;
    }

    public ArrayList<Obj_Linea> consultaLineas4Albaran(long idAlb){
    	// No sort column is passed, only the filter on idAlbaran.
    	ArrayList<Obj_Linea> vLinea=super.list(id_albaran+" = "+idAlb,null);
    	return vLinea;
    }
    
    public int deleteLineas4Albaran(long idAlb){
    	// Returns the number of lines removed for that albarán.
    	return super.deleteComplex(id_albaran + "=" + idAlb); 
    }
	
}
