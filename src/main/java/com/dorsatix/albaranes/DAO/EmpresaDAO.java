/*
 * Stores the company profile as a single row of the "empresa" table, with "_id" as the identifier
 * column. As in ConfiguracionDAO, the private constructor limits access to getEmpresa and
 * saveEmpresa. These rely on SingleDAO to read the row with id valorIdUnico, or hand back a new
 * unsaved instance with that id. SingleDAO also updates that row, falling back to an insert when
 * nothing was updated. All ten columns are read by position, so getAllFieldsInDBOrder and
 * pReadInstanceFromCursor must list them in the same order.
 */
package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranes.model.Obj_Empresa;

public class EmpresaDAO  extends SingleDAO<Obj_Empresa> {

	public static final String trabajador  ="trabajador";
	public static final String nombre ="nombre";
	public static final String direccion ="direccion";
	public static final String idempresa ="_id";
	public static final String cif ="cif";
	public static final String email ="email";
	public static final String telefono ="telefono";
	public static final String logotipo ="logotipo";
	public static final String publicidad ="publicidad";
	public static final String clausulas ="clausulas";
	
	 
	 
	@Override
	protected Obj_Empresa pReadInstanceFromCursor(Cursor c) {
		
		// Indices 0–9 follow getAllFieldsInDBOrder, with the id at index 4 between nombre and cif.
		Obj_Empresa oItem = new Obj_Empresa();
		
		oItem.setTelefono(c.getString(0));
		oItem.setDireccion(c.getString(1));
		oItem.setEmail(c.getString(2));
		oItem.setNombre(c.getString(3));
		oItem.setId(c.getInt(4));
        oItem.setCif(c.getString(5));
        oItem.setTrabajador(c.getString(6));
        oItem.setLogotipo(c.getString(7));
        oItem.setPublicidad(c.getString(8));
        oItem.setClausulas(c.getString(9));

		return oItem;
	}

	@Override
	protected ContentValues pGenerarContentValue4Instance(Obj_Empresa item) {
		
		
		ContentValues newValues = new ContentValues();
		newValues.put(telefono, item.getTelefono());
		newValues.put(direccion, item.getDireccion());
		newValues.put(email, item.getEmail());
		newValues.put(nombre, item.getNombre());
		newValues.put(cif, item.getCif());
		newValues.put(trabajador, item.getTrabajador());
		newValues.put(logotipo, item.getLogotipo());
		newValues.put(publicidad, item.getPublicidad());
		newValues.put(clausulas, item.getClausulas());
		
		// Unlike ClienteDAO, the id is included. A first-time insert therefore stores the row
		// under valorIdUnico, and the next update's filter "_id = 1" matches it.
		newValues.put(idempresa, item.getId());
		
		return newValues;
	}

	@Override
	protected String[] getAllFieldsInDBOrder() {
		return new String[] { 
				telefono,
				direccion,
				email,
				nombre,
				idempresa,
				cif,
				trabajador,
				logotipo,
				publicidad,
				clausulas
		};
	}	
	

	@Override
	protected void setId(Obj_Empresa oItem, int newId) {
		oItem.setId(newId);
	}

	@Override
	protected Obj_Empresa createNewInstance() {
		Obj_Empresa oItem;
		oItem = new Obj_Empresa();
		oItem.setId(valorIdUnico);
		return oItem;
	}


	
	private EmpresaDAO(Context oContexto){
		super(oContexto,"empresa",idempresa); //TABLE name & ID Field name
	}
	
	
	static public Obj_Empresa getEmpresa(Context oContexto){
		EmpresaDAO oDAO = new EmpresaDAO(oContexto);
		return oDAO.get();
	}

	
	static public boolean saveEmpresa(Context oContexto, Obj_Empresa oItem){
		EmpresaDAO oDAO = new EmpresaDAO(oContexto);
		// Returns true only when exactly one row was updated or the fallback insert succeeded.
		// More than one updated row gives false.
		return oDAO.save(oItem, idempresa);
	}

	

}
