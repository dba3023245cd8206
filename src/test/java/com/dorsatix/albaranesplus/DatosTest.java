/*
 * Tests the storage layer without activities. A fresh database must be created by inicializar and
 * return a note, its client and its lines intact. Older database files built here by hand must be
 * upgraded with their notes kept. Nested transactions on separate DAOs, and a read from another
 * thread, must not end the outer transaction early.
 */
package com.dorsatix.albaranesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Linea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatosTest {

    @Test
    public void inicializarCreaLaBaseYUnAlbaranConClienteYLineasSeLeeEntero() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Asking for a writable database makes the helper create the file "albaranes".
        AlbaranesSQLiteHelper.inicializar(ctx).getWritableDatabase();
        assertTrue(ctx.getDatabasePath("albaranes").exists());

        Obj_Cliente cliente = new Obj_Cliente();
        cliente.setNombre("Talleres Ruiz");
        cliente.setCif("B12345678");
        // insert returns true on success and sets the id on the object; that id is used when
        // building the note.
        assertTrue(new ClienteDAO(ctx).insert(cliente));
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            Obj_Actuacion act = new Obj_Actuacion();
            act.setTipo("Servicio " + i);
            // Services get prices 10 and 11.
            act.setPrecio(10f + i);
            assertTrue(new ActuacionDAO(ctx).insert(act));
            ids[i] = act.getId();
        }

        Obj_Albaran alb = new Obj_Albaran();
        alb.setNumAlbaran("A-1");
        alb.setIdCliente(cliente.getId());
        alb.setCliente(cliente.getNombre());
        alb.setFechaCreacion("20261217");
        alb.setObservaciones("Revisión");
        alb.setEsFirmado(0);
        assertTrue(new AlbaranDAO(ctx).insert(alb));
        // createLineaArrayList builds lines from parallel arrays by index. For example, index 1
        // gives service ids[1], quantity 1.5 and price 11.
        new LineaDAO(ctx).insertaLineas4Albaran(
                Obj_Linea.createLineaArrayList(alb.getId(), ids, new float[]{2f, 1.5f}, new float[]{10f, 11f}));

        Obj_Albaran leido = new AlbaranDAO(ctx).getById(alb.getId());
        assertEquals("A-1", leido.getNumAlbaran());
        assertEquals("Talleres Ruiz", leido.getCliente());
        assertEquals(cliente.getId(), leido.getIdCliente());
        assertEquals("Revisión", leido.getObservaciones());
        assertEquals("B12345678", new ClienteDAO(ctx).getById(cliente.getId()).getCif());
        ArrayList<Obj_Linea> lineas = new LineaDAO(ctx).consultaLineas4Albaran(alb.getId());
        assertEquals(2, lineas.size());
        // The second line comes back second, with its exact quantity and price.
        assertEquals(ids[1], lineas.get(1).getIdActuacion());
        assertEquals(1.5f, lineas.get(1).getCantidad(), 0f);
        assertEquals(11f, lineas.get(1).getPrecio(), 0f);
    }

    /** A database file of an older version with one note whose services are Poda and Riego, opened as the app does. */
    private Context baseAntigua(String... columnasNuevas) {
        Context ctx = RuntimeEnvironment.getApplication();
        File f = ctx.getDatabasePath("albaranes");
        // Deletes any database left from an earlier call in the same test, so each variant starts
        // from an empty file.
        ctx.deleteDatabase("albaranes");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE empresa (telefono text, direccion text, email text, nombre text, _id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE clientes (telefono text, direccion text, email text, nombre text, _id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE actuacion (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo text)");
        // In this old layout a note holds its services as text in columns actu1 to actu6, with no
        // lines table.
        db.execSQL("CREATE TABLE albaran (actu6 text, actu5 text, actu4 text, actu3 text, actu2 text, actu1 text, es_firmado NUMERIC,"
                + " total_horas NUMERIC, id_cliente NUMERIC, cliente text, hora_fin NUMERIC, hora_inicio NUMERIC, fecha_creacion text,"
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE historico_albaranes (_id INTEGER PRIMARY KEY)");
        db.execSQL("INSERT INTO actuacion (tipo) VALUES ('Poda')");
        // The note names two services, but only Poda has a row in actuacion. The upgrade is still
        // expected to produce two lines.
        db.execSQL("INSERT INTO albaran (actu1, actu2, id_cliente, cliente, fecha_creacion) VALUES ('Poda', 'Riego', 1, 'Norte', '05032012')");
        // Extra statements let a caller add the columns of a later layout before the version is
        // stamped.
        for (String sql : columnasNuevas)
            db.execSQL(sql);
        // Every variant is stamped version 2. The added columns are what tell the upgrade which
        // layout it has.
        db.setVersion(2);
        db.close();
        // Opening through the helper runs the upgrade. The handle is closed so the DAOs open the
        // database themselves.
        AlbaranesSQLiteHelper.inicializar(ctx).getWritableDatabase().close();
        return ctx;
    }

    @Test
    public void unaBaseAntiguaSeActualizaConSusAlbaranes() {
        // Version 2 (no version table, no moneda): each old service becomes a line.
        Context ctx = baseAntigua();
        Obj_Albaran alb = new AlbaranDAO(ctx).listAll().get(0);
        assertEquals("Norte", alb.getCliente());
        // The creation date is rewritten from day-month-year to year-month-day order.
        assertEquals("20120305", alb.getFechaCreacion());
        assertEquals(2, new LineaDAO(ctx).consultaLineas4Albaran(alb.getId()).size());

        // Version 3 without the version table: it already has moneda, so it upgrades from 3.
        ctx = baseAntigua("ALTER TABLE empresa ADD COLUMN moneda text", "ALTER TABLE albaran ADD COLUMN observaciones text",
                "ALTER TABLE actuacion ADD COLUMN borrado NUMERIC DEFAULT '0'", "ALTER TABLE actuacion ADD COLUMN precio NUMERIC DEFAULT '0'",
                "CREATE TABLE lineas (idAlbaran NUMERIC,idActuacion NUMERIC,cantidad NUMERIC,precio FLOAT)");
        assertEquals("Norte", new AlbaranDAO(ctx).listAll().get(0).getCliente());
    }

    @Test
    public void unaTransaccionDentroDeOtraYOtroHiloNoCierranLaDeFuera() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Creates the database and closes the handle before the DAOs use it.
        AlbaranesSQLiteHelper.inicializar(ctx).getWritableDatabase().close();
        ClienteDAO fuera = new ClienteDAO(ctx), dentro = new ClienteDAO(ctx);
        fuera.beginTransaction();
        // Both DAOs begin a transaction, so the second one is nested in the first.
        dentro.beginTransaction();
        Obj_Cliente cli = new Obj_Cliente();
        cli.setNombre("Dentro");
        dentro.insert(cli);
        dentro.setTransactionSuccessful();
        dentro.endTransaction();
        // The same object is inserted again under a new name. The count of 2 below shows it
        // becomes a second row, written after the inner transaction ended.
        cli.setNombre("Fuera");
        fuera.insert(cli);
        fuera.setTransactionSuccessful();
        fuera.endTransaction();

        // Another thread asks for the clients while this one holds the database in a transaction.
        int[] leidos = {-1};
        // The outer transaction is opened again and held while the other thread reads.
        fuera.beginTransaction();
        Thread hilo = new Thread(() -> leidos[0] = new ClienteDAO(ctx).listAllCliente().size());
        hilo.start();
        // The wait ends once the reader blocks or finishes. The outer transaction is then ended,
        // which lets a blocked reader go on, and the reader must see both clients.
        while (hilo.getState() == Thread.State.NEW || hilo.getState() == Thread.State.RUNNABLE)
            Thread.sleep(5);
        fuera.endTransaction();
        hilo.join();
        assertEquals(2, leidos[0]);
    }
}
