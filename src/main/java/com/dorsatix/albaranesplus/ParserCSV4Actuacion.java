package com.dorsatix.albaranesplus;

import android.content.Context;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.util.ParserCSV;

/**
 *  Parse CSV file to Actuacion.
 */
public class ParserCSV4Actuacion extends ParserCSV<Obj_Actuacion> {

	public ParserCSV4Actuacion() {
		// Rows are decoded as Windows-1252, and the first row is read as data rather than skipped
		// as a header.
		super(4, 0, "cp1252");
		this.setHasHeader(false);
	}
	
	/**
	 * An existing id is updated, otherwise the row is inserted with its CSV id. An existing row
	 * counts as success even when the update changes nothing.
	 */
	@Override
	protected boolean insertObject2DB(Obj_Actuacion o, Context ctx) {
		
		boolean res = false;
		ActuacionDAO dao = new ActuacionDAO(ctx);
		//Existe el registro?
		Obj_Actuacion oc = dao.getById(o.getId());
		if (oc != null) {
			//actualizar
			if (dao.update(o) == 1)
				numRegEditados++;
			
			res = true;		
		}else{
			//Insertar
			res = dao.insertWithID(o);
			if (res) numRegInsertados++;
		}
		return res;


	}

	@Override
	protected Obj_Actuacion convertRowFromCSV2Object() {
		Obj_Actuacion o = new Obj_Actuacion();

		// Only the first four columns are required; a row without the fifth keeps the empty code.
		int l = this.readLength();

			//ID
			o.setId(this.readInt(0));
			//Tipo
			o.setTipo(this.readStr(1));

			//Precio
			o.setPrecio(this.readFloat(2));
			//Borrado
			o.setBorrado(this.readInt(3));

			if (l > 4)
				o.setCodInterno(readStr(4));

		return o;

	}

}
