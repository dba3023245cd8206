package com.dorsatix.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper base de la BDA. El nombre, la ruta, la carpeta de trabajo y la version son estaticos:
 * el constructor completo (inicializar) los fija una vez y el constructor corto los reutiliza.
 * Los valores por defecto permiten crear un helper antes de inicializar.
 */
public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper {

	protected static String DB_NAME = "albaranes";
	protected static String DB_PATH = "/data/data/com.dorsatix.albaranes/databases/";
	protected static String WORKING_FOLDER = "/Albaranes/";
	protected static int DATABASE_VERSION = 15;

	protected Context myContext;

	/**
	 * Conexion que el helper tiene abierta (se asigna en onConfigure, antes de onCreate/onUpgrade).
	 */
	protected SQLiteDatabase internalBD = null;

	public BaseSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		myContext = context;
		// importarBda sobrescribe el fichero: sin WAL no quedan ficheros -wal/-shm desfasados
		setWriteAheadLoggingEnabled(false);
	}

	public BaseSQLiteOpenHelper(Context context, String dbName, String dbPath, String workingFolder, int dbVersion) {
		super(context, dbName, null, dbVersion);
		DB_NAME = dbName;
		DB_PATH = dbPath;
		WORKING_FOLDER = workingFolder;
		DATABASE_VERSION = dbVersion;
		myContext = context;
		setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		internalBD = db;
	}

	/**
	 * True cuando sqlite_master tiene la tabla (los indices comparten tbl_name, de ahi el DISTINCT).
	 */
	protected boolean table_exists(SQLiteDatabase mDb, String tabla) {
		String p_query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor mCursor = mDb.rawQuery(p_query, new String[]{String.valueOf(tabla)});

		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
			mCursor.close();
		}
		return false;
	}

	/**
	 * True cuando la tabla tiene la columna (nombre exacto, sin distinguir mayusculas).
	 */
	protected boolean field_exists(SQLiteDatabase mDb, String tabla, String columna) {
		boolean existe = false;
		// PRAGMA no admite parametros para el nombre de la tabla
		Cursor mCursor = mDb.rawQuery("PRAGMA table_info(\"" + tabla.replace("\"", "\"\"") + "\")", null);

		if (mCursor != null) {
			int iNombre = mCursor.getColumnIndex("name");
			while (!existe && mCursor.moveToNext()) {
				existe = columna.equalsIgnoreCase(mCursor.getString(iNombre));
			}
			mCursor.close();
		}
		return existe;
	}
}
