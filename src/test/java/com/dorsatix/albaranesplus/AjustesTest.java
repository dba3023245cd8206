/*
 * Robolectric tests that drive the settings screens from the launcher: saving company data, the
 * number of the next delivery note, exporting and re-importing clients and services as CSV, XML
 * export for a date range, restoring the database from the exchange folder, and failed purchases
 * on the extras screen. Each test starts from a freshly set up AlbaranesActivity. ajuste walks
 * from the launcher into one settings option and returns the activity that option starts. idle
 * drains the main looper so posted work, dialogs and date callbacks run before the next step.
 */
package com.dorsatix.albaranesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Empresa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

    private AlbaranesActivity main;

    @Before
    public void lanzador() {
        // Set before setup so that code checking the storage state during startup sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(AlbaranesActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher > Ajustes > option at posicion of the settings list. */
    private <T extends Activity> T ajuste(int posicion, Class<T> pantalla) {
        // Robolectric records started activities instead of launching them, so each screen is
        // built by hand from the intent its caller started.
        main.findViewById(R.id.btoEmpresa).performClick();
        ActivitySettings ajustes = Robolectric.buildActivity(ActivitySettings.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) ajustes.findViewById(R.id.LstListado)).performItemClick(null, posicion, 0);
        Intent i = shadowOf(ajustes).getNextStartedActivity();
        // Fails early if the order of the settings list changes; the tests use position 0 for the
        // company, 2 for delivery notes, 3 for the database and 6 for extras.
        assertEquals(pantalla.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, i).setup().get();
    }

    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static Obj_Cliente cliente(Activity ctx, String nombre) {
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre(nombre);
        // The CIF comes from the name length: "Sur" gives "B-3", "Reformas Peña" gives "B-13"; the
        // import test checks "B-3".
        c.setCif("B-" + nombre.length());
        assertTrue(new ClienteDAO(ctx).insert(c));
        return c;
    }

    @Test
    public void losDatosDeEmpresaSeGuardanYLaFlechaVuelve() {
        ActBarConfigurarEmpresa pant = ajuste(0, ActBarConfigurarEmpresa.class);
        escribir(pant, R.id.editNombre, "Reformas Peña");
        escribir(pant, R.id.editCif, "B12345678");
        escribir(pant, R.id.editTelefono, "600111222");
        escribir(pant, R.id.editTrabajador, "Ana");
        pant.findViewById(R.id.btoGuardar).performClick();

        Obj_Empresa emp = EmpresaDAO.getEmpresa(pant);
        assertEquals("Reformas Peña", emp.getNombre());
        assertEquals("B12345678", emp.getCif());
        assertEquals("600111222", emp.getTelefono());
        assertEquals("Ana", emp.getTrabajador());

        // The action bar home arrow must close the screen.
        shadowOf(pant).clickMenuItem(android.R.id.home);
        assertTrue(pant.isFinishing());
    }

    @Test
    public void laSerieYElNumeroDanElDelSiguienteAlbaran() {
        ActBarConfigurarAlbaran pant = ajuste(2, ActBarConfigurarAlbaran.class);
        escribir(pant, R.id.editSerieAlbaran, "B");
        escribir(pant, R.id.editNextNumAlbaran, "57");
        pant.findViewById(R.id.btoGuardar).performClick();

        cliente(pant, "Norte");
        NuevoAlbaran nuevo = Robolectric.buildActivity(NuevoAlbaran.class).setup().get();
        // Series "B" and next number "57" are joined as "B-57" in the new delivery note.
        assertEquals("B-57", ((TextView) nuevo.findViewById(R.id.editNumAlbaran)).getText().toString());
    }

    @Test
    public void losClientesExportadosSeImportanYUnaFilaSinNombreEsError() throws Exception {
        ActBarConfigurarEmpresaBaseDatos bd = ajuste(3, ActBarConfigurarEmpresaBaseDatos.class);
        ClienteDAO dao = new ClienteDAO(bd);
        Obj_Cliente a = cliente(bd, "Reformas Peña");
        Obj_Cliente b = cliente(bd, "Sur");
        bd.findViewById(R.id.btnExportarCSV).performClick();

        File csv = new File(AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(bd), "Clientes.csv");
        assertTrue(new File(csv.getParent(), "Actuaciones.csv").exists());
        try (FileWriter w = new FileWriter(csv, true)) {
            w.write("99\r\n");
        }
        // Both clients are deleted so the import has to insert them again, giving "Insertados: 2".
        dao.deleteByID(a.getId());
        dao.deleteByID(b.getId());

        bd.findViewById(R.id.btnImportarClientes).performClick();
        Intent i = shadowOf(bd).getNextStartedActivity();
        // The import screen gets the base name of the file, without ".csv".
        assertEquals("Clientes", i.getStringExtra(ActImport.PARAM_FILE));
        ActImport imp = Robolectric.buildActivity(ActImport.class, i).setup().get();

        String informe = ((TextView) imp.findViewById(R.id.editErrores)).getText().toString();
        assertTrue(informe, informe.contains("Insertados: 2"));
        assertTrue(informe, informe.contains("Errores: 1"));
        assertTrue(informe, informe.contains(" 3:"));
        assertEquals("Reformas Peña", dao.getById(a.getId()).getNombre());
        assertEquals("B-3", dao.getById(b.getId()).getCif());
        // The short row with 99 as its only field must not create a client.
        assertNull(dao.getById(99));

        // A services file with the four required columns only (no internal code).
        Files.write(new File(csv.getParent(), "Actuaciones.csv").toPath(), "7;Poda;12.5;0\r\n".getBytes(StandardCharsets.UTF_8));
        bd.findViewById(R.id.btnImportarActuaciones).performClick();
        // Building the import activity runs the import during setup, just as the report above is
        // already filled in right after setup.
        Robolectric.buildActivity(ActImport.class, shadowOf(bd).getNextStartedActivity()).setup();
        // A row with only the four required columns leaves the internal code as an empty string,
        // not null.
        assertEquals("", new ActuacionDAO(bd).getById(7).getCodInterno());
    }

    /**
     * Opens the picker behind a button of the filter dialog, sets the date and confirms it, idling
     * so the picked date reaches the filter.
     */
    private static void elegirFecha(AlertDialog filtro, int boton, int anyo, int mes, int dia) {
        filtro.findViewById(boton).performClick();
        idle();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(anyo, mes, dia);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void elXmlDeUnPeriodoLlevaSoloSusAlbaranes() throws Exception {
        ActBarConfigurarEmpresaBaseDatos bd = ajuste(3, ActBarConfigurarEmpresaBaseDatos.class);
        Obj_Cliente c = cliente(bd, "Norte & Sur");
        // Dates sit just outside and just on the edges of February 2024, a leap year.
        String[][] albaranes = {{"X-1", "20240131"}, {"X-2", "20240201"}, {"X-3", "20240229"}, {"X-4", "20240301"}};
        for (String[] d : albaranes) {
            Obj_Albaran alb = new Obj_Albaran();
            alb.setNumAlbaran(d[0]);
            alb.setFechaCreacion(d[1]);
            alb.setIdCliente(c.getId());
            alb.setCliente(c.getNombre());
            assertTrue(new AlbaranDAO(bd).insert(alb));
        }

        bd.findViewById(R.id.btnExportarXML).performClick();
        idle();
        AlertDialog filtro = (AlertDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based: (2024, 1, 1) is 1 February and (2024, 1, 29) is 29 February, so X-2
        // and X-3 fall in the range with both ends included, while X-1 (31 January) and X-4 (1
        // March) fall outside.
        elegirFecha(filtro, R.id.btoFechaInicio, 2024, 1, 1);
        elegirFecha(filtro, R.id.btoFechaFin, 2024, 1, 29);
        filtro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        String xml = new String(Files.readAllBytes(new File(AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(bd),
                ActBarConfigurarEmpresaBaseDatos.FICHERO_XML).toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<NumAlbaran>X-2</NumAlbaran>") && xml.contains("<NumAlbaran>X-3</NumAlbaran>"));
        assertFalse(xml, xml.contains("X-1") || xml.contains("X-4"));
        // The ampersand in the client name must be written as an XML entity.
        assertTrue(xml, xml.contains("<Cliente>Norte &amp; Sur</Cliente>"));
    }

    @Test
    public void restaurarDevuelveLaCopiaDeLaCarpetaDeIntercambio() throws Exception {
        ActBarConfigurarEmpresaBaseDatos bd = ajuste(3, ActBarConfigurarEmpresaBaseDatos.class);
        Obj_Cliente antes = cliente(bd, "Copiado");
        // Copying the database file at this point captures "Copiado" but not "Posterior", which is
        // inserted afterwards.
        Files.copy(bd.getDatabasePath("albaranes").toPath(),
                new File(AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(bd), "albaranes").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Obj_Cliente despues = cliente(bd, "Posterior");

        bd.findViewById(R.id.btnRestaurarBD).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ClienteDAO dao = new ClienteDAO(bd);
        assertEquals("Copiado", dao.getById(antes.getId()).getNombre());
        // After the restore the client added after the copy must be gone.
        assertNull(dao.getById(despues.getId()));
    }

    @Test
    public void unaCompraEnExtrasNoSeHaceNiQuitaLaPublicidad() {
        FrmBilling extras = ajuste(6, FrmBilling.class);
        for (int id : new int[]{R.id.btnPremium, R.id.btnSinPublicidad, R.id.btnSuscripcion}) {
            extras.findViewById(id).performClick();
            idle();
            String estado = ((TextView) extras.findViewById(R.id.txtEstadoCompra)).getText().toString();
            // The status text must start with the failure message formatted with an empty
            // argument.
            assertTrue(estado, estado.startsWith(extras.getString(R.string.billing_compra_fallida, "")));
        }
        // A failed purchase must leave all three purchase flags at 0 and keep ads on.
        for (String flag : new String[]{"PREMIUM_SP", "FREE_PUBLI_SP", "SUBSCRIBED_SP"}) {
            assertEquals(flag, 0, PreferenceManager.getDefaultSharedPreferences(extras).getInt(flag, 0));
        }
        assertFalse(AlbaranesActivity.FreeAds);
    }
}
