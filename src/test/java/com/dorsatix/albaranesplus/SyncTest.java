/*
 * Tests the server synchronisation screen against a local SyncServer whose accounts file holds one
 * line for company EMP1, user ana and password CLAVE. Before each test the server starts on a free
 * port, the "sync_url_base" preference points at it and AsyncTasks go to a paused executor;
 * esperar then alternates between that executor and the main looper until both are empty. The
 * tests bind the account through Settings, sync in both directions between two bindings, test and
 * reset the connection, and check failure paths: a wrong password, a client that cannot be sent
 * and a stopped server. Values stored on the server are read back through SyncServer to compare
 * with local rows.
 */
package com.dorsatix.albaranesplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.albaranesplus.model.Obj_Opciones;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import replacement.sync.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final PausedExecutorService fondo = new PausedExecutorService();
	private SyncServer server;
	/** Not plain ASCII: the request must reach the server as UTF-8. */
	private static final String CLAVE = "contrase\u00f1a";

	@Before
	public void servidor() throws Exception {
		// Accounts are stored one per line as code;user;password; the temp file is removed when
		// the JVM exits.
		File cuentas = File.createTempFile("cuentas", ".txt");
		cuentas.deleteOnExit();
		Files.write(cuentas.toPath(), Collections.singletonList("EMP1;ana;" + CLAVE));
		server = SyncServer.start(0, cuentas);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("sync_url_base", "http://127.0.0.1:" + server.getPort() + "/Albaranes/sync/v8/").commit();
		ShadowPausedAsyncTask.overrideExecutor(fondo);
	}

	@After
	public void parar() {
		server.stop();
	}

	/** Runs the queued requests (the server answers on its own thread) and their onPostExecute. */
	private void esperar() {
		// Idles the main looper first so pending onPostExecute calls can start new tasks, then
		// runs the queued tasks; the loop repeats until a round runs no task.
		do shadowOf(Looper.getMainLooper()).idle(); while (fondo.runAll() > 0);
	}

	/** Ajustes, then the entry Sincronizacion, as the user opens the screen. */
	private ActBarConfigurarSincronizacion abrir() {
		ActivitySettings ajustes = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		ListView lista = ajustes.findViewById(R.id.LstListado);
		String opcion = ctx.getString(R.string.Sincronizacion);
		// The entry is found by its text, not by position; if none matches, no activity starts and
		// the assertNotNull below reports it.
		for (int i = 0; i < lista.getCount(); i++)
			if (((Obj_Opciones) lista.getItemAtPosition(i)).getOpcion().equals(opcion))
				lista.performItemClick(null, i, i);
		Intent i = shadowOf(ajustes).getNextStartedActivity();
		assertNotNull("the settings list offers Sincronizacion", i);
		return Robolectric.buildActivity(ActBarConfigurarSincronizacion.class, i).setup().get();
	}

	private ActBarConfigurarSincronizacion vincular(String clave) {
		ActBarConfigurarSincronizacion act = abrir();
		((EditText) act.findViewById(R.id.editCodigoEmpresa)).setText("EMP1");
		((EditText) act.findViewById(R.id.editUsername)).setText("ana");
		((EditText) act.findViewById(R.id.editPassword)).setText(clave);
		// Activar sends the credentials in the background; esperar lets the request and its result
		// handling finish before returning.
		act.findViewById(R.id.btoActivar).performClick();
		esperar();
		return act;
	}

	private Obj_Configuracion conf() {
		return ConfiguracionDAO.getConfiguracion(ctx);
	}

	private Obj_Cliente cliente(String nombre) {
		// As the client screen saves it: every text field set.
		Obj_Cliente cli = new Obj_Cliente();
		cli.setNombre(nombre);
		cli.setTelefono("600111222");
		cli.setDireccion("");
		cli.setEmail("");
		cli.setCif("");
		new ClienteDAO(ctx).insert(cli);
		return cli;
	}

	private int iconoSync(ActBarConfigurarSincronizacion act) {
		// Returns the drawable resource the sync menu icon was created from, so tests can tell the
		// off and ok icons apart.
		return shadowOf(shadowOf(act).getOptionsMenu().findItem(R.id.action_sincronizar).getIcon()).getCreatedFromResId();
	}

	@Test
	public void vincularGuardaLasCredencialesBorraLosDatosYEnviaElToken() {
		cliente("Local");
		vincular(CLAVE);

		Obj_Configuracion c = conf();
		assertEquals("EMP1", c.getCodigoEmpresa());
		assertEquals("ana", c.getUsername());
		assertEquals(CLAVE, c.getPassword());
		// A successful bind gives the device a non-zero id, clears local clients and registers the
		// Firebase token under that id on the server.
		assertNotEquals(0, c.getDeviceID());
		assertTrue(new ClienteDAO(ctx).listAllCliente().isEmpty());
		assertEquals(FirebaseInstanceId.getInstance().getToken(), server.token("EMP1", c.getDeviceID()));
	}

	@Test
	public void unaClaveErroneaSeRechazaConElMensajeDelServidorYNoGuardaNada() {
		cliente("Local");
		vincular("mala");

		// The toast carries the server's error message; the configuration stays empty and the
		// local client survives.
		assertEquals("Error conectando con base de datos: Credenciales no v\u00e1lidas", ShadowToast.getTextOfLatestToast());
		assertTrue(TextUtils.isEmpty(conf().getCodigoEmpresa()));
		assertEquals(0, conf().getDeviceID());
		assertEquals(1, new ClienteDAO(ctx).listAllCliente().size());
	}

	@Test
	public void sincronizarSubeLosDatosYOtroDispositivoLosRecibe() {
		ActBarConfigurarSincronizacion act = vincular(CLAVE);
		// Before any successful sync with data, the menu shows the off icon.
		assertEquals(R.drawable.ic_synchronization_off, iconoSync(act));
		// Nothing on either side: the server answers each table with SELECT true.
		shadowOf(act).clickMenuItem(R.id.action_sincronizar);
		esperar();
		assertEquals("Sincronizado!!", ShadowToast.getTextOfLatestToast());

		Obj_Cliente cli = cliente("Talleres Ruiz");
		Obj_Actuacion actu = new Obj_Actuacion();
		actu.setTipo("Revision");
		actu.setPrecio(30);
		new ActuacionDAO(ctx).insert(actu);
		Obj_Albaran alb = new Obj_Albaran();
		alb.setNumAlbaran("A-1");
		alb.setIdCliente(cli.getId());
		alb.setCliente(cli.getNombre());
		alb.setEsFirmado(1);
		new AlbaranDAO(ctx).insert(alb);
		Obj_Linea lin = new Obj_Linea();
		lin.setIdAlbaran(alb.getId());
		lin.setIdActuacion(actu.getId());
		lin.setCantidad(2);
		lin.setPrecio(30);
		new LineaDAO(ctx).insert(lin);

		shadowOf(act).clickMenuItem(R.id.action_sincronizar);
		esperar();

		assertEquals("Sincronizado!!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_synchornize_ok, iconoSync(act));
		List<Map<String, Object>> clientes = server.clientes("EMP1"), albaranes = server.albaranes("EMP1");
		assertEquals("Talleres+Ruiz", clientes.get(0).get("nombre"));
		assertEquals("Revision", server.actuaciones("EMP1").get(0).get("tipo"));
		// Numeric server values come back as Long, hence 1L.
		assertEquals(1L, albaranes.get(0).get("es_firmado"));
		assertEquals(1, ((List<?>) albaranes.get(0).get("lineas")).size());
		// After upload, the ids the server assigned are kept in each local row's sync helper.
		assertEquals(clientes.get(0).get("id"), new ClienteDAO(ctx).getById(cli.getId()).getSyncHelper().getIdServer());
		assertEquals(albaranes.get(0).get("id"), new AlbaranDAO(ctx).getById(alb.getId()).getSyncHelper().getIdServer());
		assertNotNull(new ActuacionDAO(ctx).getById(actu.getId()).getSyncHelper().getIdServer());

		// Second device: a new bind gets a new device id and starts with empty tables.
		long primero = conf().getDeviceID();
		// Binding the same account again acts as a second device: it gets a new device id and
		// starts with empty tables, so the next sync must download everything.
		act = vincular(CLAVE);
		assertNotEquals(primero, conf().getDeviceID());
		assertTrue(new AlbaranDAO(ctx).listAll().isEmpty());
		shadowOf(act).clickMenuItem(R.id.action_sincronizar);
		esperar();

		assertEquals("Talleres Ruiz", new ClienteDAO(ctx).listAllCliente().get(0).getNombre());
		assertEquals("Revision", new ActuacionDAO(ctx).listAllActiveActuacion().get(0).getTipo());
		Obj_Albaran recibido = new AlbaranDAO(ctx).listAll().get(0);
		assertEquals("A-1", recibido.getNumAlbaran());
		assertEquals(Integer.valueOf(1), recibido.getEsFirmado());
		assertEquals(1, new LineaDAO(ctx).consultaLineas4Albaran(recibido.getId()).size());
	}

	@Test
	public void probarConexionYResetearLaCuenta() {
		vincular(CLAVE);
		ActBarConfigurarSincronizacion act = abrir();
		shadowOf(act).clickMenuItem(R.id.action_test_conexion);
		esperar();
		assertEquals("Testeo correcto. Credenciales v\u00e1lidas", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.btoResetear).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Reset clears the credentials and device id, then returns to the launcher.
		assertNull(conf().getCodigoEmpresa());
		assertNull(conf().getPassword());
		assertEquals(0, conf().getDeviceID());
		assertEquals(AlbaranesActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unClienteQueNoSePuedeEnviarCancelaLaSincronizacionEntera() {
		ActBarConfigurarSincronizacion act = vincular(CLAVE);
		cliente("Alfa");
		Obj_Cliente sinDatos = new Obj_Cliente();
		sinDatos.setNombre("Beta");
		// Only the name is set, so this client's other fields stay unset.
		new ClienteDAO(ctx).insert(sinDatos);

		shadowOf(act).clickMenuItem(R.id.action_sincronizar);
		esperar();

		// The failed client stops the sync before anything is stored, not even Alfa, and the icon
		// stays off.
		assertTrue(server.clientes("EMP1").isEmpty());
		assertEquals(R.drawable.ic_synchronization_off, iconoSync(act));
	}

	@Test
	public void sinServidorVincularProbarYElTokenFallanSinCerrarLaApp() {
		// With the server stopped, binding never gets a device id, so it stays 0.
		server.stop();
		ActBarConfigurarSincronizacion act = vincular(CLAVE);
		assertEquals(0, conf().getDeviceID());

		shadowOf(act).clickMenuItem(R.id.action_test_conexion);
		esperar();
		assertEquals("Error al realizar la petici\u00f3n HTTP de testeo", ShadowToast.getTextOfLatestToast());

		// A new token is pushed with no server listening; the service's failure shows up only as a
		// toast after esperar.
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("t");
		esperar();
		assertEquals("Error JSON!! Operaci\u00f3n cancelada!!", ShadowToast.getTextOfLatestToast());
	}
}
