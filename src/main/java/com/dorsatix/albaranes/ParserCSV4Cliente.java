/*
 * Turns each CSV row into an Obj_Cliente, with id and name always read and later columns read only
 * when readLength reports enough. Each client is then updated when its id already exists, or
 * inserted otherwise. The edit and insert counters it bumps are inherited from ParserCSV.
 */
package com.dorsatix.albaranes;

import android.content.Context;

import com.dorsatix.albaranes.DAO.ClienteDAO;
import com.dorsatix.albaranes.model.Obj_Cliente;
import com.dorsatix.util.ParserCSV;

public class ParserCSV4Cliente extends ParserCSV<Obj_Cliente> {
	
	public ParserCSV4Cliente(){
		super(2,4,"cp1252");
		// No header row, so the first line is read as data.
		super.setHasHeader(false);
	}
	
	@Override
	protected Obj_Cliente convertRowFromCSV2Object(){
		Obj_Cliente oItem = new Obj_Cliente();
		
		// read next row
		int min_length = readLength();
		
		//Campos obligatorios:
		//-----------------------------
								oItem.setId(readInt(0));
								oItem.setNombre(readStr(1));
		//Campos opcionales:
		//-----------------------------
		if (min_length >= 2) 	oItem.setCif(readStr(2));
		if (min_length >= 3) 	oItem.setDireccion(readStr(3));
		if (min_length >= 4) 	oItem.setTelefono(readStr(4));
		if (min_length >= 5) 	oItem.setEmail(readStr(5));
		//-----------------------------
		return oItem;
	}
	
	@Override
	protected boolean insertObject2DB(Obj_Cliente oItem, Context context){
		boolean ok = false;
		ClienteDAO cliDAO = new ClienteDAO(context);

		Obj_Cliente oItemAtBD = cliDAO.getById(oItem.getId()); 
		
		if (oItemAtBD != null){ //Si existe actualizamos
			// Counts as an edit only when exactly one row is affected; otherwise ok stays false.
			long nAffectedRows = cliDAO.update(oItem);
			if (nAffectedRows == 1){
				numRegEditados += 1;
				ok = true;
			}
		}
		else{ //Si no existe lo insertamos
			    // The insert counter moves only when the DAO reports success.
			    ok = cliDAO.insert(oItem);
				
			if (ok)
				numRegInsertados += 1;
		}
		return ok;
	}
}
