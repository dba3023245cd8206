/*
 * Turns each CSV row into an Obj_Actuacion and writes it to the database keyed by id. A row
 * updates the stored record when one exists and is inserted otherwise. The edit and insert
 * counters it bumps are inherited from ParserCSV.
 */
package com.dorsatix.albaranes;

import android.content.Context;

import com.dorsatix.albaranes.DAO.ActuacionDAO;
import com.dorsatix.albaranes.model.Obj_Actuacion;
import com.dorsatix.util.ParserCSV;

public class ParserCSV4Actuacion extends ParserCSV<Obj_Actuacion> {
	
	public ParserCSV4Actuacion(){
		super(4,0,"cp1252");
		// No header row, so the first line is read as data.
		super.setHasHeader(false);
	}
	@Override
	protected Obj_Actuacion convertRowFromCSV2Object(){
		Obj_Actuacion oItem = new Obj_Actuacion();
		
		// read next row
		readLength();
		//-----------------------------
		oItem.setId(readInt(0));
		// Columns 0 to 3 (id, type, price, deleted flag) are all read unconditionally.
		oItem.setTipo(readStr(1));
		oItem.setPrecio(readFloat(2));
		oItem.setBorrado(readInt(3));
		//-----------------------------
		return oItem;
	}
	
	@Override
	protected boolean insertObject2DB(Obj_Actuacion oItem, Context context){
		boolean ok = false;
		ActuacionDAO actDAO = new ActuacionDAO(context);
				
		Obj_Actuacion oItemAtBD = actDAO.getById(oItem.getId()); 
		
		if (oItemAtBD != null){ //Si existe actualizamos
			// Counts as a success only when exactly one row is affected; any other count leaves ok
			// false.
			long nAffectedRows = actDAO.update(oItem);
			if (nAffectedRows == 1){
				numRegEditados += 1;
				ok = true;
			}
		}
		else{ //Si no existe lo insertamos
			     // numRegInsertados grows only when the insert reports success.
			     ok = actDAO.insert(oItem);

			if (ok)
				numRegInsertados += 1;
		}
		return ok;
	}
	
}
