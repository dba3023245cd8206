/*
 * Exercises the Google Drive integration under Robolectric against a local DriveServer whose files
 * land in a temporary folder. setUp starts the server, points the "drive_root_url" preference at
 * it and clears static Drive state; tearDown stops it. Tests move through the app's own screens:
 * Settings opens ActBarConfigurarDrive, a faked sign-in result is delivered, a folder name is
 * saved, and an albarán is signed in FirmaBitmap. Uploads and saves happen off the main thread, so
 * esperar polls the server storage or configuration while idling the main looper. Calling
 * nuevaEjecucion between phases imitates a fresh app process that still has the account signed in.
 */
package com.dorsatix.albaranesplus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.GoogleDrive.DriveServiceHelper;
import com.dorsatix.albaranesplus.GoogleDrive.GoogleValidateServiceHelper;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.util.UtilFunciones;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import replacement.drive.DriveServer;

/** Drive: sign-in, folder and PDF upload against the local Drive replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriveTest {

    /**
     * Gives each test its own directory for the server's storage, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context ctx;
    private File almacen;
    private DriveServer servidor;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        almacen = tmp.newFolder("drive");
        // Port 0 lets the system choose a free port; getPort reads back the one in use so the
        // preference below can name it.
        servidor = DriveServer.start(0, almacen);
        // Written with commit, not apply, so the URL is stored before any activity or Drive helper
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("drive_root_url", "http://127.0.0.1:" + servidor.getPort() + "/").commit();
        // Clears the static helpers and folder id so nothing built by an earlier test is reused
        // here.
        nuevaEjecucion();
    }

    @After
    public void tearDown() {
        // Stops the server after every test, passed or failed, so its port and thread do not
        // outlive the test.
        servidor.stop();
    }

    @Test
    public void iniciarSesionYGuardarCarpetaLaCreaUnaVezYElPdfFirmadoSeSubeAElla() throws Exception {
        Activity drive = abrirDrive();
        // RESULT_OK with id, email and displayName extras stands in for a successful Google
        // sign-in; the status3 view then shows the email.
        respuestaInicioSesion(drive, Activity.RESULT_OK, new Intent()
                .putExtra("id", "7").putExtra("email", "ana@example.com").putExtra("displayName", "Ana"));
        assertEquals("ana@example.com", ((TextView) drive.findViewById(R.id.status3)).getText().toString());
        guardarCarpeta(drive, "Albaranes");
        // Saving the folder closes the Drive screen; the folder lookup or creation continues in
        // the background.
        assertTrue(drive.isFinishing());
        // The folder id is stored asynchronously, so the test polls until the configuration holds
        // a non-empty id.
        esperar(() -> !ConfiguracionDAO.getConfiguracion(ctx).getIdFolderGoogleDrive().isEmpty());
        String id = servidor.folderIdsNamed("Albaranes").get(0);
        Obj_Configuracion conf = ConfiguracionDAO.getConfiguracion(ctx);
        assertEquals(id, conf.getIdFolderGoogleDrive());
        assertEquals("Albaranes", conf.getFolderGoogleDrive());
        assertTrue(conf.getActivarGoogleDrive() && conf.getGoogleDriveActivado());

        // Una ejecución posterior: la cuenta sigue iniciada, pero no hay nada en memoria.
        nuevaEjecucion();
        // The same name is saved again in the new run, so the app must look the folder up rather
        // than create a second one.
        guardarCarpeta(abrirDrive(), "Albaranes");
        File pdf = firmarAlbaran("15");
        File subido = servidor.storedFile(id, pdf.getName());
        // File.length() is 0 for a file that does not exist yet, so the `> 0` check keeps an
        // absent upload from matching.
        esperar(() -> subido.length() > 0 && subido.length() == pdf.length());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(subido.toPath()));
        // La subida va detrás de la segunda búsqueda en la misma cola: ésta ya la encontró.
        assertEquals(Collections.singletonList(id), servidor.folderIdsNamed("Albaranes"));
        assertEquals(id, ConfiguracionDAO.getConfiguracion(ctx).getIdFolderGoogleDrive());

        // Otra ejecución que sólo pasa por el lanzador: sube sin abrir la pantalla de Drive.
        nuevaEjecucion();
        // Only the launcher is created here; the signed PDF must still reach the stored folder id
        // without the Drive screen being opened.
        Robolectric.buildActivity(AlbaranesActivity.class).setup();
        File otro = firmarAlbaran("16");
        File otroSubido = servidor.storedFile(id, otro.getName());
        esperar(() -> otroSubido.length() > 0 && otroSubido.length() == otro.length());
    }

    @Test
    public void unInicioDeSesionFallidoDejaDriveApagadoYNadaSeSube() throws Exception {
        // El servidor de la empresa puede dejar activar_google_drive a 1 sin que haya cuenta.
        Obj_Configuracion conf = ConfiguracionDAO.getConfiguracion(ctx);
        // Turns the activation flag on without any signed-in account, so the test can check that a
        // failed sign-in overrides it.
        conf.setActivarGoogleDrive(true);
        ConfiguracionDAO.saveConfiguracion(ctx, conf);

        Activity drive = abrirDrive();
        respuestaInicioSesion(drive, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in shows the R.string.fallogoodle toast, hides the save button and
        // leaves no Google account or activated Drive.
        assertEquals(ctx.getString(R.string.fallogoodle), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, drive.findViewById(R.id.btoGuardarValidacion).getVisibility());
        assertNull(GoogleSignIn.getLastSignedInAccount(ctx));
        assertFalse(ConfiguracionDAO.getConfiguracion(ctx).getGoogleDriveActivado());

        File pdf = firmarAlbaran("15");
        assertTrue(new PdfReader(pdf.getPath()).getNumberOfPages() > 0);
        // The test takes a missing index.json in the server storage folder to mean that nothing
        // was uploaded.
        assertFalse(new File(almacen, "index.json").exists());
    }

    /** Lo que un proceso nuevo de la app no conserva. */
    private static void nuevaEjecucion() {
        // Nulling these statics drops the Drive helper, the sign-in client and the cached folder
        // id, as a process restart would.
        DriveServiceHelper.mDriveHelper = null;
        GoogleValidateServiceHelper.mGoogleSignInClient = null;
        TabsConf_Drive.Folder_Drive_id = "";
    }

    /** Ajustes, opción text_validarseDrive. */
    private Activity abrirDrive() {
        ActivitySettings ajustes = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ListView lista = ajustes.findViewById(R.id.LstListado);
        // The item at position 5 is expected to open ActBarConfigurarDrive, which the assertion on
        // the next started intent confirms.
        lista.performItemClick(null, 5, 5);
        Intent i = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(ActBarConfigurarDrive.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ActBarConfigurarDrive.class, i).setup().get();
    }

    /** Pulsa el botón de Google y devuelve lo que devolvería su pantalla de inicio de sesión. */
    private static void respuestaInicioSesion(Activity drive, int resultado, Intent datos) {
        drive.findViewById(R.id.signInButton).performClick();
        // peek reads the pending sign-in request without removing it; receiveResult then answers
        // that exact request.
        Intent peticion = shadowOf(drive).peekNextStartedActivityForResult().intent;
        shadowOf(drive).receiveResult(peticion, resultado, datos);
        // Runs the work onActivityResult posted to the main looper before the caller checks the
        // views.
        shadowOf(getMainLooper()).idle();
    }

    private static void guardarCarpeta(Activity drive, String nombre) {
        ((EditText) drive.findViewById(R.id.editFolderGoogleDrive)).setText(nombre);
        drive.findViewById(R.id.btoGuardarValidacion).performClick();
    }

    /** Un albarán firmado en FirmaBitmap, como lo abre edicionAlbaran; devuelve su PDF. */
    private File firmarAlbaran(String num) throws Exception {
        // Records are inserted in dependency order: the client and actuación first, then the
        // albarán using the client id, then a line of 2 units at 10 using both ids.
        Obj_Cliente cli = new Obj_Cliente();
        cli.setNombre("Talleres Sur");
        cli.setCif("B11111111");
        cli.setEmail("sur@example.com");
        cli.setDireccion("C/ Mayor 1");
        cli.setTelefono("600000000");
        new ClienteDAO(ctx).insert(cli);
        Obj_Actuacion act = new Obj_Actuacion();
        act.setTipo("Revisión");
        act.setPrecio(10f);
        new ActuacionDAO(ctx).insert(act);
        Obj_Albaran alb = new Obj_Albaran();
        alb.setNumAlbaran(num);
        alb.setFechaCreacion("20240115");
        alb.setIdCliente(cli.getId());
        alb.setCliente(cli.getNombre());
        new AlbaranDAO(ctx).insert(alb);
        Obj_Linea lin = new Obj_Linea();
        lin.setIdAlbaran(alb.getId());
        lin.setIdActuacion(act.getId());
        lin.setCantidad(2);
        lin.setPrecio(10f);
        new LineaDAO(ctx).insert(lin);

        Activity firma = Robolectric.buildActivity(FirmaBitmap.class,
                new Intent(ctx, FirmaBitmap.class).putExtra("idAlbaran", alb.getId())).setup().get();
        // Guardar writes the PDF off the main thread; the activity finishes only once saving is
        // done, hence the wait.
        firma.findViewById(R.id.buttonGuardar).performClick();
        esperar(firma::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        // The returned file is the path UtilFunciones computes for this albarán number, which the
        // caller compares with the uploaded copy.
        return new File(UtilFunciones.findPDFFilename(ctx, num, true));
    }

    /** Las tareas de Drive y el guardado van en otro hilo y avisan en el hilo principal. */
    private static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Checks the condition up to 200 times, 50 ms apart (about 10 seconds), idling the main
        // looper each time so callbacks posted by background work run; the final assert fails the
        // test if the condition never became true.
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condicion.getAsBoolean());
    }
}
