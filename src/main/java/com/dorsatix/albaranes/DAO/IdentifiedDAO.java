/*
 * Adds id-based insert, update, delete and lookup to BasicDAO for model objects that expose getId.
 * Every filter is built as "<IDfield> = <id>", with IDfield set once by the subclass constructor.
 * Subclasses supply the row mapping and setId, which insert uses to copy the database-assigned id
 * back into the object.
 */
package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorsatix.albaranes.model.modelObjectID;

public abstract class IdentifiedDAO<T extends modelObjectID> extends BasicDAO<T>{
	
	protected static String autonumericIDPROPOSED = "_id";
	
	protected String IDfield = null;

	
	public IdentifiedDAO(Context oContexto, String tabla, String IDField ) {
		super(oContexto, tabla);
		this.IDfield=IDField;
	}
	
	

    protected final String pIdentifierFilterForDB(T item){

		return IDfield + " = " + item.getId();
	}
	
	public boolean insert(T oItem) {
		boolean ok = true;
		ContentValues newValues = pGenerarContentValue4Instance(oItem);
		// The long result is narrowed to int, and -1 signals a failed insert.
		int newId = (int)this.insertComplex(newValues);
		if (newId == -1) {
			// error trying to insert, returns false
			ok = false;
		} else {
			// A subclass whose setId throws has its exception ignored here, so the insert still
			// reports success.
			try {
				setId(oItem, newId);
			} catch (NoSuchMethodException e) {}
		}
		return ok;
	}

	
    /**
     * Actualiza los campos de una instancia en DB que coincida su ID con las intancia
     * @param oItem
     * @return el número de entradas (registros) insertado/modificados del actualiza
     */
	public long update(T oItem) {
		ContentValues newValues = pGenerarContentValue4Instance(oItem);
		String filtroId = this.pIdentifierFilterForDB(oItem);
		// Returns how many rows matched the filter. SingleDAO.save treats 0 as a signal to insert
		// instead.
		return super.updateComplex(newValues, filtroId);
	}
	
	public int delete(T oItem) {
		String filtroId = this.pIdentifierFilterForDB(oItem);
		return super.deleteComplex(filtroId);
	}
	
	public int deleteByID(long id) {
		if (this.IDfield==null) {
			Log.e("BasicDAO","getById: INTENTO DE BORRADO CON IDField = NULL");
		    // -1 tells a missing id column apart from a delete that matched 0 rows.
		    return -1;
		} else {
		    String filtroId = IDfield + " = " + Long.toString(id);
		    return super.deleteComplex(filtroId);
		}
	}
	
    public T getById(long id) {
        T item = null;
        String[] campos = getAllFieldsInDBOrder();
        if (this.IDfield==null) {
        	Log.e("BasicDAO","getById: INTENTO DE LECTURA CON IDField = NULL");
        } else {
        	// The result of open() is passed to tryClose after the cursor is closed. Only the
        	// first matching row is read, and null comes back if none match or IDfield is null.
        	boolean recienAbierto = open();
        	Cursor c = queryComplex(campos, IDfield + " = " + id, null);
        	boolean ok = c.moveToFirst();
        	if (ok) {
        		item = pReadInstanceFromCursor(c);
        	}
        	c.close();
        	tryClose(recienAbierto);
        }
        return item;
    }
    
    
	protected abstract void setId(T oItem, int newId)  throws NoSuchMethodException ;
	// forced to implement in children

	
}
