/*
 * Creates, upgrades and restores the app's SQLite database on top of BaseSQLiteOpenHelper.
 * inicializar builds the helper with the database name, a path under the app's data directory, a
 * working folder and version 5, then creates two folders on external storage. onCreate runs an
 * asset SQL script one line at a time. onUpgrade falls through version steps from the old version,
 * and from version 2 also turns each albaran's actu text columns into lineas rows.
 * _corregirNumVersion raises SQLite's user_version to the number kept in the version table, so the
 * right upgrade steps run; it is called by the private constructor and after importarBda copies a
 * backup over the database file.
 */
package com.dorsatix.albaranes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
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
import java.util.Iterator;

public class AlbaranesSQLiteHelper extends BaseSQLiteOpenHelper {
   /**
    * Folder name appended to the external storage root; importarBda reads the backup file named
    * after the database from here.
    */
   private static final String ENLAZABDA = "/enlazaBDA/";
   private static final String TABLA_ACTUACIONES = "actuacion";
   private static final String TABLA_ALBARANES = "albaran";
   private static final String TABLA_CONFIGURACION = "configuracion";
   private static final String TABLA_EMPRESA = "empresa";
   private static final String TABLA_LINEAS = "lineas";
   private static final String TABLA_VERSION = "version";
   /**
    * Column names shared by the upgrade and import code; esprecio is both a column of actuacion
    * and a column of lineas.
    */
   private static final String cantidad = "cantidad";
   private static final String esborrado = "borrado";
   private static final String esprecio = "precio";
   private static final String idActuacion = "idActuacion";
   private static final String idAlbaran = "idAlbaran";
   private static final String numversion = "numeroVersion";
   private static final String tipoactuacion = "tipo";
	
	public AlbaranesSQLiteHelper(Context context) {
		super(context);
	}
   /**
    * Calls _corregirNumVersion straight after the base class is set up, so the database file's
    * user_version is corrected before later opens read it. The public constructor does not do
    * this.
    */
   private AlbaranesSQLiteHelper(Context context, String DB_NAME,
           String DB_PATH, String WORKING_FOLDER, int DATABASE_VERSION) {
    super(context, DB_NAME, DB_PATH, WORKING_FOLDER, DATABASE_VERSION);
    _corregirNumVersion();
}
   
   /**
    * Version 5 is the schema target; upgradeVersionDB's last step (from 4) brings a database to
    * it. The boolean results of the folder creation calls are ignored, so the helper is returned
    * even if the folders could not be made.
    */
   public static AlbaranesSQLiteHelper inicializar(Context context) {
      AlbaranesSQLiteHelper recent = new AlbaranesSQLiteHelper(context,
            "albaranes", "/data/data/" + context.getApplicationContext()
            .getPackageName() + "/databases/", "/Albaranes/",5);
      AlbaranesSQLiteHelper.createFullWorkingFolder(context);
      AlbaranesSQLiteHelper.createFullEnlazaBDAFolder(context);
      
      return recent;
   }

   public static String getDBName(){
      return DB_NAME;
   }
   public static String getFullEnlazaBDAFolder() {
      return (Environment.getExternalStorageDirectory().getPath()) + ENLAZABDA;
   }
   public static boolean createFullEnlazaBDAFolder(Context ctx) {
      return createFolder(ctx, getFullEnlazaBDAFolder());
   }

   public static String getFullDatabaseFilename() {
      return DB_PATH + DB_NAME;
   }
    
   public static String getFullWorkingFolder() {
      return (Environment.getExternalStorageDirectory().getPath()) + WORKING_FOLDER;
   }
   public static boolean createFullWorkingFolder(Context ctx) {
      return createFolder(ctx, getFullWorkingFolder());
   }
   /**
    * Returns true when the path is already a directory; otherwise it returns what mkdirs reports.
    * A plain file with the same path makes mkdirs fail and return false.
    */
   private static boolean createFolder( Context ctx, String folder) {
      boolean out = false;
      File d = new File(folder);
      if ( d.exists() && d.isDirectory() ) {
        out = true;
      }
      else {
        out = d.mkdirs();
      }
      return out;
    }
   
   /**
    * The cases have no break, so execution falls through from the matching case to the end. From 2
    * it runs steps 2, 3 and 4; from 4 it runs only step 4. Any other oldVersion runs nothing. The
    * result is always true.
    */
   private boolean upgradeVersionDB(final SQLiteDatabase db, int oldVersion, int newVersion){
      String TAG = "SQLiteOpenHelper";
      Log.d(TAG, "  f: upgradeDB +");
      boolean ok = true;
      switch(oldVersion) {
         case 2:
            Log.d(TAG, "    Upgrading from 2...");
            db.execSQL("ALTER TABLE  "+ TABLA_EMPRESA +" ADD COLUMN cif text ");
            db.execSQL("ALTER TABLE  "+ TABLA_EMPRESA +" ADD COLUMN trabajador text ");
            db.execSQL("ALTER TABLE  "+ TABLA_ALBARANES +" ADD COLUMN observaciones text ");
            db.execSQL("ALTER TABLE historico_albaranes ADD COLUMN observaciones text ");
            db.execSQL("ALTER TABLE  "+ TABLA_EMPRESA +" ADD COLUMN logotipo text ");
            db.execSQL("ALTER TABLE  "+ TABLA_EMPRESA +" ADD COLUMN publicidad text ");
            db.execSQL("CREATE TABLE "+ TABLA_VERSION+" ("+ numversion+" NUMERIC) ");
            // Stores the current DATABASE_VERSION; _getTableVersion later reads this row, and
            // _corregirNumVersion caps it at 4.
            db.execSQL("INSERT INTO "+ TABLA_VERSION +" VALUES (" + DATABASE_VERSION + ")");

            db.execSQL("ALTER TABLE  clientes ADD COLUMN cif text");

            db.execSQL("ALTER TABLE  "+ TABLA_EMPRESA +" ADD COLUMN clausulas text ");
            db.execSQL("ALTER TABLE  "+TABLA_ACTUACIONES +" ADD COLUMN " + esborrado +
                                       " NUMERIC DEFAULT '0'");



               db.execSQL("ALTER TABLE  "+TABLA_ACTUACIONES +" ADD COLUMN " + esprecio +
                     " NUMERIC DEFAULT  '0'");
               db.execSQL("ALTER TABLE " + TABLA_EMPRESA + " ADD COLUMN moneda text DEFAULT '€'");
               db.execSQL("CREATE TABLE "+ TABLA_LINEAS +" ("+idAlbaran +
                     " NUMERIC,"+idActuacion +" NUMERIC,"+cantidad+" NUMERIC,"+esprecio+" FLOAT);");

               // Must run after the lineas table and the borrado/precio columns exist, because it
               // inserts into both.
               importaAlbaranes(db);


            Log.d(TAG, "    Upgrading from 2... END");
         // Creates configuracion only if it is missing, seeding one row with idempresa 1 and
         // moneda '€'.
         case 3:
            Log.d(TAG, "    Upgrading from 3...");
            if (!table_exists(db, "configuracion") ) {
               db.execSQL("CREATE TABLE configuracion (idempresa NUMERIC,moneda text,verdatos NUMERIC,codigoEmpresa text );");
               db.execSQL("INSERT INTO configuracion VALUES(1,'€',1,'')");
            }
            Log.d(TAG, "    Upgrading from 3... END");
         case 4:
        	 Log.d(TAG, "    Upgrading from 4...");
        	 db.execSQL("ALTER TABLE configuracion ADD COLUMN next_num_albaran NUMERIC ");
        	 db.execSQL("ALTER TABLE albaran ADD COLUMN num_albaran TEXT ");
        	 // Copies each _id into the text column; for example, _id 7 becomes "7".
        	 db.execSQL("UPDATE albaran SET num_albaran = '' || _id");
        	 // With a highest _id of 7, the next number becomes 8. With no albaranes, MAX returns
        	 // NULL and NULL + 1 stays NULL.
        	 db.execSQL("UPDATE configuracion SET next_num_albaran = (SELECT MAX(_id) FROM albaran) +1");
        	 Log.d(TAG, "    Upgrading from 4... END");
      }
      Log.d(TAG, "  f: upgradeDB -");
      return ok;
   }
   
   /**
    * For each albaran, each actu column that is neither null nor empty becomes one lineas row with
    * cantidad 1, linked to the actuacion whose tipo matches the text.
    */
   private void importaAlbaranes (SQLiteDatabase db) {
      System.out.println("entro en importar albaranes");
      ArrayList<ArrayList<Comparable>> result = consultaTodosAlbaranes(db);

      System.out.println("numero de albaranes recuperados: "+ String.valueOf(result.size()));
      Iterator<ArrayList<Comparable>> iterador = result.iterator();
      ArrayList<Comparable> fila;

      while (iterador.hasNext()) {
         fila = iterador.next();
         ArrayList<Integer> actuaciones = new ArrayList<Integer>();
         // Index 5 holds actu1 and index 0 holds actu6 (see consultaTodosAlbaranes), so the
         // columns are queued from actu1 to actu6. For example, actu1 "Poda" and an empty actu3
         // queue only index 5.
         if (fila.get(5)!= null) {
            if (!fila.get(5).toString().equals("")) {
               actuaciones.add(5);
            }
         }
         if (fila.get(4) != null) {
            if (!fila.get(4).toString().equals("")) {
               actuaciones.add(4);
            }
         }
         if (fila.get(3) != null) {
            if (!fila.get(3).toString().equals("")) {
               actuaciones.add(3);
            }
         }
         if (fila.get(2) != null) {
            if (!fila.get(2).toString().equals("")) {
               actuaciones.add(2);
            }
         }
         if (fila.get(1) != null) {
            if (!fila.get(1).toString().equals("")) {
               actuaciones.add(1);
            }
         }
         if (fila.get(0) != null) {
            if (!fila.get(0).toString().equals("")) {
               actuaciones.add(0);
            }
         }
         System.out.println("Albaran: "+fila.get(8).toString());
         Integer idAct;
         Cursor c = null;
         Iterator<Integer> iteradorActuacion = actuaciones.iterator();

         while (iteradorActuacion.hasNext()) {

            Integer index = iteradorActuacion.next();
            System.out.println("index: "+index);
            String[] campos = new String[] { esborrado, "_id", "tipo", esprecio };
            System.out.println("ActuaciÛn: "+fila.get(index).toString());
            String tipoactua;
            // The previous actuacion's cursor is closed before the next one is opened.
            if (c != null) {
               c.close();
            }
            // Column 1 of this query is _id, which is why getInt(1) is read below.
            c = db.query(false, "actuacion", campos, "tipo=?", new String[] { fila.get(index).toString() }, null, null, "tipo", null);
            int numero = c.getCount();
            if (c.moveToFirst()) {
               idAct = c.getInt(1);
               if (idAct != null) {
                  System.out.println("idAct: "+idAct);
                  ContentValues newValues = new ContentValues();
                  // Index 13 is the albaran's _id.
                  newValues.put(idAlbaran, Integer.valueOf(fila.get(13).toString()));
                  newValues.put(idActuacion, idAct);
                  newValues.put(cantidad, 1);
                  db.insert("lineas", null, newValues);
                  System.out.println("inserto el indicie: "+index);
               }
            }
            else {
               // Actuacion no longer exists: recreate it marked as deleted
               tipoactua = fila.get(index).toString();
               System.out.println("inserto actuaciones borradas: "+fila.get(index).toString());
               System.out.println("tipoactua: "+tipoactua);
               ContentValues newValuesActuacion = new ContentValues();
               newValuesActuacion.put(esborrado, 1);
               newValuesActuacion.put(tipoactuacion, tipoactua);
               newValuesActuacion.put(esprecio, 0);
               db.insert("actuacion", null, newValuesActuacion);
               int idActuacionborrada = consultaIdActuacion(tipoactua);

               ContentValues newValues = new ContentValues();
               newValues.put(idAlbaran, Integer.valueOf(fila.get(13).toString()));
               newValues.put(idActuacion, idActuacionborrada);
               newValues.put(cantidad, 1);
               System.out.println("idActuacionborrada: "+idActuacionborrada);
               db.insert("lineas", null, newValues);
               System.out.println("inserto el indicie: "+index);
            }

         }
         // Closes the last cursor of this albaran; the ones before it were closed at the start of
         // each loop pass.
         if (c != null) {
            c.close();
         }

      }


   }
    
   /**
    * Each line of the asset script goes to execSQL as a separate statement, so every statement
    * must fit on one line. Through inicializar, the asset is albaranes.sql. outFileName is only
    * logged.
    */
   private void alternativeCreateDatabase(SQLiteDatabase db) throws IOException {
      String TAG = "SQLiteOpenHelper";
      InputStream myInput = myContext.getAssets().open(DB_NAME + ".sql");
      String outFileName = getFullDatabaseFilename();
      Log.d(TAG, "  Copiando a " + outFileName);
      BufferedReader reader = new BufferedReader(new InputStreamReader(myInput));
      StringBuilder sqlSteatement = new StringBuilder();
      // Each line of the asset script is executed as one statement
      while (true) {
         String line = reader.readLine();
         if (line == null) {
            break;
         }
         db.execSQL(line);
      }
      reader.close();
   }
   
   /**
    * A missing version table is read as version 2, the schema before that table existed. Otherwise
    * it returns numeroVersion from the first row, or 0 when the table is empty.
    */
   private int _getTableVersion(SQLiteDatabase db) {
	   int numVersion = 0;
	   if ( !table_exists(db, TABLA_VERSION)) {
		   numVersion = 2;
	   } else {
		   Cursor mCursor = db.rawQuery("select numeroVersion from version", null);
		   if (mCursor != null && mCursor.moveToFirst()) {
			   numVersion = mCursor.getInt(0);
			   mCursor.close();
		   }
	   }
	   
	   return numVersion;
   }
   
   // Aligns the SQLite user_version with the version stored in the version table
   private boolean _corregirNumVersion() {
	   boolean result = false;
	   SQLiteDatabase db;
	   try {
           db = SQLiteDatabase.openDatabase(AlbaranesSQLiteHelper.getFullDatabaseFilename(), null, SQLiteDatabase.OPEN_READWRITE);

        } catch (SQLiteCantOpenDatabaseException e) {
       	 return result;
        }
	   int numVersionBasic = db.getVersion();
	   int numVersionTable = _getTableVersion(db);
	   // The cap keeps the upgrade from 4 possible: a table value of 5 with user_version 0 sets
	   // user_version to 4, so the step from 4 still runs. The version is only ever raised, never
	   // lowered.
	   if (numVersionTable > 4) numVersionTable = 4;
	   if (numVersionTable > numVersionBasic) {
		   db.setVersion(numVersionTable);
	   }
	   return true;
   }
   
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      String TAG = "SQLiteOpenHelper";
      Log.d(TAG, "f: onUpgrade +");
      String msg = "  make upgrade from " + Integer.toString(oldVersion) + " to " + Integer.toString(newVersion);
      Log.d(TAG, msg);

      upgradeVersionDB(db, oldVersion, newVersion);
      Log.d(TAG, "f: onUpgrade -");
   }
   
   @Override
   public void onCreate(SQLiteDatabase db) {
      String TAG = "SQLiteOpenHelper";
      Log.d(TAG, "f: onCreate +");
      
      try {
         Log.d(TAG, "  Creando BD...");
         alternativeCreateDatabase(db);
         Log.d(TAG, "  Creando BD... OK ");



      } catch (IOException e) {
         Log.e(TAG, "  Creando BD... ERROR > " + e.toString());
         // The IOException is turned into an Error carrying a localized message, which stops
         // creation instead of leaving a partial schema unnoticed.
         throw new Error(myContext.getString(R.string.e_bda_creando));
      }
      Log.d(TAG, "f: onCreate -");
   }


   /**
    * Each row's list positions match the order of campos: 0 to 5 are actu6 down to actu1, and 13
    * is _id. Each value is read as a string or an int according to its position.
    */
   private static ArrayList<ArrayList<Comparable>> consultaTodosAlbaranes(SQLiteDatabase db) {
      String[] campos = new String[] { "actu6", "actu5", "actu4","actu3","actu2","actu1","es_firmado", "total_horas", "id_cliente",  "cliente", "hora_fin", "hora_inicio", "fecha_creacion", "_id", "observaciones"};
      ArrayList<ArrayList<Comparable>> lista = new ArrayList<ArrayList<Comparable>>();
      ArrayList<Comparable> fila = new ArrayList<Comparable>();
      Cursor c = db.query(false, TABLA_ALBARANES, campos, null, null, null, null, null, null);
      int numero = c.getCount();
      if (c.moveToFirst()) {
         do {
            fila = new ArrayList<Comparable>();
            fila.add(c.getString(0));
            fila.add(c.getString(1));
            fila.add(c.getString(2));
            fila.add(c.getString(3));
            fila.add(c.getString(4));
            fila.add(c.getString(5));
            fila.add(c.getInt(6));
            fila.add(c.getInt(7));
            fila.add(c.getInt(8));
            fila.add(c.getString(9));
            fila.add(c.getInt(10));
            fila.add(c.getInt(11));
            fila.add(c.getString(12));
            fila.add(c.getInt(13));
            fila.add(c.getInt(14));
            lista.add(fila);
         } while (c.moveToNext());
      }
      c.close();
      return lista;
   }
   
   
   private int consultaIdActuacion(String txtactuacion) {
      String[] campos = new String[] { "_id","tipo" };
      // Single quotes are doubled so that a tipo containing an apostrophe stays inside the SQL
      // literal.
      String condicio = "tipo='"+txtactuacion.toString().replace("'", "''")+"'";
      Cursor c = internalBD.query(false, TABLA_ACTUACIONES, campos, condicio
            , null, null, null, null, null);
      
      int idAct = -1;
      if (c.moveToFirst()) {
               idAct = c.getInt(0);
               c.close();
         }
            
      return idAct;
   }
   
   /**
    * Copies the backup file from the enlazaBDA folder over the live database file in 1 KB chunks,
    * then corrects user_version so the next open runs the pending upgrades. If the backup is
    * missing, it returns false and shows an error toast, leaving the database untouched.
    */
   public static boolean importarBda(Context context) throws IOException {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state) ||
    	         Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      }
      
      boolean ok               = false;
      String fileBackup = getFullEnlazaBDAFolder () + AlbaranesSQLiteHelper.getDBName();
      FileInputStream isr = null;
      File    inputFile        = new File( fileBackup );
      
      Log.w("SQLiteOpenHelper", "[ImportBDA] Accessing to read file: "+inputFile+"...");
      if ( inputFile.exists() ) {
         Log.w("SQLiteOpenHelper", "[ImportBDA] File accessed");
         isr      = new FileInputStream(inputFile);
         DataInputStream in = new DataInputStream(isr);
         Log.w("SQLiteOpenHelper", "[ImportBDA] Reading stream created");

         String outFileName = AlbaranesSQLiteHelper.getFullDatabaseFilename();
         Log.w("SQLiteOpenHelper", "[ImportBDA] Accessing to write file:" + outFileName + "...");
         OutputStream myOutput = new FileOutputStream(outFileName);
         Log.w("SQLiteOpenHelper", "[ImportBDA] Write stream created");
         
         byte[] buffer = new byte[1024];
         int length;
         while ((length = in.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
         }
         
         Log.w("SQLiteOpenHelper", "[ImportBDA] Data copied OK");
         myOutput.flush();
         myOutput.close();
         in.close();
         Log.w("SQLiteOpenHelper", "[ImportBDA] Streams closed OK");
         AlbaranesSQLiteHelper dbHelper = new AlbaranesSQLiteHelper(context);
         
         // The public constructor does not call _corregirNumVersion, so it is called explicitly
         // here after the copy.
         dbHelper._corregirNumVersion();
         ok = true;
         Toast.makeText(context, R.string.t_impor_ok, Toast.LENGTH_SHORT).show();
      }
      else {
         Log.e("SQLiteOpenHelper", "[ImportBDA] Failed openning file: "+inputFile);
         Toast.makeText(context, R.string.e_error_impor, Toast.LENGTH_SHORT).show();
      }

      return ok;
   
   }

   
   

}
