/*
 * Reads and writes the application settings, kept as a single row of the "configuracion" table
 * keyed by the "idempresa" column. The constructor is private, so callers go through
 * getConfiguracion and saveConfiguracion. Each of these builds a fresh DAO and delegates to
 * SingleDAO. get loads the row with id valorIdUnico, or returns a new unsaved instance carrying
 * that id. save tries an update first and inserts only when no row matched. Column positions in
 * getAllFieldsInDBOrder must match the indices read in pReadInstanceFromCursor.
 */
package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranes.model.Obj_Configuracion;

public class ConfiguracionDAO  extends SingleDAO<Obj_Configuracion> {
	
	
	 public static final String tipo_moneda="moneda";
	 public static final String verdatoseconomicos ="verdatos";
	 public static final String codigo_Empresa ="codigoEmpresa";
	 public static final String id_empresa ="idempresa";
	 public static final String nextNumAlbaran ="next_num_albaran";
	 
	 
	 
	 
		@Override
		protected Obj_Configuracion pReadInstanceFromCursor(Cursor c) {
			
			// Indices follow getAllFieldsInDBOrder: moneda 0, verdatos 1, codigoEmpresa 2,
			// idempresa 3, next_num_albaran 4.
			Obj_Configuracion oItem = new Obj_Configuracion();
			
			// moneda
			oItem.setMoneda(c.getString(0));
			
			// ver datos económicos?
			oItem.setVerDatosEconomicos(c.getInt(1));
			
			oItem.setCodigoEmpresa(c.getString(2));

			oItem.setId(c.getInt(3));
			
			oItem.setNextNumAlbaran(c.getLong(4));
			
			return oItem;
		}

		@Override
		protected ContentValues pGenerarContentValue4Instance(Obj_Configuracion item) {
			
			
			ContentValues newValues = new ContentValues();
			newValues.put(tipo_moneda, item.getMoneda());
			newValues.put(verdatoseconomicos, item.getVerDatosEconomicos());
			newValues.put(codigo_Empresa, item.getCodigoEmpresa());
			newValues.put(nextNumAlbaran, item.getNextNumAlbaran());
			// The id is written too, so an insert stores the row under the object's own id rather
			// than one the database picks, and later get calls find it.
			newValues.put(id_empresa, item.getId());
			
			return newValues;
		}

		@Override
		protected String[] getAllFieldsInDBOrder() {
			return new String[] { 
					tipo_moneda,
					verdatoseconomicos,
					codigo_Empresa,
					id_empresa,
					nextNumAlbaran
			};
		}	
		

		@Override
		protected void setId(Obj_Configuracion oItem, int newId) {
			oItem.setId(newId);
		}

		@Override
		protected Obj_Configuracion createNewInstance() {
			Obj_Configuracion oItem;
			oItem = new Obj_Configuracion();
			// Giving new instances the fixed id makes the update in save target the same row that
			// get reads.
			oItem.setId(valorIdUnico);
			return oItem;
		}


		
		private ConfiguracionDAO(Context oContexto){
			super(oContexto,"configuracion",id_empresa); //TABLE name & ID Field name
		}
		
		
		static public Obj_Configuracion getConfiguracion(Context oContexto){
			ConfiguracionDAO oDAO = new ConfiguracionDAO(oContexto);
			return oDAO.get();
		}

		
		static public boolean saveConfiguracion(Context oContexto, Obj_Configuracion oItem){
			ConfiguracionDAO oDAO = new ConfiguracionDAO(oContexto);
			return oDAO.save(oItem, id_empresa);
		}
		
		
		@Override
		public Obj_Configuracion getById(long id) {
	        Obj_Configuracion configuracion = null;
	        boolean ok;
	        String[] campos = getAllFieldsInDBOrder();
        	boolean recienAbierto = open();
        	Cursor c = queryComplex(campos, id_empresa + " = " + id, null);
        	ok = c.moveToFirst();
        	if (ok) {
        		configuracion = pReadInstanceFromCursor(c);
        	}
        	c.close();
        	tryClose(recienAbierto);
	        return configuracion;
	    }
}
