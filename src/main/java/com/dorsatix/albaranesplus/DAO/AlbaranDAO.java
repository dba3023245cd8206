/*
 * Maps rows of the albaran table to Obj_Albaran objects and offers listings, bulk deletes that
 * also clear the matching rows of lineas, and both directions of sync with a server. Outbound,
 * list4Sync gathers changed albaranes with their lines and the server ids of their client and
 * actuaciones. Inbound, syncJSON applies a server JSON array by updating or inserting each albaran
 * and then rebuilding its lines. Position-based reads depend on the column order of
 * getAllFieldsInDBOrder, and the base query helpers need the shared connection already open, so
 * methods pair open with tryClose.
 */
package com.dorsatix.albaranesplus.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.sincronizador.SyncHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbaranDAO extends IdentifiedDAO<Obj_Albaran> {
	
	public static final String idalbaran = "_id";
	/* 		 actuaciones, las 6 siguientes  	    */
	public static final String act1 = "actu1";
	public static final String act2 = "actu2";
	public static final String act3 = "actu3";
	public static final String act4 = "actu4";
	public static final String act5 = "actu5";
	public static final String act6 = "actu6";
	public static final String esfirma = "es_firmado";
	public static final String totalHoras = "total_horas";
	public static final String idCliente = "id_cliente";
	public static final String Cliente = "cliente";
	public static final String horaInicio = "hora_inicio";
	public static final String horaFin = "hora_fin";
	public static final String fechaCreacion = "fecha_creacion";  //  "yyyyMMdd"
	public static final String campoObservaciones = "observaciones";
	public static final String campoNotaInterna = "nota_interna";
	public static final String numAlbaran  = "num_albaran";

	public AlbaranDAO(Context context) {
		super(context, "albaran", idalbaran);
	}

	/*
	 * ----------------------------------------------
	 * 		Implementaciones de los Metodos Abstractos
	 * ----------------------------------------------
	 */
	@Override
	protected Obj_Albaran pReadInstanceFromCursor(Cursor cursor){
		// Indexes follow getAllFieldsInDBOrder: actu6 down to actu1 at 0-5, es_firmado 6 through
		// _id 13, observaciones 14, num_albaran 15, sync columns 16-18, and nota_interna last at
		// 19, which is why it is read out of sequence.
		Obj_Albaran temp = new Obj_Albaran();
		
		temp.setActuacion6(cursor.getString(0));
		temp.setActuacion5(cursor.getString(1));
		temp.setActuacion4(cursor.getString(2));
		temp.setActuacion3(cursor.getString(3));
		temp.setActuacion2(cursor.getString(4));
		temp.setActuacion1(cursor.getString(5));
		temp.setEsFirmado(cursor.getInt(6));
		temp.setTotalHoras(cursor.getInt(7));
		temp.setIdCliente(cursor.getInt(8));
		temp.setCliente(cursor.getString(9));
		temp.setHoraFin(cursor.getInt(10));
		temp.setHoraInicio(cursor.getInt(11));
		temp.setFechaCreacion(cursor.getString(12));
		temp.setId(cursor.getInt(13));
		temp.setObservaciones(cursor.getString(14)); //nullable
		temp.setNotaInterna(cursor.getString(19)); //nullable
		temp.setNumAlbaran(cursor.getString(15));
		
		pReadInstanceFromSyncHelper(cursor, temp.getSyncHelper(), 16);

		return temp;
	}

	
	@Override
	protected ContentValues pGenerarContentValue4Instance(Obj_Albaran alba){
		// _id is not among the written values; a null observaciones or nota_interna is stored as
		// SQL NULL.
		ContentValues content = new ContentValues();

		content.put(act1, alba.getActuacion1());
		content.put(act2, alba.getActuacion2());
		content.put(act3, alba.getActuacion3());
		content.put(act4, alba.getActuacion4());
		content.put(act5, alba.getActuacion5());
		content.put(act6, alba.getActuacion6());
		content.put(esfirma, alba.getEsFirmado());
		content.put(totalHoras, alba.getTotalHoras());
		content.put(idCliente, alba.getIdCliente());
		content.put(Cliente, alba.getCliente());
		content.put(horaInicio, alba.getHoraInicio());
		content.put(horaFin, alba.getHoraFin());
		content.put(fechaCreacion, alba.getFechaCreacion());
		content.put(campoObservaciones, alba.getObservaciones()); //nullable
		content.put(campoNotaInterna, alba.getNotaInterna());	//nullable
		content.put(numAlbaran, alba.getNumAlbaran());

		pGenerarContentValue4SyncHelper(alba.getSyncHelper(),content);

		return content;
	}

	@Override
	protected void setId(Obj_Albaran object, int id) {
		object.setId(id);
	}

	@Override
	protected String[] getAllFieldsInDBOrder() {
		// Must stay in step with the indexes in pReadInstanceFromCursor; inserting a column
		// anywhere but the end shifts every later index.
		String[] ordered_cols = {
				act6, act5, act4, act3, act2, act1,
				esfirma, totalHoras, idCliente, Cliente, horaFin, horaInicio,
				fechaCreacion, idalbaran, campoObservaciones, numAlbaran,
				"_idServer", "_hashCreation", "_lastChange",
				campoNotaInterna,
		};
		return ordered_cols;
	}

	@Override
	public Obj_Albaran instanciateObject() {
		return new Obj_Albaran();
	}

	/*
	 * ----------------------------------------------
	 * 		Metodos con SQL propio a la clase
	 * ----------------------------------------------
	 */
	
	public boolean eliminarListadoAlbaranes(ArrayList<Obj_Albaran> listado){
		//Eliminar los albaranes y sus lineas de la BD de la aplicación
		LineaDAO LDAO = new LineaDAO(this.myContext);
		// Each albaran's lines are deleted before the albaran itself; true is returned whatever
		// the deletes report.
		for (Obj_Albaran alba : listado){
			LDAO.deleteLineas4Albaran(alba.getId()); //eliminar cada una de las lineas asociadas
			delete(alba);
		}
		return true;
	}
	
	public ArrayList<Obj_Albaran> listAll() {
		return super.list(null, null);
	}
	
	public ArrayList<Obj_Albaran> listAllPorFecha() {
		// fecha_creacion is yyyyMMdd text, so descending text order puts the newest date first.
		return super.list(null, fechaCreacion+" DESC");
	}
	
	public ArrayList<Obj_Albaran> listarAlbaranesPorFirmaCliente(long idCliente, int esFirmado) {
		// Both numbers are concatenated into the filter, e.g. idCliente 7 and esFirmado 1 give
		// id_cliente=7 AND es_firmado=1.
		return super.list(AlbaranDAO.idCliente+"="+idCliente+" AND "+esfirma+"="+esFirmado, null);
	} 

	
	public ArrayList<Obj_Albaran> listarAlbaranesPorCliente(long idCliente) {
		return super.list(AlbaranDAO.idCliente+"="+idCliente, null);
	} 
	
	public ArrayList<Obj_Albaran> listBetweenDates(Calendar from, Calendar to){
		String format = "yyyyMMdd";
		// Locale.US keeps the formatted digits ASCII whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		
		/*Compare the date strings instead of the dates*/
		String desde = sdf.format(from.getTime());
		// BETWEEN includes both ends; same-length yyyyMMdd strings compare in date order, and the
		// time of day on the Calendars is dropped.
		String hasta = sdf.format(to.getTime());
		return super.list(	this.fechaCreacion+" BETWEEN '"+desde+"' AND '"+hasta+"'", 
							null); 
	}

	public long findLastId4Albaran(){
		// queryComplex does not open the connection itself. The result is the _id of the last row
		// in the unsorted query result, or 0 when the table is empty.
		boolean autoClose = this.open();
		long id = 0;
		Cursor cursor = super.queryComplex(new String[]{this.idalbaran}, null, null);
		
		if (cursor.moveToLast()){
			id = cursor.getInt(0);
		}
		
		cursor.close();
		tryClose(autoClose);
		return id;
	}

	public long findNextId4Albaran(){
		// A last id of 41 gives 42; an empty table gives 1.
		return findLastId4Albaran()+1;
	}
	
	public boolean eliminarTodos(){
		LineaDAO dao = new LineaDAO(myContext);
		// A null filter deletes every row: all lines first, then every albaran.
		dao.deleteComplex(null);
		deleteComplex(null);
		return true;
	}



	/**
	 * Builds {"insert": [...], "update": [...]} from albaranes whose _lastChange is set; returns
	 * null on a JSON or encoding error.
	 */
	public JSONObject list4Sync(LineaDAO ldao){
		JSONObject albarans_total = new JSONObject();
		JSONArray albarans_in = new JSONArray();
		JSONArray albarans_up = new JSONArray();

		boolean autoClose = open();
		// The inner join leaves out albaranes with no matching client and appends the client's
		// server id as the last column. pReadInstanceFromCursor reads albaran.* by position, so it
		// expects the table's own column order to match getAllFieldsInDBOrder.
		String query = "SELECT albaran.*, clientes._idServer as id_cliente4Server FROM " +
						"albaran INNER JOIN clientes" +
						" ON albaran.id_cliente = clientes._id" +
						" WHERE albaran._lastChange is not null";

		Cursor cursor = rawQuery(query, null);

		try {
			if (cursor.moveToFirst()){

				do{
					Obj_Albaran alba = pReadInstanceFromCursor(cursor);
					JSONObject alba_full = alba.castToJSON();

					//Obtenemos el idServer del cliente al que pertenece este albaran
					alba_full.put("id_cliente4Server", cursor.getLong(cursor.getColumnCount()-1));

					// Lines are read with LineaDAO's positional reader, with the actuacion server
					// id as the last column; a line whose actuacion has no row is left out by the
					// join.
					query = "SELECT lineas.*, actuacion._idServer as id_actuacion4Server " +
							"FROM lineas INNER JOIN actuacion" +
							" ON lineas.idActuacion = actuacion._id" +
							" where lineas.idAlbaran = ?";
					String argum[] = {String.valueOf(alba.getId())};
					Cursor alba_lineas_cursor = rawQuery(query, argum);

					JSONArray lineas = new JSONArray();
					if (alba_lineas_cursor.moveToFirst()){
						do{
							JSONObject linea_full = ldao.pReadInstanceFromCursor(alba_lineas_cursor).castToJSON();

							//Obtenemos el idServer de la actuacion a la que pertenece esta linea
							linea_full.put("id_actuacion4Server", alba_lineas_cursor.getLong(alba_lineas_cursor.getColumnCount()-1));
							lineas.put(linea_full);
						}while (alba_lineas_cursor.moveToNext());
					}
					alba_lineas_cursor.close();
					alba_full.put("lineas", lineas);
					SyncHelper syncHelper = alba.getSyncHelper();
					// An albaran needing insert sync goes only to insert; update is checked only
					// otherwise, and one needing neither is skipped.
					if (syncHelper.needsSync()){
						if (syncHelper.needsInsertSync())
							albarans_in.put(alba_full);
						else
							if (syncHelper.needsUpdateSync())
							albarans_up.put(alba_full);
					}
					Log.d("AlbaranDAO", "Info... "+cursor.toString());
				} while (cursor.moveToNext());
			}
			albarans_total.put("insert", albarans_in);
			albarans_total.put("update", albarans_up);
		} catch (JSONException e) {
			Log.e("AlbaranDAO", "Error al extraer albaranes de BD para sincronizacion");
			return null;
		} catch (UnsupportedEncodingException e) {
			Log.e("AlbaranDAO", "Error al codificar datos a UTF-8");
			return null;
		}

		cursor.close();
		tryClose(autoClose);

		return albarans_total;
	}


	/**
	 * Applies server albaranes one by one: update by _idServer, insert when the update does not
	 * touch exactly one row, then replace its lines. Returns false at the first failed insert or
	 * JSON or decoding error. Keys starting with __ written into the input objects record each
	 * step.
	 */
	public boolean syncJSON(JSONArray albaranesJSON){
		boolean autoClose = open();
		JSONObject albaJSON;

		// Nulling _lastChange and _hashCreation marks the row as matching the server; the client
		// is found from its server id by subquery, so an unknown client sets id_cliente to NULL.
		SQLiteStatement cambioAlba = compileStatement(
				"UPDATE albaran"+
				" SET "+
				esfirma+" = ?, "+
				totalHoras+" = ?, "+
				idCliente+" = (SELECT clientes._id FROM clientes WHERE clientes._idServer=?), "+
				Cliente+" = ?, "+
				horaInicio+" = ?, "+
				horaFin+" = ?, "+
				fechaCreacion+" = ?, "+
				campoObservaciones+" = ?, "+
				campoNotaInterna+" = ?, "+
				numAlbaran+" = ?, "+
				"_lastChange = null, "+
				"_hashCreation = null"+
				" WHERE _idServer = ?"
		);

		// INSERT ... SELECT FROM clientes inserts a row only when a client has the given server
		// id; bind 10 is the albaran's server id and bind 11 the client's server id in the WHERE.
		SQLiteStatement insertAlba = compileStatement(
				"INSERT INTO " +
				"albaran("+
					esfirma+","+
					totalHoras+","+
					idCliente+", "+
					Cliente+", "+
					horaInicio+", "+
					horaFin+", "+
					fechaCreacion+", "+
					campoObservaciones+", "+
					campoNotaInterna+", "+
					numAlbaran+", "+
					"_lastChange, "+
					"_hashCreation, "+
					"_idServer) "+
				"SELECT ?,?, clientes._id ,?,?,?,?,?,?,?, null, null, ? FROM clientes WHERE clientes._idServer=?"
		);

		SQLiteStatement deleteLineas = compileStatement(
				"DELETE FROM " +
				"lineas" +
				" WHERE lineas.idAlbaran"+
				" = (SELECT albaran."+AlbaranDAO.idalbaran+" FROM albaran WHERE albaran._idServer=?)"
		);

		// The cross join of albaran and actuacion, each picked by server id, yields one row when
		// each id matches a single row and none when either is missing.
		SQLiteStatement insertLinea = compileStatement(
				"INSERT INTO " +
				"lineas("+
					"idAlbaran,"+
					"idActuacion,"+
					"cantidad,"+
					"precio,"+
					"iva)"+
				" SELECT albaran."+AlbaranDAO.idalbaran+","+
					"actuacion."+ActuacionDAO.idactuacion+",?,?,?" +
				" FROM albaran,actuacion"+
				" WHERE albaran._idServer = ?"+
					" AND actuacion._idServer = ?"
		);


		long numMod;
		try{

			for (int i=0; i<albaranesJSON.length(); i++){

				albaJSON = albaranesJSON.getJSONObject(i);
				albaJSON.put("__IN", true);

				cambioAlba.clearBindings();
				cambioAlba.bindLong(1, albaJSON.getInt("es_firmado"));
				cambioAlba.bindLong(2, albaJSON.getInt("total_horas"));
				cambioAlba.bindLong(3, albaJSON.getLong("id_cliente"));
				// Text fields arrive URL-encoded and are decoded as UTF-8; e.g. a%20b and a+b both
				// become "a b".
				cambioAlba.bindString(4, URLDecoder.decode(albaJSON.getString("cliente"), "utf-8"));	//Cliente
				cambioAlba.bindLong(5, albaJSON.getInt("hora_inicio"));
				cambioAlba.bindLong(6, albaJSON.getInt("hora_fin"));
				cambioAlba.bindString(7, albaJSON.getString("fecha_creacion"));
				cambioAlba.bindString(8, URLDecoder.decode(albaJSON.getString("observaciones"), "utf-8"));
				cambioAlba.bindString(9, URLDecoder.decode(albaJSON.getString("nota_interna"), "utf-8"));
				cambioAlba.bindString(10, URLDecoder.decode(albaJSON.getString("num_albaran"), "utf-8"));
				// Binds follow the ? marks: 1-10 the fields in SET order, 11 the albaran's server
				// id for the WHERE.
				cambioAlba.bindLong(11, albaJSON.getInt("id")); //idServer

				numMod = cambioAlba.executeUpdateDelete();
				albaJSON.put("__numAlbAffected(Upd)", numMod);
				// Zero rows updated means this albaran is not stored locally yet.
				if (numMod != 1){

					// =========== __INSERT ===========
					albaJSON.put("__INSERT", true);

					insertAlba.clearBindings();
					insertAlba.bindLong(1, albaJSON.getInt("es_firmado"));
					insertAlba.bindLong(2, albaJSON.getInt("total_horas"));
					
					insertAlba.bindString(3, URLDecoder.decode(albaJSON.getString("cliente"), "utf-8"));	//Cliente
					insertAlba.bindLong(4, albaJSON.getInt("hora_inicio"));
					insertAlba.bindLong(5, albaJSON.getInt("hora_fin"));
					
					insertAlba.bindString(6, albaJSON.getString("fecha_creacion"));
					insertAlba.bindString(7, URLDecoder.decode(albaJSON.getString("observaciones"), "utf-8"));
					insertAlba.bindString(8, URLDecoder.decode(albaJSON.getString("nota_interna"), "utf-8"));
					insertAlba.bindString(9, URLDecoder.decode(albaJSON.getString("num_albaran"), "utf-8"));
					insertAlba.bindLong(10, albaJSON.getInt("id"));	//idServer
					insertAlba.bindLong(11, albaJSON.getLong("id_cliente"));	//idServer del cliente

					// executeInsert gives -1 when no row was inserted, as when no client has that
					// server id.
					long newId = insertAlba.executeInsert();
					albaJSON.put("newID(Ins)", newId);
					if (newId == -1){
						//Error!!
						albaJSON.put("__FAIL","FAIL");
						return false;
					}
				} else {

					// =========== __DELETE ===========
					//Eliminamos líneas del albarán
					//NOTA: Se podrian filtrar a nivel de líneas también
					deleteLineas.clearBindings();
					// The update found the albaran, so its old lines are removed before the JSON
					// lines are inserted below.
					deleteLineas.bindLong(1, albaJSON.getInt("id"));


					numMod = deleteLineas.executeUpdateDelete();
					albaJSON.put("__numDeleted", numMod);
				}

				// INSERCION de NUEVAS LINEAS
				JSONArray lineas = albaJSON.getJSONArray("lineas");
				JSONObject linea;
				for(int j=0 ; j < lineas.length(); j++){
					linea = lineas.getJSONObject(j);

					insertLinea.clearBindings();
					insertLinea.bindDouble(1, linea.getDouble("cantidad"));
					insertLinea.bindDouble(2, linea.getDouble("precio"));
					insertLinea.bindDouble(3, linea.getDouble("iva"));
					insertLinea.bindLong(4, albaJSON.getInt("id"));
					// Binds 1-3 take cantidad, precio and iva; bind 4 picks the albaran by its
					// server id and bind 5 the actuacion by its server id.
					insertLinea.bindLong(5, linea.getInt("id_actuacion4Server"));

					long idNewLinea = insertLinea.executeInsert();
					linea.put("__idNewLinea", idNewLinea);

					// 0 or less means no line was inserted, e.g. when the actuacion server id has
					// no local row.
					if (idNewLinea <= 0) {
						//Error!!
						return false;
					}
				}

				albaJSON.put("__OUT",true);
			}


		}catch (JSONException e) {
			Log.e("AlbaranDAO", "Error al sincronizar albaranes en BD");
			return false;
		} catch (UnsupportedEncodingException e) {
			Log.e("AlbaranDAO", "Error al codificar datos a UTF-8");
			return false;
		}

		tryClose(autoClose);
		return true;

	}

	/**
	 * Returns a cursor of _id, fecha_creacion, num_albaran, es_firmado and the client's nombre,
	 * which the caller must close. filtro_firmado 1 or 0 filters by es_firmado and any other value
	 * applies no filter; ordenacion is appended as raw SQL.
	 */
	public Cursor getCursor(int filtro_firmado, String ordenacion, String campoBusqueda){
		String query = "SELECT albaran._id, albaran.fecha_creacion, " +
				"albaran.num_albaran, " +
				"albaran.es_firmado, " +
				"clientes.nombre" +
				" FROM albaran" +
				" INNER JOIN clientes" +
				" ON albaran.id_cliente = clientes._id";

		boolean modfWhereClause = false;
		if (filtro_firmado == 1){
			query += " WHERE "+esfirma+" = 1 ";
			modfWhereClause = true;
		} else {
			if (filtro_firmado == 0){
				query += " WHERE "+esfirma+" = 0 ";
				modfWhereClause = true;
			}
		}

		if (campoBusqueda != null && campoBusqueda.trim().length()>0){
			//Añadimos los filtros de busqueda
			query += modfWhereClause? " AND " : " WHERE ";
			// Quotes are doubled and the term wrapped in %, so 1'2 becomes LIKE '%1''2%', matched
			// against number, client name and date.
			String palabra = " LIKE '%"+campoBusqueda.replace("'", "''")+"%'";
			query = query+"("
					+AlbaranDAO.numAlbaran + palabra
					+" OR "
					+"clientes.nombre" +palabra
					+" OR "
					+"albaran."+ fechaCreacion + palabra
					+")";
		}

		if (ordenacion != null && !ordenacion.isEmpty()){
			query += " ORDER BY "+ordenacion;
		}

		JSONObject albarans_total = new JSONObject();
		JSONArray albarans_in = new JSONArray();
		JSONArray albarans_up = new JSONArray();
		boolean autoClose = open();
		Cursor c = rawQuery(query, null);
		// The query runs lazily: getCount reads the rows now, before tryClose may close the database.
		c.getCount();
		tryClose(autoClose);
		return c;
	}

}
