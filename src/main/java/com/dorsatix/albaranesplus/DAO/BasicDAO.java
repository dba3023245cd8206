package com.dorsatix.albaranesplus.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dorsatix.albaranesplus.AlbaranesSQLiteHelper;
import com.dorsatix.albaranesplus.model.modelObjectBasic;

import java.util.ArrayList;

/* ----------------------------------------------
 * 		Clase Abstracta Basica para DAOs
 * 
 * 		Los objetos basados en esta clase, 
 * 		solamente tienen que definir los
 * 		metodos abstractos y pueden basar
 * 		su comportamiento SQL-CRUD basico
 * 		en los metodos de esta misma clase.
 * 		Asimismo, podran implementar sus metodos
 * 		propios SQL propios haciendo uso de 
 * 		los metodos 'protected' de esta clase.
 * ----------------------------------------------
 */

public abstract class BasicDAO<T extends modelObjectBasic> {

	protected String TABLA = "";         //Nombre tabla BD.DD

	protected Context myContext;  		 //Contexto
	private AlbaranesSQLiteHelper dbHelper; //Helper
	/*
	 Objeto SQLite compartido (estatico) sobre
	 el que se realizan las operaciones
	 */
	private static SQLiteDatabase internalBD = null;

	/*
	 Contador del numero de veces que se accede
	 a la BD, de modo que solo se cierre al ultimo
	 usuario que libera la BD
	 */
	private static int numOpened = 0;

	/*
	 Marca de los hilos que ya cuentan en numOpened, de modo
	 que cada hilo cuente una vez aunque encadene aperturas
	 */
	private static final ThreadLocal<Boolean> abiertaEnHilo = new ThreadLocal<>();

	//Para diferenciar la conexion execpcional de la transacion
	//de la conexion encadenada dentro de la transaccion
	//(y evitar usar un contador de veces abiertas)
	private boolean _openOnTransaction = false;
	// Si fue este DAO quien inicio la transaccion (y por tanto quien la termina)
	private boolean _inicioTransaccion = false;


	/**
	 * Constructor basico
	 * @param context : contexto que manda instanciar el objeto
	 */
	public BasicDAO(Context context, String tabla){
		this.dbHelper = new AlbaranesSQLiteHelper(context);
		this.myContext = context;
		this.TABLA = tabla;
	}


	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	//													//
	//	METODOS ABSTRACTOS (proporcionan detalles a 	//
	//  	la implementacion de las clases)			//
	//													//
	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////

	/**
	 * Instancia un objeto a partir de un cursor de la base
	 * @param cursor a leer
	 * @return instancia creada y rellena con los datos del cursor
	 */
	protected abstract T pReadInstanceFromCursor(Cursor cursor);
	
	protected abstract ContentValues pGenerarContentValue4Instance(T object);
	
	protected abstract String[] getAllFieldsInDBOrder();



	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	//												//
	//	METODOS FINALES para SQL-Operations from	//
	//  		SQLiteDB interface, y las			//
	//  		que se definen aquí por convenir	//
	//  		así a las clases DAO.				//
	//												//
	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////

	/*
	 * MODIFY DATA API
	 * =====================================================
	 */
	protected final long insertComplex(ContentValues initialValues){
		boolean autoClose = open();
        Log.d("BasicDAO","inserting... [" + initialValues.toString() +"]");
        // Returns the new row id, or -1 on failure.
        long id = internalBD.insert(TABLA, null, initialValues);
        Log.d("BasicDAO"," + inserted with ID = " + id);
		tryClose(autoClose);
        return id;
    }
	protected final long updateComplex(ContentValues initialValues, String where){
		boolean autoClose = open();
		try {
			Log.d("BasicDAO","updating... filter ["+where+"] with data [" + initialValues.toString() +"]");
			// A null where updates every row. The filter takes no bind arguments, so its values must
			// already be in the string. An update that throws (a constraint) still releases the connection.
			long updated = internalBD.update(TABLA, initialValues, where, null);
			Log.d("BasicDAO"," + updated "+updated+" registers");
			return updated;
		} finally {
			tryClose(autoClose);
		}
    }
    protected final long replaceComplex(ContentValues initialValues){
		boolean autoClose = open();
        Log.d("BasicDAO","replacing... [" + initialValues.toString() + "]");
        // Returns the row id of the replaced or inserted row, or -1 on failure.
        long replaced = internalBD.replace(TABLA, null, initialValues);
        Log.d("BasicDAO"," + replaced with return value "+replaced);
		tryClose(autoClose);
        return replaced;
    }
	protected final int deleteComplex(String where){
		boolean autoClose = open();
        Log.d("BasicDAO","deleting... filter [" + where  + "]");
        // A null where deletes every row of the table.
        int deleted =internalBD.delete(TABLA, where, null);
        Log.d("BasicDAO"," + deleted " + deleted + " registers");
		tryClose(autoClose);
        return deleted;
    }
	/**
	 * This does not open the connection. The caller must have called open() and keep it open while
	 * the cursor is used.
	 */
	protected final Cursor queryComplex(String[] columns, String where, String order){
        Log.d("BasicDAO","querying... filter ["+where+"], order [" + order + "], fields [" + columns + "]");
        Cursor c =internalBD.query(false, TABLA, columns, where, null,
							   null, null, order, null);
        Log.d("BasicDAO"," + queryed " + c.getCount() + " registers");
        return c;
    }
	/**
	 * Same precondition as queryComplex. params bind the ? placeholders in order.
	 */
	protected final Cursor rawQuery(String query, String[] params){
        Log.d("BasicDAO","rawQuery... ");
        Cursor c =internalBD.rawQuery(query, params);
        Log.d("BasicDAO"," + queryed " + c.getCount() + " registers");
        return c;
    }

	/**
	 * Needs an open connection. The statement belongs to it and cannot be used once it closes.
	 */
	protected final SQLiteStatement compileStatement(String query){
		return internalBD.compileStatement(query);
	}

	/*
	 *	Proporcionan toda la infraestructura
	 *	para operaciones simples en la BB.DD
	 *	SQLite de Android sin tener que rescribir
	 *	todos estos pasos, lo que hacen los metodos
	 *	públicos correspondientes es obtener todos
	 *	los campos de la clase y llamar a estos metodos.
	 */
	protected final T getFirst(String filtros, String order){

		String[] campos = getAllFieldsInDBOrder();

		// -----------------------------------
		boolean autoClose = this.open();
		T object = null;
		Cursor cursor = null;
		cursor = queryComplex(campos, filtros, order);

		// Only the first row is read. Returns null when nothing matches.
		if (cursor.moveToFirst()){
			object = pReadInstanceFromCursor(cursor);
		}

		cursor.close();
		tryClose(autoClose);
		return object;
	}

	/**
	 * Obtiene una lista de objetos pertenecientes a
	 * la tabla de la BB.DD. de este DAO según los filtros y orden
	 * @param filtros : string por el que elemento podria ser filtado
	 *                  por ejemplo idOperario=10
	 * @param order   : en que orden deben ser retornados
	 * @return list<T> : lista de objetos devuelta
	 */
	protected final ArrayList<T> list(String filtros, String order){

		ArrayList<T> listado = new ArrayList<T>();
		String[] campos = getAllFieldsInDBOrder();

		// -----------------------------------
		boolean autoClose = this.open();
		Cursor cursor = null;
		cursor = queryComplex(campos, filtros, order);

		// Never returns null: no match gives an empty list.
		if (cursor.moveToFirst()){
			do{
				listado.add(pReadInstanceFromCursor(cursor));
			}while (cursor.moveToNext());
		}

		cursor.close();
		tryClose(autoClose);
		return listado;
	}


	/**
	 * One connection is shared by every DAO instance, table and thread. The first open of each
	 * thread gets true, is counted, and must pass that to tryClose; nested opens on that thread
	 * get false, so their tryClose leaves it open. The last thread to release it closes it.
	 * Throws SQLException if the database is still not open after one retry.
	 */
	protected final boolean open() throws SQLException{
		synchronized (BasicDAO.class) {

			boolean opened = false;

			if (internalBD==null){
				internalBD = dbHelper.getWritableDatabase();
				//Se reintenta si la BD obtenida no esta abierta
				if (!internalBD.isOpen()){
					internalBD = dbHelper.getWritableDatabase();
				}
			}
			if (abiertaEnHilo.get() == null){
				abiertaEnHilo.set(true);
				numOpened++;
				opened = true;
			}

			if (internalBD.isOpen()){
				Log.w("BasicDAO.recuento", "numOpened: "+numOpened);
				return opened;
			}


			// Undo the count taken above before failing.
			if (opened) { numOpened--; abiertaEnHilo.remove(); }
			Log.e("BasicDAO.open", "La BD existe y no esta abierta!!!");
			throw new SQLException();
		}
	}

	protected final void tryClose(boolean authorization){
		synchronized (BasicDAO.class) {
			//la autorizacion de este objeto puede venir de
			//dos conexiones (1 para transaccion de todas las
			//expecificas, y 1 por cada transaccion expecifica)
			if (authorization && internalBD != null){
				abiertaEnHilo.remove();
				// The clamp keeps a surplus close from driving the count negative.
				if (--numOpened < 0) numOpened = 0;
				if (numOpened == 0){
					internalBD.close();
					internalBD = null;
				}
				Log.w("BasicDAO.recuento", "numOpened: "+numOpened);
			}
		}
	}


	/*
	 *	Tratamiento de transacciones
	 */

	public final synchronized void beginTransaction(){
		// Kept per instance so endTransaction closes the connection only if this begin opened it.
		_openOnTransaction = this.open(); //autorizamos abrir la conexion (si no lo esta)
		// A nested begin on the shared connection joins the running transaction instead of
		// starting another, and only the begin that started it commits or ends it.
		if (_inicioTransaccion = !internalBD.inTransaction() ){ //solo comenzamos transaccion si no se ha iniciado
			internalBD.beginTransaction();
		}

	}

	/**
	 * Comienza una transaccion en modo NON EXCLUSIVE
	 * (solo si no hay ya una transaccion iniciada).
	 */
	public final synchronized void beginTransactionNonExclusive(){
		_openOnTransaction = this.open(); //autorizamos abrir la conexion (si no lo esta)
		if (_inicioTransaccion = !internalBD.inTransaction()) //solo comenzamos transaccion si no se ha iniciado
			internalBD.beginTransactionNonExclusive();
	}

	public final synchronized void setTransactionSuccessful(){
		if (_inicioTransaccion) internalBD.setTransactionSuccessful();
	}

	public final synchronized void endTransaction(){
		if (_inicioTransaccion) internalBD.endTransaction();
		//Cerramos la conexion si esta activa
		tryClose(_openOnTransaction);
	}
	
}
