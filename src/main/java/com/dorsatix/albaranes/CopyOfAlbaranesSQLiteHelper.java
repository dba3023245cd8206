/*
 * Prepares the local SQLite database of albaranes and brings its schema up to date. When no
 * database file can be opened, a model database shipped as an asset is copied into the app's
 * databases folder. The copied or existing file is then migrated in place by adding columns and
 * tables according to the stored version number. During that migration the free-text actuacion
 * columns of each albaran become rows of the lineas table. open() must run before internalBD is
 * usable, and close() releases it together with the base helper.
 */
package com.dorsatix.albaranes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.dorsatix.util.BaseSQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CopyOfAlbaranesSQLiteHelper extends BaseSQLiteOpenHelper{
	

	/**
	 * Table and column names used to build the queries and ContentValues in this class; several
	 * column constants are named differently from the column they hold, e.g. esprecio is the
	 * precio column.
	 */
	private static final String TABLA_VERSION = "version";


	private static final String TABLA_ALBARANES = "albaran";
	private static final String TABLA_EMPRESA = "empresa";
	private static final String TABLA_ACTUACIONES = "actuacion";
	private static final String TABLA_LINEAS = "lineas";
	private static final String TABLA_CONFIGURACION = "configuracion";
	private static final String tipoactuacion="tipo";
	private static final String idAlbaran="idAlbaran";
	private static final String idActuacion="idActuacion";
	private static final String cantidad="cantidad";
	private static final String esprecio="precio";
	private static final String esborrado="borrado";
	private static final String numversion = "numeroVersion";
	private static final String ENLAZABDA = "/enlazaBDA/";


	/**
	 * Kept private so callers go through inicializar, which supplies the fixed name, path, working
	 * folder and version.
	 */
	private CopyOfAlbaranesSQLiteHelper(Context context, String dbName,String dbPath, String workingFolder, int dbVersion) {
		super(context, dbName,dbPath, workingFolder, dbVersion);
	}
	public CopyOfAlbaranesSQLiteHelper(Context context) {
		super(context);
	}
	public static CopyOfAlbaranesSQLiteHelper inicializar(Context context){
		// Database name "albaranes", stored under /data/data/<package>/databases/, with
		// "/Albaranes/" as the working folder and schema version 5.
		return new CopyOfAlbaranesSQLiteHelper(context,"albaranes","/data/data/" + context.getApplicationContext().getPackageName() + "/databases/", "/Albaranes/", 5);
	}



	public static String getDBName(){
		return DB_NAME;
	}
	public static String getFullEnlazaBDAFolder(){
		// External storage root followed by "/enlazaBDA/", e.g. "/storage/emulated/0/enlazaBDA/".
		return Environment.getExternalStorageDirectory().getPath()+ENLAZABDA;
	}
	public static String getFullDatabaseFilename(){
		return DB_PATH + DB_NAME;
	}
	public static String getFullWorkingFolder(){
		return Environment.getExternalStorageDirectory().getPath()+WORKING_FOLDER;
	}
	/**
	 * Returns true if the working folder on external storage already exists as a directory or
	 * could be created with its parents.
	 */
	public static boolean createFullWorkingFolder(Context ctx){
		String folder=getFullWorkingFolder();
		return createFolder(ctx,folder);
	}
	private static boolean createFolder(Context ctx, String folder){
		File file= new File(folder);
		if (file.exists() && file.isDirectory()){
			return true;
		}else{
			// mkdirs returns false when creation fails, and also when a plain file already
			// occupies that path.
			return file.mkdirs();
		}
	}



	/**
	 * Runs the schema migration on the database file at DB_PATH + DB_NAME, opened directly rather
	 * than through the base helper.
	 */
	public void comprobarBDImportada(){
		SQLiteDatabase mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		actualizaColumnasBD(mDataBase);
	}
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	private void createDataBase() throws IOException{

		// The result decides the path taken: an existing file is only migrated, while a missing
		// one is first copied from assets and then migrated.
		boolean dbExist = checkDataBase();
		Log.v("SQLiteOpenHelper", "\tcreateDataBase:");
		if(dbExist){
			try {
				Log.v("SQLiteOpenHelper", "\t\tExiste");
				//abrir la bd antigua. Si no tiene las tablas nuevas -> crearlas
				SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
				actualizaColumnasBD(checkDB);
				checkDB.close();
			} catch (SQLiteException e) {
				// A failed migration reaches open()'s caller instead of passing for success.
				throw e;
			}
		}else{
			Log.v("SQLiteOpenHelper", "\t\tNO existe");
			//By calling this method and empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase().close();
			Log.v("SQLiteOpenHelper", "\t\tIntento de apertura para crear el fichero...");
			try {
				
				copyDataBase();

			} catch (IOException e) {
				Log.e("SQLiteOpenHelper", "\t\tERROR: IOException > "+e.toString());
				throw new Error(myContext.getString(R.string.e_bda_copiando));
			}
			Log.v("SQLiteOpenHelper", "\t\tBD copiada desde fichero modelo");
			Log.v("SQLiteOpenHelper", "\t\tIntento de actualizar la version de BD...");
			comprobarBDImportada();
			Log.v("SQLiteOpenHelper", "\t\tBD actualizada a ultima version");
		}
	}
	/**
	 * Two routes exist. Without a version table the database predates versioning, so every step
	 * from case 1 down falls through and runs. With a version table the stored number selects the
	 * starting case.
	 */
	private void actualizaColumnasBD(SQLiteDatabase db){
		if (!table_exists(db,TABLA_VERSION)){
			//actualizar a ultima version de tablas nuevas si las hubiera
			Integer vInicial=1; //la primera que necesita cambios... ultimo: 1
			// vInicial is always 1, so the cases fall through from 1 to 4. The version table is
			// created in case 2, and the final update at the end then finds it.
			switch(vInicial){
			case 1://no existen algunas columnas nuevas
				db.execSQL("ALTER TABLE  empresa ADD COLUMN cif text ");
				db.execSQL("ALTER TABLE  empresa ADD COLUMN trabajador text ");
				db.execSQL("ALTER TABLE  albaran ADD COLUMN observaciones text ");
				db.execSQL("ALTER TABLE  historico_albaranes ADD COLUMN observaciones text ");
			case 2: //version anterior
				db.execSQL("ALTER TABLE  empresa ADD COLUMN logotipo text ");
				db.execSQL("ALTER TABLE  empresa ADD COLUMN publicidad text ");
				db.execSQL("CREATE TABLE version (numeroVersion NUMERIC) ");
				db.execSQL("INSERT INTO version VALUES ("+DATABASE_VERSION+")");
			case 3: //version anterior
				db.execSQL("ALTER TABLE  clientes ADD COLUMN cif text");
				db.execSQL("ALTER TABLE  empresa ADD COLUMN clausulas text ");
			case 4:
			    db.execSQL("ALTER TABLE  actuacion ADD COLUMN borrado NUMERIC DEFAULT '0'");
				db.execSQL("ALTER TABLE  actuacion ADD COLUMN precio NUMERIC DEFAULT  '0'");
				db.execSQL("ALTER TABLE  empresa ADD COLUMN moneda text DEFAULT '€'");
				db.execSQL("CREATE TABLE lineas (idAlbaran NUMERIC,idActuacion NUMERIC,cantidad NUMERIC,precio FLOAT);");
			    // Must run after lineas is created and the actuacion columns borrado and precio
			    // are added, because it writes to all of them.
			    importaAlbaranes(db);
				//creando la tabla de configuracion y numeracion de albaranes
				db.execSQL("CREATE TABLE configuracion (idempresa NUMERIC,moneda text,verdatos NUMERIC,codigoEmpresa text );");
				// Seeds the single configuracion row: idempresa 1, moneda '€', verdatos 1 and an
				// empty codigoEmpresa.
				db.execSQL("INSERT INTO configuracion VALUES(1,'€',1,'')");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN next_num_albaran NUMERIC ");
				db.execSQL("ALTER TABLE albaran ADD COLUMN num_albaran TEXT ");
				db.execSQL("UPDATE configuracion SET next_num_albaran = 1");
				// Each albaran gets its _id as text for its number, e.g. _id 12 gives num_albaran
				// '12'.
				db.execSQL("UPDATE albaran SET num_albaran = '' || _id");
			}  
		}else{
			//comprobar numero version en BD, Si es menor que la actual ir actualizando (de menos a mas).
			final String SQL = "select "+numversion+" from "+TABLA_VERSION;
			final Cursor c = db.rawQuery(SQL,null);
			if (c!=null){
				if (c.moveToFirst()){
					Integer vInicial=c.getInt(0);
					// Stored version 3 runs both cases and version 4 runs only case 4; any other
					// value changes nothing apart from the version update below.
					switch(vInicial){
					case 3: //crear la tabla de configuracion si no existe
						if (!table_exists(db, TABLA_CONFIGURACION)){
							db.execSQL("CREATE TABLE configuracion (idempresa NUMERIC,moneda text,verdatos NUMERIC,codigoEmpresa text );");
							db.execSQL("INSERT INTO configuracion VALUES(1,'€',1,'')");

						}
					case 4:
						db.execSQL("ALTER TABLE configuracion ADD COLUMN next_num_albaran NUMERIC ");
						db.execSQL("ALTER TABLE albaran ADD COLUMN num_albaran TEXT ");
						db.execSQL("UPDATE albaran SET num_albaran = '' || _id");
						// Numbering continues after the highest albaran _id, e.g. a maximum of 40
						// gives next_num_albaran 41.
						db.execSQL("UPDATE configuracion SET next_num_albaran = (SELECT MAX(_id) FROM albaran) +1");
					} 
					c.close();
				}
			}
		}
		//actualizar la version
		ContentValues newValues = new ContentValues();
		newValues.put(numversion, DATABASE_VERSION);
		// With no where clause, every row of the version table is set to DATABASE_VERSION.
		db.update(TABLA_VERSION, newValues,null, null);
	}
	/**
	 * Turns the text columns actu1 to actu6 of each albaran into lineas rows, each with cantidad
	 * 1.
	 */
	private void importaAlbaranes (SQLiteDatabase db){
		System.out.println("entro en importar albaranes");


		ArrayList<ArrayList<Comparable>> result=consultaTodosAlbaranes(db);
		System.out.println("numero de albaranes recuperados: "+String.valueOf(result.size()));
		for(ArrayList<Comparable> fila: result){
			ArrayList<Integer> actuaciones = new ArrayList<Integer>();
			// Row positions 5 down to 0 hold actu1 up to actu6, so the non-empty texts are visited
			// in the order actu1, actu2 and so on; null and empty texts are skipped.
			if (fila.get(5)!=null){
				if (!fila.get(5).toString().equals("")){
					actuaciones.add(5);
				}
			}
			if(fila.get(4)!=null){
				if(!fila.get(4).toString().equals("")){
					actuaciones.add(4);
				}
			}
			if(fila.get(3)!=null){
				if(!fila.get(3).toString().equals("")){
					actuaciones.add(3);
				}
			}
			if(fila.get(2)!=null){
				if(!fila.get(2).toString().equals("")){
					actuaciones.add(2);
				}
			}
			if(fila.get(1)!=null){
				if(!fila.get(1).toString().equals("")){
					actuaciones.add(1);
				}
			}
			if(fila.get(0)!=null){
				if(!fila.get(0).toString().equals("")){
					actuaciones.add(0);
				}
			}
			Cursor c = null; 
			System.out.println("Albaran: "+fila.get(8).toString());
			for(Integer index:actuaciones){
				System.out.println("index: "+index);
				String[] campos = new String[] {esborrado,"_id",tipoactuacion,esprecio};


				System.out.println("Actuaci\u00dbn: "+fila.get(index).toString());
				// The previous actuacion's cursor is closed before the next one is opened.
				if (c != null){
					c.close();
				}
				// Looks up an existing actuacion whose tipo equals the text stored in the albaran.
				c = db.query(false,TABLA_ACTUACIONES, campos
						,tipoactuacion+"=?", new String[] {fila.get(index).toString()},null,
						null,tipoactuacion, null);
				c.getCount();

				if (c.moveToFirst()){
					Integer idAct = c.getInt(1);
					if (idAct!=null){
						System.out.println("idAct: "+idAct);
						//Insertar en tabla lineas
						ContentValues newValues = new ContentValues();
						// Position 13 of the row is the albaran _id. Example: albaran 7 with actu1
						// "Poda" matching actuacion _id 3 gives the lineas row (7, 3, 1).
						newValues.put(idAlbaran,Integer.valueOf(fila.get(13).toString()));
						newValues.put(idActuacion,idAct);
						newValues.put(cantidad,1);


						db.insert(TABLA_LINEAS, null, newValues);

						System.out.println("inserto el indicie: "+index);

					}
				}else {
					// When no actuacion matches the text, one is created with borrado 1 and precio
					// 0. Its new _id is then read back by tipo so the line can still point to it.
					String tipoactua = fila.get(index).toString();
					System.out.println("inserto actuaciones borradas: "+fila.get(index).toString());
					System.out.println("tipoactua: "+tipoactua);

					//insertar tipos actuaciones como borrados
					ContentValues newValuesActuacion = new ContentValues();
					newValuesActuacion.put(esborrado,1);
					newValuesActuacion.put(tipoactuacion,tipoactua);
					newValuesActuacion.put(esprecio,0);
					db.insert(TABLA_ACTUACIONES, null, newValuesActuacion);

					//añadir en lineas vinculadas al actuaciones
					int idActuacionborrada = consultaIdActuacion(db, tipoactua);
					ContentValues newValues = new ContentValues();
					newValues.put(idAlbaran,Integer.valueOf(fila.get(13).toString()));
					newValues.put(idActuacion,idActuacionborrada);
					newValues.put(cantidad,1);
					System.out.println("idActuacionborrada: "+idActuacionborrada);
					db.insert(TABLA_LINEAS, null, newValues);

					System.out.println("inserto el indicie: "+index);




				}
			}
			if (c != null){
				c.close();
			}


		}
		

	}

private boolean checkDataBase(){

	SQLiteDatabase checkDB = null;

	try{
		// Opening read-only only tests whether the file can be opened. An SQLiteException is
		// treated as the database not being there.
		checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);		
	}catch(SQLiteException e){
		//database does't exist yet.
	}

	if(checkDB != null){
		checkDB.close();
	}

	return checkDB == null ? false : true;
}

/**
 * Copies your database from your local assets-folder to the just created empty database in the
 * system folder, from where it can be accessed and handled.
 * This is done by transfering bytestream.
 * */
private void copyDataBase() throws IOException{

	// The asset is looked up under the same name as the database file and is written over the
	// empty file at DB_PATH + DB_NAME.
	InputStream myInput = myContext.getAssets().open(DB_NAME);
	String outFileName = DB_PATH + DB_NAME;
	OutputStream myOutput = new FileOutputStream(outFileName);

	//transfer bytes from the inputfile to the outputfile
	byte[] buffer = new byte[1024];
	int length;
	// Copies in chunks of up to 1024 bytes until read reports no more data.
	while ((length = myInput.read(buffer))>0){
		myOutput.write(buffer, 0, length);
	}

	//Close the streams
	myOutput.flush();
	myOutput.close();
	myInput.close();

}

public void open() throws SQLException{
	try {
		// Makes sure the file exists and is migrated before the read-write handle below is opened
		// on it.
		createDataBase();
	} catch (IOException e) {
		// IOException is turned into an Error carrying a localized message, so callers only have
		// to deal with SQLException.
		throw new Error(myContext.getString(R.string.e_bda_creando));
	}
	// internalBD is this helper's working handle. It is opened directly on the file, not through
	// getWritableDatabase.
	internalBD = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
}

@Override
public synchronized void close(){
	// internalBD is closed before the base helper's own connection is closed.
	if(internalBD != null)
		internalBD.close();
	super.close();
}

/**
 * Both hooks are left empty: the schema comes from the copied asset and is upgraded by
 * actualizaColumnasBD, not by the helper's version mechanism.
 */
@Override
public void onCreate(SQLiteDatabase db) {}
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

//Consultas Base De Datos usadas en la clase

	//Select que nos devuelve los albaranes que hay en la BBDD
		private static ArrayList<ArrayList<Comparable>> consultaTodosAlbaranes(SQLiteDatabase db) {
			// The order of these names fixes the positions in each returned row. Positions 0-5
			// hold actu6 to actu1, 8 holds id_cliente and 13 holds _id.
			String[] campos = new String[] {"actu6","actu5","actu4","actu3",
					"actu2","actu1","es_firmado","total_horas",
					"id_cliente","cliente","hora_fin","hora_inicio",
					"fecha_creacion","_id","observaciones"};
			ArrayList<ArrayList<Comparable>> lista= new ArrayList<ArrayList<Comparable>>();
			ArrayList<Comparable> fila;
			
			Cursor c = db.query(false, TABLA_ALBARANES, campos, null, null,
					null, null, null, null);
			c.getCount();
				if (c.moveToFirst()){
					do{
						fila = new ArrayList<Comparable>();
						fila.add( c.getString(0));
						fila.add( c.getString(1));
						fila.add( c.getString(2));
						fila.add( c.getString(3));
						fila.add( c.getString(4));
						fila.add( c.getString(5));
						// Values are read as int or String by position, matching the numeric and
						// text columns of albaran.
						fila.add( c.getInt(6));
						fila.add( c.getInt(7));
						fila.add( c.getInt(8));
						fila.add( c.getString(9));
						fila.add( c.getInt(10));
						fila.add( c.getInt(11));
						fila.add( c.getString(12));
						fila.add( c.getInt(13));
						fila.add( c.getInt(14));
						lista.add(fila);
					}while (c.moveToNext());
				}
				c.close();
			return lista;
		}

		/**
		 * Returns the _id of the first actuacion whose tipo equals the given text, or -1 when none
		 * matches.
		 */
		private int consultaIdActuacion (SQLiteDatabase db, String  txtactuacion){
			int existe=-1;
			String[] campos = new String[] {"_id",tipoactuacion};

			// Single quotes are doubled so the text stays one SQL literal, e.g. O'Neil is sent as
			// 'O''Neil'.
			Cursor c = db.query(false, TABLA_ACTUACIONES, campos, tipoactuacion+"='"+txtactuacion.toString().replace("'","''")+"'",
					null,null, null, null, null);
			if (c.moveToFirst()){
				Integer idAct = c.getInt(0);
				c.close();
				existe=idAct;
			}
			return existe;
		}

	}
