/*
 * Turns each CSV row into a client and stores it, updating the stored client with the same id when
 * one exists and otherwise inserting it with that id. The inherited counters tally edited and
 * inserted rows.
 */
package com.dorsatix.albaranesplus;

import android.content.Context;

import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.util.ParserCSV;

/**
 * Parse CSV file to Cliente.
 */
public class ParserCSV4Cliente extends ParserCSV<Obj_Cliente> {

	public ParserCSV4Cliente() {
		super(2, 4, "cp1252");
		this.setHasHeader(false);
	}

	@Override
	protected boolean insertObject2DB(Obj_Cliente oCliente, Context ctx) {
		boolean res = false;
		ClienteDAO dao = new ClienteDAO(ctx);
		//existe?
		Obj_Cliente cli = dao.getById(oCliente.getId());
		// An existing client counts as success even if update changes no row; only an update
		// returning 1 raises the edited count.
		if (cli != null) {
			//actualizar
			if (dao.update(oCliente) == 1)
				numRegEditados++;

			res = true;
		}
		else{
			//insertar 
			res = dao.insertWithID(oCliente);
			if (res) numRegInsertados++;
		}
		
		return res;

	}

	@Override
	protected Obj_Cliente convertRowFromCSV2Object() {
		Obj_Cliente cliente = new Obj_Cliente();
		
		// Columns after the name are optional: a four-column row sets cif and address and leaves
		// phone and email untouched.
		int l = this.readLength();
		//ID
		cliente.setId(this.readInt(0));
		//Nombre
		cliente.setNombre(this.readStr(1));
		//cif
		if (l > 2)
			cliente.setCif(this.readStr(2));
		//direccion
		if (l > 3)
			cliente.setDireccion(this.readStr(3));
		//telef
		if (l > 4)
			cliente.setTelefono(this.readStr(4));
		//email
		if (l > 5)
			cliente.setEmail(this.readStr(5));
	
		return cliente;

	}

}
