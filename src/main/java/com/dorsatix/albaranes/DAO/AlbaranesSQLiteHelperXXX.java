/*
 * Opens and versions the local "albaranes" SQLite database through SQLiteOpenHelper at schema
 * version 4. A new database is built by onCreate, which runs the bundled "albaranes.sql" asset one
 * line per statement. An existing one is moved forward by onUpgrade, which treats a database
 * without the version table as version 2 and applies every step from that version on. A separate
 * file-based path copies the bundled "albaranes" asset to a fixed path, or patches columns with
 * actualizaColumnasBD, depending on whether that file can be opened. table_exists and field_exists
 * query sqlite_master for these checks.
 */
package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorsatix.albaranes.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AlbaranesSQLiteHelperXXX extends SQLiteOpenHelper
{
	/**
	 * This field is static, so all instances share it. The context from the most recently
	 * constructed helper is the one used for assets and error texts.
	 */
	protected static Context myContext;
	
	protected static final String DB_NAME = "albaranes";

    /** NUMERO DE VERSION TOTAL DE BASE DE DATOS **/
    protected static final int DATABASE_VERSION = 4;

    /**
     * getFullDatabaseFilename appends DB_NAME to this path with no separator, so the path must end
     * with a slash.
     */
    protected static final String DB_PATH = "/data/data/com.dorsatix.albaranesplus/databases/";

    protected static final String TABLA_VERSION = "version";

    protected static final String numversion = "numeroVersion";


	public AlbaranesSQLiteHelperXXX(Context context)
	{
		super(context, DB_NAME, null, DATABASE_VERSION);

	    myContext = context;
	}

	public static String getFullDatabaseFilename()
	{
        return DB_PATH + "" + DB_NAME;
    }

	/**
	 * Copies the asset over the file without checking for an existing one. An IOException becomes
	 * an Error carrying the localized e_bda_copiando text.
	 */
	private void createDataBase() throws IOException  
	{
	    	try 
	    	{
	    		copyDataBase();
	    	} 
	    	catch (IOException e) 
	    	{
	    		throw new Error(myContext.getString(R.string.e_bda_copiando));
			}
   	}

	/**
	 * When checkDataBase finds no usable file, getReadableDatabase makes the helper create one,
	 * running onCreate, and closes it; the asset copy then overwrites that file. When the file
	 * exists, actualizaColumnasBD patches it in place, and an SQLiteException on opening is
	 * swallowed with nothing changed.
	 */
	private  void createDataBaseORIGINAL() throws IOException
	{
        //No existe!
		if (!checkDataBase()) 
    	{
			try 
	    	{
				getReadableDatabase().close();

	    		copyDataBase();
	    	} 
	    	catch (IOException e) 
	    	{
	    		throw new Error(myContext.getString(R.string.e_bda_copiando));

			}
    	}
		else
		{
			try
			{
				SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(getFullDatabaseFilename(), null, SQLiteDatabase.OPEN_READWRITE);
				actualizaColumnasBD(checkDB);
				checkDB.close();
			}

			//No existe
			catch(SQLiteException e)
			{
			}
		}
	}

	/**
	 * Existence is judged only by whether a read-only open of the fixed path succeeds, so any
	 * SQLiteException, including one from a damaged file, counts as absent. The test connection is
	 * closed before returning.
	 */
	private boolean checkDataBase()
	{
		// Comprobar existencia de la base de datos
		Log.d("SQLiteOpenHelper", "  checkDataBase:");
		SQLiteDatabase checkDB = null;
		
		try
		{
			checkDB = SQLiteDatabase.openDatabase(getFullDatabaseFilename(),
													null,
													SQLiteDatabase.OPEN_READONLY);
			Log.d("SQLiteOpenHelper", "    abierto con exito");
			Log.e("SQLiteOpenHelper", "    Si ha llegado aqui, mi conclusion de que nunca existe es errones!!!");
		}
		catch(SQLiteException e)
		{
			//No existe
			Log.d("SQLiteOpenHelper", "    excepcion al crearla [No existe] ");
		}

		if (checkDB != null)
		{
			checkDB.close();
			Log.d("SQLiteOpenHelper", "    cerrando DB de prueba de existencia");
		}

		return checkDB != null ? true : false;
    }

    private void copyDataBase() throws IOException 
    {
		// Abrir BD de dentro del APK
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		
    	// Ruta de la BD creacion vacia en blanco
    	String outFileName = getFullDatabaseFilename();
		
		Log.d("SQLiteOpenHelper", "  Copiando a " + outFileName);
    	// Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
		
		// transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at the end of the stream, which ends the loop. Each chunk is written
    	// with its actual length, so a last partial buffer adds no stray bytes.
    	while ((length = myInput.read(buffer))>0)
    	{
    		myOutput.write(buffer, 0, length);
    	}
    	
    	// Close the streams
        myOutput.flush();
	    myOutput.close();

        myInput.close();
    }

	/**
	 * If the version table exists, only a stored value of 3 triggers work: it creates
	 * configuracion with its one default row. An empty version table skips the switch. Without a
	 * version table, the database gets the full sequence of added columns and tables, including a
	 * version table seeded with DATABASE_VERSION and the configuracion default row.
	 */
	private void actualizaColumnasBD(SQLiteDatabase db)
	{
		Integer version_nueva = DATABASE_VERSION;

        // VERIFICAR SI TIENE VERSION
        if (table_exists(db, "version"))
        {
            //v4
            //VEMOS VERSION ACTUAL BD
            Cursor mCursor =
                    db.rawQuery("select numeroVersion from version", null);

            /**PUEDE NO TENER DATOS EN LA BD*/
            if (mCursor != null && mCursor.moveToFirst())
            {
                int value = mCursor.getInt(0);
                switch (value)
                {
                    case 3:
                        db.execSQL("CREATE TABLE configuracion (idempresa NUMERIC, moneda text, verdatos NUMERIC, codigoEmpresa text);");
                        db.execSQL("INSERT INTO configuracion VALUES(1,'€',1,'')");

                        db.execSQL("ALTER table lineas modify cantidad FLOAT");
                }
                mCursor.close();
            }
        }
        else
        {
            //< v4 BD

            Log.e("actualizaColumnasBD", "ERROR: NUNCA DEBERIA INTENTAR EJECUTAR importaAlbaranes!!! ");
            Integer versionBDAntigua = 1;

            Integer nuevaversion = DATABASE_VERSION;

            //EMPRESA
            db.execSQL("ALTER TABLE  empresa ADD COLUMN cif text ");
            db.execSQL("ALTER TABLE  empresa ADD COLUMN trabajador text ");

            //ALBARANES
            db.execSQL("ALTER TABLE  albaran ADD COLUMN observaciones text ");

            //HISTORICO
            db.execSQL("ALTER TABLE  historico_albaranes ADD COLUMN observaciones text ");

            //EMPRESA
            db.execSQL("ALTER TABLE  empresa ADD COLUMN logotipo text ");

            //EMPRESA
            db.execSQL("ALTER TABLE  empresa ADD COLUMN publicidad text ");

            db.execSQL("CREATE TABLE version (numeroVersion NUMERIC) ");
            db.execSQL("INSERT INTO version VALUES (" + Integer.toString(nuevaversion) + ")");

            //CLIENTES
            db.execSQL("ALTER TABLE  clientes ADD COLUMN cif text");

            //EMPRESA
            db.execSQL("ALTER TABLE  empresa ADD COLUMN clausulas text ");

            //HOJAS
            db.execSQL("ALTER TABLE  actuacion ADD COLUMN borrado NUMERIC DEFAULT '0'");
            db.execSQL("ALTER TABLE  actuacion ADD COLUMN precio NUMERIC DEFAULT  '0'");

            //MONEDA
            db.execSQL("ALTER TABLE  empresa ADD COLUMN moneda text DEFAULT '€'");
            db.execSQL("CREATE TABLE lineas (idAlbaran NUMERIC,idActuacion NUMERIC,cantidad NUMERIC,precio FLOAT);");
            db.execSQL("CREATE TABLE configuracion (idempresa NUMERIC,moneda text,verdatos NUMERIC,codigoEmpresa text );");

            db.execSQL("INSERT INTO configuracion VALUES(1,'€',1,'')");
        }

        // A null where clause updates every row of version, so each row ends up holding
        // DATABASE_VERSION (4), whichever branch ran.
        ContentValues newValues = new ContentValues();
        newValues.put(numversion, version_nueva);
        db.update(TABLA_VERSION, newValues, null, null );
	}
	
	/**
	 * Runs the asset script against the database being created. Each line is passed to execSQL on
	 * its own, so a statement spread over two lines is sent in two broken halves. The output file
	 * name is only logged.
	 */
	private void alternativeCreateDatabase(SQLiteDatabase db) throws IOException
	{
		// Abrir script SQL de dentro del APK
		InputStream myInput = myContext.getAssets().open(DB_NAME + ".sql");
		
    	// Ruta de la BD creacion vacia en blanco
    	String outFileName = getFullDatabaseFilename();
		
    	Log.d("SQLiteOpenHelper", "  Copiando a " + outFileName);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(myInput));
		String line;
		StringBuilder str = new StringBuilder();
		// Cada linea del script es una sentencia SQL
		while ((line = reader.readLine()) != null)
		{
			db.execSQL(line);
		}
		reader.close();
	}
	
	/**
	 * SQLiteOpenHelper calls this when the database does not yet exist. A missing or unreadable
	 * script becomes an Error with the localized e_bda_creando text.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d("SQLiteOpenHelper", "f: onCreate +");

		try 
		{
			Log.d("SQLiteOpenHelper", "  Creando BD...");
			alternativeCreateDatabase(db);
			Log.d("SQLiteOpenHelper", "  Creando BD... OK ");
		} 
		catch (IOException e)
		{
			Log.e("SQLiteOpenHelper", "  Creando BD... ERROR > " + e.toString());
			throw new Error(myContext.getString(R.string.e_bda_creando));
		}

		Log.d("SQLiteOpenHelper", "  Instanciando nueva conexion...");
		Log.d("SQLiteOpenHelper", "  Instanciando nueva conexion... OK");

		Log.d("SQLiteOpenHelper", "f: onCreate -");
	}

	
	/**
	 * Case 2 has no break, so a version 2 database also runs the version 3 step. It gets all the
	 * column additions, a version table holding 4, the lineas table, and then configuracion with
	 * its default row. When the version table exists and oldVersion is anything other than 2 or 3,
	 * nothing changes. The method returns true in every case.
	 */
	private boolean upgradeVersionDB(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d("SQLiteOpenHelper", "  f: upgradeDB +");
		
		// Sin tabla de version se trata como version 2
		if (!table_exists(db, TABLA_VERSION))
		{
			Log.e("SQLiteOpenHelper", "    LA TABLA " + TABLA_VERSION + " NO EXISTE!!!");
			// Case 2 is the step that creates the version table, so a database lacking that table
			// is sent there whatever version SQLiteOpenHelper reported.
			oldVersion = 2;
			Log.d("SQLiteOpenHelper", "    Cambiado oldVersion a la version virtual " + Integer.toString(oldVersion) + "!!!");
		}
		
		switch (oldVersion)
		{
			case 2:
			{
                int nuevaversion = DATABASE_VERSION;

				Log.d("SQLiteOpenHelper", "    Upgrading from " + Integer.toString(oldVersion) + "...");

                //EMPRESA
                db.execSQL("ALTER TABLE  empresa ADD COLUMN cif text ");
                db.execSQL("ALTER TABLE  empresa ADD COLUMN trabajador text ");

                //ALBARANES
                db.execSQL("ALTER TABLE  albaran ADD COLUMN observaciones text ");

                //HISTORICO
                db.execSQL("ALTER TABLE  historico_albaranes ADD COLUMN observaciones text ");

                //EMPRESA
                db.execSQL("ALTER TABLE  empresa ADD COLUMN logotipo text ");

                //EMPRESA
                db.execSQL("ALTER TABLE  empresa ADD COLUMN publicidad text ");

                db.execSQL("CREATE TABLE version (numeroVersion NUMERIC) ");
                db.execSQL("INSERT INTO version VALUES (" + Integer.toString(nuevaversion) + ")");

                //CLIENTES
                db.execSQL("ALTER TABLE  clientes ADD COLUMN cif text");

                //EMPRESA
                db.execSQL("ALTER TABLE  empresa ADD COLUMN clausulas text ");

                //HOJAS
                db.execSQL("ALTER TABLE  actuacion ADD COLUMN borrado NUMERIC DEFAULT '0'");
                db.execSQL("ALTER TABLE  actuacion ADD COLUMN precio NUMERIC DEFAULT  '0'");

                //MONEDA
                db.execSQL("ALTER TABLE  empresa ADD COLUMN moneda text DEFAULT '€'");
                db.execSQL("CREATE TABLE lineas (idAlbaran NUMERIC,idActuacion NUMERIC,cantidad NUMERIC,precio FLOAT);");

				Log.d("SQLiteOpenHelper", "    Upgrading from " + Integer.toString(oldVersion) + "... END");
			}
			case 3:
			{
				Log.d("SQLiteOpenHelper", "    Upgrading from 3...");

                db.execSQL("CREATE TABLE configuracion (idempresa NUMERIC, moneda text, verdatos NUMERIC, codigoEmpresa text);");
                db.execSQL("INSERT INTO configuracion VALUES (1,'€',1,'')");

				Log.d("SQLiteOpenHelper", "    Upgrading from 3... END");
				break;
			}
			case 4:
			{

			}

		}
		
		Log.d("SQLiteOpenHelper", "  f: upgradeDB -");

        return true;
	}
	
	/**
	 * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION. newVersion is
	 * only logged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d("SQLiteOpenHelper", "f: onUpgrade +");

        Log.d("SQLiteOpenHelper", "  make upgrade from " + Integer.toString(oldVersion) + " to " + Integer.toString(newVersion));
        upgradeVersionDB (
				db,
				oldVersion,
				newVersion );

		Log.d("SQLiteOpenHelper", "f: onUpgrade -");
    }


	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		Log.d("SQLiteOpenHelper", "onOpen");
	}
	
	/**
	 * Matches the column name as a substring of the stored CREATE statement, so "cif" also matches
	 * any other text containing those letters. Returns false when no row matches.
	 */
	protected boolean field_exists(SQLiteDatabase mDb, String tabla, String columna)
	{
		String p_query = "select * from sqlite_master where name = ? and sql like ? ";
		Cursor mCursor = mDb.rawQuery(p_query, new String[]{String.valueOf(tabla), "%" + columna + "%"});

		if (mCursor != null)
		{
			if (mCursor.moveToFirst() )
			{
				mCursor.close();
				return true;
			}

			mCursor.close();
		}
		return false;
	}
	
	/**
	 * The name is passed as a bound parameter, so it needs no quoting. Returns true when
	 * sqlite_master lists at least one entry with that tbl_name.
	 */
	protected boolean table_exists(SQLiteDatabase mDb, String tabla)
	{
		String p_query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor mCursor = mDb.rawQuery(p_query, new String[]{String.valueOf(tabla)});

		if (mCursor != null)
		{
			if (mCursor.getCount()>0)
			{
				mCursor.close();
				return true;
			}
			
			mCursor.close();
		}
		return false;
	}
}
