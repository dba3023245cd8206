package com.dorsatix.albaranesplus;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.Toast;

import com.dorsatix.util.BaseSQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class AlbaranesSQLiteHelper extends BaseSQLiteOpenHelper {

	private static final String TAG = "AlbaranesSQLiteHelper";
	private static final String TABLA_ACTUACIONES = "actuacion";
	private static final String TABLA_ALBARANES = "albaran";
	private static final String TABLA_EMPRESA = "empresa";
	private static final String TABLA_LINEAS = "lineas";
	private static final String TABLA_CONFIGURACION = "configuracion";
	private static final String TABLA_VERSION = "version";
	private static final String idAlbaran = "idAlbaran";
	private static final String idActuacion = "idActuacion";
	private static final String esborrado = "borrado";
	private static final String tipoactuacion = "tipo";
	private static final String esprecio = "precio";
	private static final String cantidad = "cantidad";
	private static final String numversion = "numeroVersion";
	
	private static final String ENLAZABDA = "/enlazaBDA/";
	
	
	
	public AlbaranesSQLiteHelper(Context p_context)
	{
		super(p_context);
	}

	private AlbaranesSQLiteHelper(Context p_context, 
								String p_bdName, 
								String p_bdPath, 
								String p_workingFolder,
								int p_bdVersion)
	{
		super(p_context, p_bdName, p_bdPath, p_workingFolder, p_bdVersion);
		// This must run after super, because it reads the path and name the base constructor
		// stores.
		_corregirNumVersion();
	}

	/**
	 * Crea un BDA para ser usado 
	 * @param p_context
	 * @return Helper della BDA inicializada
	 */
	public static AlbaranesSQLiteHelper inicializar(Context p_context)
	{
		AlbaranesSQLiteHelper helper;
		
		// Version 15 is the target schema. The upgrade switch must have a case for every version
		// below it.
		helper = new AlbaranesSQLiteHelper(p_context, 
											"albaranes",
											p_context.getDatabasePath("albaranes").getParent() + "/",
											("/Albaranes/"),
											(15)
		);
		
		createFullWorkingFolder(p_context);
		createFullEnlazaBDAFolder(p_context);
		helper.getWritableDatabase();
		
		return helper;
		
	}
	
	/**
	 * Devuelve el nombre del fichero de BDA gestion comercial
	 * @return
	 */
	static public String getDBName()
	{
		return DB_NAME;
	}

	
	
	//*******************************************

	/**
	 * Devuelve la ruta base donde se almacenan los datos de enlaza bda
	 * @param p_context
	 * @return
	 */
	public static String getFullEnlazaBDAFolder(Context p_context) {
		String retVal = "";

		// From Android 10 the app-specific external folder is used. Earlier versions use a folder
		// under the shared external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			File file = p_context.getExternalFilesDir(ENLAZABDA);
			retVal = file.getAbsolutePath();
		}
		else{
			retVal = Environment.getExternalStorageDirectory().getPath() + ENLAZABDA;
		}
		return retVal;
	}


	/**
	 * Crea la carpeta de datos de enlazabda si no existe
	 * @param p_context
	 * @return
	 */
	public static boolean createFullEnlazaBDAFolder(Context p_context)
	{
		return createFolder(p_context, getFullEnlazaBDAFolder(p_context));
	}
	
	//*******************************************

	/**
	 * Devuelve el nombre completo con ruta de base de datos de gestion comercial
	 * @return
	 */
	static public String getFullDatabaseFilename()
	{
		return DB_PATH + DB_NAME;
	}
	
	//*******************************************

	/**
	 * Devuelve la ruta antigua de la carpeta personal de la aplicación
	 * @param p_context
	 * @return
	 */
	public static String getFullWorkingFolderOLD(Context p_context)
	{
		return Environment.getExternalStorageDirectory().getPath() + WORKING_FOLDER;
	}
	
	
	/**
	 * Devuelve la ruta completa a a carpeta personal de la aplicación
	 * @return
	 */
	public static String getFullWorkingFolder(Context p_context)
	{
		String retVal = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			File file = p_context.getExternalFilesDir(WORKING_FOLDER);
			retVal = file.getAbsolutePath();
		}
		else{
			retVal = Environment.getExternalStorageDirectory().getPath() + WORKING_FOLDER;
		}
		return retVal;

	}

	/**
	 * Crea la carpeta personal de la aplicación si no existe
	 * @param p_context
	 * @return
	 */
	static public boolean createFullWorkingFolder(Context p_context)
	{
		return createFolder(p_context, getFullWorkingFolder(p_context));
	}
	
	//*******************************************

	/**
	 * Devuelve la ruta completa a a carpeta personal de la aplicación de cache
	 * @return
	 */
	public static String getFullCacheWorkingFolder(Context p_context)
	{
		String retVal = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			File file = p_context.getExternalCacheDir();
			retVal = file.getAbsolutePath();
		}
		else{
			// Below Android 10 the cache folder is the same as the working folder.
			retVal = Environment.getExternalStorageDirectory().getPath() + WORKING_FOLDER;
		}
		return retVal;

	}

	/**
	 * Crea la carpeta personal de la aplicación si no existe
	 * @param p_context
	 * @return
	 */
	public static boolean createFullCacheWorkingFolder(Context p_context)
	{
		boolean retVal = false;

		//Para versiones menores que android10, se usa la carpeta personal
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

			retVal = createFolder(p_context, getFullWorkingFolder(p_context));
		}
		else {
			//En las versiones Android10, la crea internamente
			retVal = true;
		}
		return retVal;
	}

	//*******************************************
	/**
	 * Crea la carpeta que se pasa por parametro si no existe
	 * @param p_context
	 * @return
	 */
	private static boolean createFolder(Context p_context, String sPath)
	{
		boolean retVal = false;
		File file;
		
		file = new File(sPath);
		// If the path exists as a file, mkdirs is still tried and returns false.
		if ((file.exists() == false) || (file.isDirectory() == false)){
			retVal = file.mkdirs();
		}
		else{
			//Si ya existia, salimos todos contentos
			retVal = true;
		}

		return retVal;
	}

	
	
	
	//*******************************************
	private boolean upgradeVersionDB(SQLiteDatabase db, int oldVersion, int newVersion)
	{	
		Log.d("SQLiteOpenHelper", "  f: upgradeDB +");
		
		
		//Control de versión
		// A file that _corregirNumVersion already marked as version 3 keeps it.
		if (table_exists(db, "version") == false && oldVersion < 3){ 
			Log.e("SQLiteOpenHelper", "    LA TABLA version NO EXISTE!!!,");
			oldVersion = 2;
			Log.d("SQLiteOpenHelper", "    Cambiado oldVersion a la version virtual 2!!!");
		}
		else{
			Log.e(TAG, "Tabla VERSION existe!!! V. Tabla: " + _getTableVersion(db) + ", V. Old: " + oldVersion + ", V. New: " + newVersion);
		}
		
		//Cada caso continúa en el siguiente para aplicar todas las actualizaciones pendientes
		switch (oldVersion)
		{		
		
			case 2:
					Log.d("SQLiteOpenHelper", "    Upgrading from 2...");
					db.execSQL("ALTER TABLE  empresa ADD COLUMN cif text ");
					db.execSQL("ALTER TABLE  empresa ADD COLUMN trabajador text ");
					db.execSQL("ALTER TABLE  albaran ADD COLUMN observaciones text ");
					db.execSQL("ALTER TABLE  historico_albaranes ADD COLUMN observaciones text ");
					db.execSQL("ALTER TABLE  empresa ADD COLUMN logotipo text ");
					db.execSQL("ALTER TABLE  empresa ADD COLUMN publicidad text ");
					db.execSQL("CREATE TABLE version (numeroVersion NUMERIC) ");
					// The version table starts with the current DATABASE_VERSION, not with 3.
					db.execSQL("INSERT INTO version VALUES (" + DATABASE_VERSION + ")");
					
					db.execSQL("ALTER TABLE  clientes ADD COLUMN cif text");
					db.execSQL("ALTER TABLE  empresa ADD COLUMN clausulas text ");
					db.execSQL("ALTER TABLE  empresa ADD COLUMN moneda text DEFAULT '€'");
					db.execSQL("ALTER TABLE  actuacion ADD COLUMN borrado NUMERIC DEFAULT '0'");
					db.execSQL("ALTER TABLE  actuacion ADD COLUMN precio NUMERIC DEFAULT  '0'");
					
					db.execSQL("CREATE TABLE lineas (idAlbaran NUMERIC,idActuacion NUMERIC,cantidad NUMERIC,precio FLOAT);");
					// This runs after lineas, borrado and precio exist, because importaAlbaranes
					// writes to all three.
					importaAlbaranes(db);
					
					Log.d("SQLiteOpenHelper", "    Upgrading from 2... END");
			case 3:
					Log.d("SQLiteOpenHelper", "    Upgrading from 3...");
					
					// The table is created only when missing, and then with a single row, so later
					// UPDATEs on configuracion touch exactly that row.
					if (table_exists(db, TABLA_CONFIGURACION)== false){
						db.execSQL("CREATE TABLE "+TABLA_CONFIGURACION+" (idempresa NUMERIC,moneda text,verdatos NUMERIC,codigoEmpresa text );");
						db.execSQL("INSERT INTO "+TABLA_CONFIGURACION+" VALUES(1,'€',1,'')");
					}
					Log.d("SQLiteOpenHelper", "    Upgrading from 3... END");
				    
			case 4:
				Log.d("SQLiteOpenHelper", "    Upgrading from 4...");
				
				//Añadir el número de albarán y el siguiente número en la configuración
				db.execSQL("ALTER TABLE configuracion ADD COLUMN next_num_albaran NUMERIC ");
				db.execSQL("ALTER TABLE albaran ADD COLUMN num_albaran TEXT ");
				
				//Crear el número de albaran a los albaranes antiguos.
				db.execSQL("UPDATE albaran SET num_albaran = '' || _id");
				
				//Salvar el numero del siguiente albaran
				db.execSQL("UPDATE configuracion SET next_num_albaran = (SELECT MAX(_id) FROM albaran) +1");
				
				Log.d("SQLiteOpenHelper", "    Upgrading from 4... END");
				
			case 5:
				Log.d("SQLiteOpenHelper", "    Upgrading from 5...");
				
				//Eliminar de fecha_creacion las letras y espacios, y reordenar la fecha como aaaammdd
				db.execSQL("UPDATE albaran SET fecha_creacion = replace(replace(replace(replace(replace(replace(replace(" +
							"replace(replace(replace(fecha_creacion, \"d\", \"\"), \"e\", \"\"), \"l\", \"\"), \"v\", \"\"), \"o\", \"\"), " +
							"\"n\", \"\"), \"i\", \"\"), \"f\", \"\"), \"a\", \"\"), \" \", \"\") ");
				
				// This assumes that after the stripping the day is in characters 1-2, the month in
				// 3-4 and the year in the last four. For example "05032012" becomes "20120305".
				// Characters other than the removed letters and spaces stay in the string and
				// shift those positions.
				db.execSQL("UPDATE albaran SET fecha_creacion = substr(fecha_creacion, -4) || substr(fecha_creacion, 3, 2) || substr(fecha_creacion, 1, 2)");

				Log.d("SQLiteOpenHelper", "    Upgrading from 5... END");

				
				
			case 6:
					Log.d("SQLiteOpenHelper", "    Upgrading from 6...");

					/*
					 * Se añaden campos en las tablas de clientes, actuaciones
					 * y albaranes para el sincronismo de datos con el servidor,
					 * y campos en la tabla de configuración para la
					 * autentificación del usuario
					 */

					db.execSQL("ALTER TABLE clientes ADD COLUMN _idServer NUMERIC DEFAULT NULL");
					db.execSQL("ALTER TABLE clientes ADD COLUMN _hashCreation NUMERIC DEFAULT NULL");
					db.execSQL("ALTER TABLE clientes ADD COLUMN _lastChange TEXT DEFAULT NULL");
					// SQLite unique indexes accept any number of NULLs, so rows not yet synced
					// (_idServer NULL) do not conflict. Two rows with the same server id fail the
					// insert or update.
					db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS clientes_idServer ON clientes(_idServer)");
					
					db.execSQL("ALTER TABLE actuacion ADD COLUMN _idServer NUMERIC DEFAULT NULL");
					db.execSQL("ALTER TABLE actuacion ADD COLUMN _hashCreation NUMERIC DEFAULT NULL");
					db.execSQL("ALTER TABLE actuacion ADD COLUMN _lastChange TEXT DEFAULT NULL");
					db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS actuacion_idServer ON actuacion(_idServer)");
					
					db.execSQL("ALTER TABLE albaran ADD COLUMN _idServer NUMERIC DEFAULT NULL");
					db.execSQL("ALTER TABLE albaran ADD COLUMN _hashCreation NUMERIC DEFAULT NULL");
					db.execSQL("ALTER TABLE albaran ADD COLUMN _lastChange TEXT DEFAULT NULL");
					db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS albaran_idServer ON albaran(_idServer)");

					db.execSQL("ALTER TABLE configuracion ADD COLUMN username TEXT DEFAULT NULL");
					db.execSQL("ALTER TABLE configuracion ADD COLUMN password TEXT DEFAULT NULL");
					db.execSQL("ALTER TABLE configuracion ADD COLUMN lastSync TEXT DEFAULT NULL");
					db.execSQL("ALTER TABLE configuracion ADD COLUMN deviceID NUMERIC DEFAULT 0");
					db.execSQL("ALTER TABLE empresa ADD COLUMN _hash NUMERIC DEFAULT 0;");
					db.execSQL("ALTER TABLE configuracion ADD COLUMN lastSyncStatus NUMERIC DEFAULT NULL;");
					
					
					Log.d("SQLiteOpenHelper", "    Upgrading from 6... END");
			 
			case 7:
					Log.d("SQLiteOpenHelper", "    Upgrading from 7...");
					
					db.execSQL("ALTER TABLE actuacion ADD COLUMN cod_interno TEXT default ''");
					
					Log.d("SQLiteOpenHelper", "    Upgrading from 7... END");
					
			case 8:
				Log.d("SQLiteOpenHelper", "    Upgrading from 8...");
				
				db.execSQL("ALTER TABLE configuracion ADD COLUMN verDni NUMERIC DEFAULT 1");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN serie TEXT DEFAULT '' ");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN verimptiquets NUMERIC DEFAULT 0 ");
				
				SharedPreferences pref;

				// The column default copies the old AnyadirFoto preference: 0 there gives 0, and
				// any other value or a missing preference gives 1.
				pref = PreferenceManager.getDefaultSharedPreferences(myContext);
				int tempvalor = pref.getInt("AnyadirFoto", 1);
				if (tempvalor == 0) {
					db.execSQL("ALTER TABLE configuracion ADD COLUMN verFotos NUMERIC DEFAULT 0");
				} else {
					db.execSQL("ALTER TABLE configuracion ADD COLUMN verFotos NUMERIC DEFAULT 1");
				}
				
				Log.d("SQLiteOpenHelper", "    Upgrading from 8... END");
			
			case 9:
				Log.d("SQLiteOpenHelper", "    Upgrading from 9...");
				
				db.execSQL("ALTER TABLE configuracion ADD COLUMN allow_cliente_new NUMERIC DEFAULT 1");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN allow_cliente_edit NUMERIC DEFAULT 1");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN allow_actuacion_new NUMERIC DEFAULT 1");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN allow_actuacion_edit NUMERIC DEFAULT 1");
				
				Log.d("SQLiteOpenHelper", "    Upgrading from 9... END");
			
			case 10:
				Log.d("SQLiteOpenHelper", "    Upgrading from 10...");
				
				db.execSQL("ALTER TABLE configuracion ADD COLUMN allow_cliente_view NUMERIC DEFAULT 1");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN allow_actuacion_view NUMERIC DEFAULT 1");
				
				Log.d("SQLiteOpenHelper", "    Upgrading from 10... END");
			
			case 11:
				Log.d("SQLiteOpenHelper", "    Upgrading from 11...");
				
				db.execSQL("ALTER TABLE configuracion ADD COLUMN ver_referencia_producto NUMERIC DEFAULT 0");
				
				Log.d("SQLiteOpenHelper", "    Upgrading from 11... END");
			
			case 12:
				Log.d("SQLiteOpenHelper", "    Upgrading from 12...");
				
				db.execSQL("ALTER TABLE configuracion ADD COLUMN activar_google_drive NUMERIC DEFAULT 0");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN folder_google_drive TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN id_folder_google_drive TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE configuracion ADD COLUMN verhora_inicio_fin_pdf NUMERIC DEFAULT 1");
				
				Log.d("SQLiteOpenHelper", "    Upgrading from 12... END");
			
			case 13:
				Log.d("SQLiteOpenHelper", "    Upgrading from 13...");
				
				db.execSQL("ALTER TABLE configuracion ADD COLUMN google_drive_activado NUMERIC DEFAULT 0");
				
				Log.d("SQLiteOpenHelper", "    Upgrading from 13... END");
			
			case 14:
				Log.d("SQLiteOpenHelper", "    Upgrading from 14...");
				
				db.execSQL("ALTER TABLE albaran ADD COLUMN nota_interna TEXT DEFAULT '' ");
				
				Log.d("SQLiteOpenHelper", "    Upgrading from 14... END");
				
		}
		
		
		
		Log.d("SQLiteOpenHelper", "  f: upgradeDB -");
		
		return true;
	}

	//*******************************************
	/**
	 * Copia los registros de Albaran en la tabla Lineas
	 * @param mDB
	 */
	private void importaAlbaranes(SQLiteDatabase mDB) {

		ArrayList<ArrayList<Comparable>> albaranes=consultaTodosAlbaranes(mDB);
		System.out.println("numero de albaranes recuperados: "+String.valueOf(albaranes.size()));

		for(ArrayList<Comparable> cadaAlbaran : albaranes)
			{
			//primero obtenemos los indices donde exista actuación distinto de nulo
			ArrayList<Integer> indiceConActuacionDistintoDeNulo= new ArrayList<Integer>();
			// Slots 5 down to 0 hold actu1 to actu6, so the actuaciones are imported in actu1 to
			// actu6 order. Null or empty slots are skipped.
			if(cadaAlbaran.get(5)!=null && cadaAlbaran.get(5).toString().equals("")==false)
				indiceConActuacionDistintoDeNulo.add(5);
			if(cadaAlbaran.get(4)!=null && cadaAlbaran.get(4).toString().equals("")==false)
				indiceConActuacionDistintoDeNulo.add(4);
			if(cadaAlbaran.get(3)!=null && cadaAlbaran.get(3).toString().equals("")==false)
				indiceConActuacionDistintoDeNulo.add(3);
			if(cadaAlbaran.get(2)!=null && cadaAlbaran.get(2).toString().equals("")==false)
				indiceConActuacionDistintoDeNulo.add(2);
			if(cadaAlbaran.get(1)!=null && cadaAlbaran.get(1).toString().equals("")==false)
				indiceConActuacionDistintoDeNulo.add(1);
			if(cadaAlbaran.get(0)!=null && cadaAlbaran.get(0).toString().equals("")==false)
				indiceConActuacionDistintoDeNulo.add(0);

			//indiceConActuacionDistintoDeNulo contiene la lista de indice de actuaciones que no son nulas

			System.out.println("Albaran: "+cadaAlbaran.get(8).toString());

			Cursor c = null;
			//empezamos a recorrer cada indice para buscar en esos campos , el campo que tenga el tipo
			for(Integer index : indiceConActuacionDistintoDeNulo)
				{

				System.out.println("index: "+index);

				String[] campos = new String[]{esborrado,BaseColumns._ID, tipoactuacion, esprecio};

				System.out.println("Actuación: "+cadaAlbaran.get(index).toString());

				// The actuacion is matched by its tipo text. If there is more than one match, only
				// the first row after ordering by tipo is used. The previous one's cursor is closed first.
				if (c != null) {
					c.close();
				}
				c = mDB.query(false, TABLA_ACTUACIONES, campos, tipoactuacion+"=?", new String[]{cadaAlbaran.get(index).toString()}, null, null, tipoactuacion, null);
				c.getCount();

				if (c.moveToFirst()) 
				{
					Integer idAct = c.getInt(1);

					//mientras que no sea nulo
					if (idAct!=null)
					{
						System.out.println("idAct: "+ String.valueOf(idAct));
						ContentValues values = new ContentValues();
						// Slot 13 is the albaran _id. Every imported line gets cantidad 1.
						values.put(idAlbaran,Integer.valueOf(cadaAlbaran.get(13).toString()));
						values.put(idActuacion, idAct);
						values.put(cantidad, 1);
						mDB.insert(TABLA_LINEAS, null, values);

						System.out.println("inserto el indicie: "+ index);
					}
				}
				else
				{
					// A tipo with no matching actuacion is created as a deleted actuacion with
					// precio 0, so the old albaran still gets a line pointing to it.
					String tipoactua = cadaAlbaran.get(index).toString();

					System.out.println("inserto actuaciones borradas: "+cadaAlbaran.get(index).toString());
					System.out.println("tipoactua: "+ tipoactua);

					ContentValues values = new ContentValues();
					values.put(esborrado,1);
					values.put(tipoactuacion, tipoactua);
					values.put(esprecio, 0);

					mDB.insert(TABLA_ACTUACIONES, null,values);

					// consultaIdActuacion returns -1 when no row matches tipo.
					int idActBorrada = consultaIdActuacion(tipoactua);

					ContentValues values2 = new ContentValues();
					values2.put(idAlbaran,Integer.valueOf(cadaAlbaran.get(13).toString()));
					values2.put(idActuacion, idActBorrada);
					values2.put(cantidad, 1);

					System.out.println("idActuacionborrada: "+idActBorrada);

					//inserto las líneas que tengan datos de las actuaciones
					mDB.insert(TABLA_LINEAS, null, values2);

					System.out.println("inserto el indicie: "+index);

				}
			}
			if (c != null) {
				c.close();
			}
		}

	}

	//*******************************************
	/**
	 * Crea la BD ejecutando cada línea del script SQL de assets
	 */
	private void alternativeCreateDatabase(SQLiteDatabase db) throws IOException{
		InputStream myInput = myContext.getAssets().open(DB_NAME + ".sql");
		Log.d("SQLiteOpenHelper", "  Copiando a " + getFullDatabaseFilename());
		BufferedReader reader = new BufferedReader(new InputStreamReader(myInput));
		String line;
		// Each line of the asset script is run as its own statement, so no statement may span more
		// than one line.
		while ((line = reader.readLine()) != null)
		{
			db.execSQL(line);
		}
		reader.close();
	}

	//*******************************************
	/**
	 * Obtiene la version actual en la BD. Si la tabla version no existe, devuelve 2
	 * @param p_db
	 * @return
	 */
	private int _getTableVersion(SQLiteDatabase p_db)
	{
		int tableVersion = 0;
		
		// A missing version table reads as 2, and an empty one reads as 0.
		if (table_exists(p_db, "version") == false) return(2);
		
		String query = "select " + numversion + " from " + TABLA_VERSION;
    	Cursor cursor = p_db.rawQuery(query, null);

    	if ((cursor != null) && cursor.moveToFirst()){
    		tableVersion = cursor.getInt(0);
    		cursor.close();
    	}
    	
		return(tableVersion);
	}

	/**
	 * Corrige el número de versión de la base de datos a partir del que se guarda
	 * en la tabla "version", en el campo numeroVersion.
	 */
	private boolean _corregirNumVersion()
	{
		SQLiteDatabase p_db;
		int dbVersion, tableVersion;
		
		try
		{
			// The file is opened directly rather than through the helper, so the version is
			// corrected before the base helper compares versions. If the file cannot be opened yet
			// (for example on a first install), nothing is changed.
			p_db = SQLiteDatabase.openDatabase(getFullDatabaseFilename(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (SQLiteCantOpenDatabaseException e)
		{
			return(false);
		}

		dbVersion = p_db.getVersion();
		tableVersion = _getTableVersion(p_db);
		
		//Si no existe la tabla y existe la moneda la consideramos una BDA de la versión 3..
		if (tableVersion < 3) 
		{
			if (field_exists(p_db, "empresa", "moneda") == true){
				tableVersion = 3;
			}
		}

		//Se limita a un máximo de 4, para luego actualizar desde el 4 mediante
		//los SQL ALTER TABLE pertinentes.
		if (tableVersion > 4) tableVersion = 4;

		// The stored version is only ever raised, never lowered, so a file the helper has already
		// upgraded keeps its own number.
		if (tableVersion > dbVersion){
			Log.e(TAG, "Forzada version de BD a version por tabla: " + tableVersion);
			p_db.setVersion(tableVersion);
		}
		
		return(true);
		
	}
	
	/**
	 * Cuando se ejecuta el update
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.d("SQLiteOpenHelper", "f: onUpgrade +");
		Log.d("SQLiteOpenHelper", "  make upgrade from " + Integer.toString(oldVersion) + " to " + Integer.toString(newVersion));
		
		upgradeVersionDB(db, oldVersion, newVersion);
		
		Log.d("SQLiteOpenHelper", "f: onUpgrade -");
		
	}

	/**
	 * Cuando se crea, create
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.d("SQLiteOpenHelper", "f: onCreate +");
		
		try
		{
			//Creamos la BD alternativa
			Log.d("SQLiteOpenHelper", "  Creando BD...");
				
			alternativeCreateDatabase(db);
								
			Log.d("SQLiteOpenHelper", "  Creando BD... OK ");
				
		}
		catch (IOException e)
		{
			Log.e("SQLiteOpenHelper", "  Creando BD... ERROR > " + e.toString());
			// The IOException is turned into an unchecked Error because onCreate cannot throw
			// checked exceptions. Database creation then stops with the localized message.
			throw new Error(myContext.getString(R.string.e_bda_creando));
		}
	    
		Log.d("SQLiteOpenHelper", "f: onCreate -");
		
		
	}


	
	private static ArrayList<ArrayList<Comparable>> consultaTodosAlbaranes(SQLiteDatabase mDB) {
		// The order here fixes the slot numbers that importaAlbaranes reads: 0-5 are actu6..actu1,
		// 8 is id_cliente and 13 is _id. It runs in the upgrade from 2, before nota_interna exists.
		String[] campos = new String[]{"actu6","actu5", "actu4", "actu3", "actu2", "actu1","es_firmado","total_horas","id_cliente",
				"cliente","hora_fin","hora_inicio","fecha_creacion",BaseColumns._ID,"observaciones"};
		
		ArrayList<ArrayList<Comparable>> listaAlbaranes=new ArrayList<ArrayList<Comparable>>();
		ArrayList<Comparable> datosAlbaran = new ArrayList<Comparable>();

		Cursor c = mDB.query(false, TABLA_ALBARANES, campos, null, null,null, null, null, null);
		c.getCount();
		
		if (c.moveToFirst()) {
			//recorremos el cursor hasta que no haya más registros
			
			do {
				
				datosAlbaran = new ArrayList<Comparable>();
				
				datosAlbaran.add(c.getString(0));
				datosAlbaran.add(c.getString(1));
				datosAlbaran.add(c.getString(2));
				datosAlbaran.add(c.getString(3));
				datosAlbaran.add(c.getString(4));
				datosAlbaran.add(c.getString(5));
				datosAlbaran.add(c.getInt(6));
				datosAlbaran.add(c.getInt(7));
				datosAlbaran.add(c.getInt(8));
				datosAlbaran.add(c.getString(9));
				datosAlbaran.add(c.getInt(10));
				datosAlbaran.add(c.getInt(11));
				datosAlbaran.add(c.getString(12));
				datosAlbaran.add(c.getInt(13));
				datosAlbaran.add(c.getInt(14));
				
				listaAlbaranes.add(datosAlbaran);
				
			} while(c.moveToNext());
		}
		
		c.close();
		
		
		return listaAlbaranes;
	}
	
	
	private int consultaIdActuacion(String tipoActuacion) {

		String[] campos = new String[]{BaseColumns._ID, tipoactuacion};
		Cursor c = internalBD.query(false, TABLA_ACTUACIONES, campos, tipoactuacion+"=?", new String[]{tipoActuacion}, null, null, null, null);

		int retVal=-1;

		if (c.moveToFirst()) {
			retVal=c.getInt(0);
			//cerrar cursor
			c.close();
		}

		return retVal;
	}

	public static boolean importarBda(Context p_app) throws IOException {
 
   		String 	sBDA_Empresa;
   		
	        	//Abrimos todos los helpers para luego cerralos
	        	AlbaranesSQLiteHelper helperBDA = new AlbaranesSQLiteHelper(p_app);
	        	// Opening and closing through the helper first runs onCreate or onUpgrade, so the
	        	// databases folder exists before the file is overwritten.
	        	SQLiteDatabase dbWritable = helperBDA.getWritableDatabase();
				dbWritable.close();
	        	
	        	//
	        	// Creación de la ruta donde buscar el archivo
	        	//
	        	sBDA_Empresa = getFullEnlazaBDAFolder(p_app) + "/" + getDBName();
	        	
	        	File inFile = new File(sBDA_Empresa);
	        	
	        	Log.w("SQLiteOpenHelper", "[ImportBDA] Accessing to read file: " + inFile + "...");
		        
	            // A missing source file leaves the current database untouched and returns false.
	            if (inFile.exists()== false){
	            	// El archivo no existe. 
	            	Log.e("SQLiteOpenHelper", "[ImportBDA] Failed openning file: " + inFile);
	            	
	            	Toast.makeText(p_app, R.string.e_error_impor, Toast.LENGTH_SHORT).show();
	            	return(false);
	            	
	            }
	            else{
	            	Log.w("SQLiteOpenHelper", "[ImportBDA] File accessed");
	            }

	            //
	            // Se usa DataInputStream para leer los datos
	            //
	           
	            InputStream fis = new FileInputStream(inFile);
	            
	            DataInputStream in = new DataInputStream(fis);
	            Log.w("SQLiteOpenHelper", "[ImportBDA] Reading stream created");
	                
	            
	            //
	            // Creación del Stream para la nueva base de datos destino
	            //
	            String fullFilenameDB = getFullDatabaseFilename();
	            
	            //
	            // Copy the database
	            //
	            Log.w("SQLiteOpenHelper", "[ImportBDA] Accessing to write file:" + fullFilenameDB + "...");

	            // The helper's database file is overwritten byte for byte, replacing all of its
	            // current data.
	            OutputStream outputStream = new FileOutputStream(fullFilenameDB);

	            Log.w("SQLiteOpenHelper", "[ImportBDA] Write stream created");

	            byte data[] = new byte[1024];
	            int length;

	            // Data is copied in blocks of up to 1024 bytes until read returns -1 at end of
	            // file.
	            while ((length = in.read(data)) > 0)
	            {
	            	outputStream.write(data, 0, length);
	            }

	            Log.w("SQLiteOpenHelper", "[ImportBDA] Data copied OK");
	            
	            //
	            // Clean and return SUCCESS
	            //
	            outputStream.flush();
	            outputStream.close();
	            in.close();
	            
	            Log.w("SQLiteOpenHelper", "[ImportBDA] Streams closed OK");
	            
	            //Corregir la versión de la nueva BD
	            
	            helperBDA = new AlbaranesSQLiteHelper(p_app);
	            helperBDA._corregirNumVersion();

	            Toast.makeText(p_app, R.string.t_impor_ok, Toast.LENGTH_SHORT).show();
	            return (true);
 	}
	

	public static boolean clearAllData(Context p_app)
	{
		AlbaranesSQLiteHelper helperBDA 	= new AlbaranesSQLiteHelper(p_app);
		SQLiteDatabase dbWritable 			= helperBDA.getWritableDatabase();
		
		try
		{
			// Lineas is cleared first, then albaran, actuacion and clientes, all in one
			// transaction. If any delete throws, setTransactionSuccessful is skipped and all four
			// are rolled back.
			dbWritable.beginTransactionNonExclusive();
			
			dbWritable.delete(TABLA_LINEAS, null, null);
			dbWritable.delete(TABLA_ALBARANES, null, null);
			dbWritable.delete(TABLA_ACTUACIONES, null, null);
			dbWritable.delete("clientes", null, null);
			
			dbWritable.setTransactionSuccessful();
		}
		catch (Exception e)
		{
		}
		finally
		{
			dbWritable.endTransaction();
			dbWritable.close();
		}
		
		// This returns true whether or not the deletes were committed.
		return(true);
	}	
	
	
}
