/*
 * Maps client records between Obj_Cliente and the "clientes" table, with "_id" as the identifier
 * column handled by IdentifiedDAO. Rows are read by column position, so the array from
 * getAllFieldsInDBOrder and the indices in pReadInstanceFromCursor must stay in the same order.
 * The values written leave out the id, so an insert gets its id from the database, and
 * IdentifiedDAO.insert then copies it back into the object.
 */
package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranes.model.Obj_Cliente;

import java.util.ArrayList;

public class ClienteDAO  extends IdentifiedDAO<Obj_Cliente> {

	public static final String cli_idcliente="_id";
    public static final String cli_nombre="nombre";
    public static final String cli_cif="cif";
    public static final String cli_telefono="telefono";
    public static final String cli_email="email";
    public static final String cli_direccion="direccion";

	
	
	public ClienteDAO(Context oContexto){
		super(oContexto,"clientes",cli_idcliente); //TABLE name & ID Field name
	}
	
	
	@Override
	protected Obj_Cliente pReadInstanceFromCursor(Cursor c) {
		// Indices 0–5 follow getAllFieldsInDBOrder: telefono, direccion, email, nombre, _id, cif.
		// Adding a column means changing both places.
		Obj_Cliente oCliente = new Obj_Cliente();
		oCliente.setTelefono(c.getString(0));
		oCliente.setDireccion(c.getString(1));
		oCliente.setEmail(c.getString(2));
		oCliente.setNombre(c.getString(3));

		oCliente.setId(c.getInt(4));
        oCliente.setCif(c.getString(5));

		return oCliente;
	}

	@Override
	protected ContentValues pGenerarContentValue4Instance(Obj_Cliente item) {
		// create row
		ContentValues newValues = new ContentValues();
		newValues.put("telefono", item.getTelefono());
		newValues.put("direccion", item.getDireccion());
		newValues.put("email", item.getEmail());
		newValues.put("nombre", item.getNombre());
        newValues.put("cif",item.getCif());
		return newValues;
	}

	@Override
	protected String[] getAllFieldsInDBOrder() {
		return new String[] { 
				"telefono",
				"direccion",
				"email",
				"nombre",
				"_id", // ID field, using this name (_id) is the right way to make the magic happen!
                "cif"
		};
	}	
	

	@Override
	protected void setId(Obj_Cliente oItem, int newId) {
		oItem.setId(newId);
	}

	
   	public ArrayList<Obj_Cliente> listAllCliente() {
		// No filter is passed and rows are sorted by nombre, so every client comes back in name
		// order.
		ArrayList<Obj_Cliente> vItem=super.list(null,"nombre");
		return vItem;
	}
	
	/**
	 * Returns the first row whose nombre equals the given text exactly. For O'Brien the filter
	 * becomes nombre='O''Brien', and a null argument is turned into the text "null" by
	 * String.valueOf.
	 */
	public Obj_Cliente findByNombre(String nombreCliente) {
		// single quotes are doubled so the name cannot break out of the SQL literal
		return super.getFirst(cli_nombre+"='"+String.valueOf(nombreCliente).replace("'", "''") + "'",null);
	}
	
	
	/**
	 * Returns -1 when no client has that name.
	 */
	public long findIDByNombre(String nombreCliente) {
		Obj_Cliente oItem = this.findByNombre(nombreCliente);
		return oItem==null?-1:oItem.getId();
	}	
	


	
}
