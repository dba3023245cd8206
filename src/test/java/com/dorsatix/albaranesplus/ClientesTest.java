/*
 * Exercises the client and service screens under Robolectric: creating through the form, listing,
 * searching, editing, deleting with confirmation, the call and map buttons, rejected empty names
 * and the setting that turns editing off. setUp initializes the database before each test. The
 * helpers type into EditText fields and idle the main looper so that the work a click posts has
 * finished. creaCliente saves a client and returns the intent started after the save, which a test
 * can use to open the list.
 */
package com.dorsatix.albaranesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

    @Before
    public void setUp() {
        AlbaranesSQLiteHelper.inicializar(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets a field by id. No looper idle is needed, since setText takes effect at once.
     */
    private static void escribe(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Fills Clientes and saves; returns the intent it starts. */
    private static Intent creaCliente(String nombre, String telefono) {
        Clientes alta = Robolectric.buildActivity(Clientes.class).setup().get();
        escribe(alta, R.id.editNombre, nombre);
        escribe(alta, R.id.editTelefono, telefono);
        escribe(alta, R.id.editDireccion, "Calle Mayor 1");
        alta.findViewById(R.id.btoAceptar).performClick();
        // Idling lets the save's posted work run before the started intent is read.
        idle();
        return shadowOf(alta).getNextStartedActivity();
    }

    /**
     * The query is set without submitting it. The loop then waits about one second, in 50 rounds
     * of a 20 ms sleep followed by an idle, without checking for completion.
     */
    private static void filtra(Activity a, String texto) throws InterruptedException {
        ((SearchView) a.findViewById(R.id.searchView1)).setQuery(texto, false);
        // The adapter's Filter works on its own thread and publishes on the main looper.
        for (int i = 0; i < 50; i++) { Thread.sleep(20); idle(); }
    }

    @Test
    public void clienteCreadoSeListaSeFiltraSeEditaYSeElimina() throws Exception {
        creaCliente("Zapateria Ana", "600111222");
        // Two clients are saved. The intent from the second save opens the list.
        Intent alListado = creaCliente("Bar Pepe", "600333444");
        assertEquals(ListadoClientes.class.getName(), alListado.getComponent().getClassName());

        ListadoClientes listado = Robolectric.buildActivity(ListadoClientes.class, alListado).setup().get();
        ListView lv = listado.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        // The client created second is at position 0.
        assertEquals("Bar Pepe", ((Obj_Cliente) lv.getItemAtPosition(0)).getNombre());

        // "xyz" matches nothing. Lowercase "zapat" finds the one client whose name starts with
        // "Zapat", so the match ignores case.
        filtra(listado, "xyz");
        assertEquals(0, lv.getAdapter().getCount());
        filtra(listado, "zapat");
        assertEquals(1, lv.getAdapter().getCount());
        // The click passes a real row view from the adapter and the row's id, as a tap would.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getItemIdAtPosition(0));
        Intent aEdicion = shadowOf(listado).getNextStartedActivity();
        assertEquals(edicionClientes.class.getName(), aEdicion.getComponent().getClassName());

        edicionClientes edicion = Robolectric.buildActivity(edicionClientes.class, aEdicion).setup().get();
        assertEquals("Zapateria Ana", ((EditText) edicion.findViewById(R.id.editNombre)).getText().toString());
        // The "_id" extra of the editor intent identifies the client for the DAO reads below.
        long id = aEdicion.getLongExtra("_id", -1);

        // Call builds an ACTION_DIAL intent with a tel: URI of the phone. Map builds a geo:0,0?q=
        // URI with the address encoded, so spaces become %20.
        edicion.findViewById(R.id.btoCall).performClick();
        Intent llamada = shadowOf(edicion).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:600111222", llamada.getDataString());
        edicion.findViewById(R.id.btoMap).performClick();
        assertEquals("geo:0,0?q=Calle%20Mayor%201", shadowOf(edicion).getNextStartedActivity().getDataString());

        escribe(edicion, R.id.editEmail, "ana@example.com");
        // Saving closes the editor and stores the email.
        edicion.findViewById(R.id.btoAceptar).performClick();
        idle();
        assertTrue(edicion.isFinishing());
        assertEquals("ana@example.com", new ClienteDAO(edicion).getById(id).getEmail());

        edicion = Robolectric.buildActivity(edicionClientes.class, aEdicion).setup().get();
        // Delete first asks for confirmation: until the positive button is pressed, the row exists
        // and the editor stays open.
        edicion.findViewById(R.id.btoEliminar).performClick();
        idle();
        assertFalse(edicion.isFinishing());
        assertTrue(new ClienteDAO(edicion).getById(id) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(new ClienteDAO(edicion).getById(id));
        assertTrue(edicion.isFinishing());
        // Only the other client remains.
        List<Obj_Cliente> quedan = new ClienteDAO(edicion).listAllCliente();
        assertEquals(1, quedan.size());
        assertEquals("Bar Pepe", quedan.get(0).getNombre());
    }

    @Test
    public void nombreVacioSeRechazaConAvisoYNoSeGuarda() {
        Clientes alta = Robolectric.buildActivity(Clientes.class).setup().get();
        escribe(alta, R.id.editTelefono, "600111222");
        // A client with a phone but no name is refused with a dialog, no navigation and no stored
        // row.
        alta.findViewById(R.id.btoAceptar).performClick();
        idle();
        assertEquals(alta.getString(R.string.info_newcliente),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(alta).getNextStartedActivity());
        assertTrue(new ClienteDAO(alta).listAllCliente().isEmpty());

        // The same rule holds when editing: the stored name stays.
        creaCliente("Bar Pepe", "");
        Obj_Cliente c = new ClienteDAO(alta).listAllCliente().get(0);
        // The id is put as a long, as the list intent carries it; it is read with getLongExtra
        // above.
        edicionClientes edicion = Robolectric.buildActivity(edicionClientes.class,
                new Intent().putExtra("_id", (long) c.getId())).setup().get();
        escribe(edicion, R.id.editNombre, "");
        edicion.findViewById(R.id.btoAceptar).performClick();
        idle();
        assertEquals(alta.getString(R.string.info_newcliente),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(edicion.isFinishing());
        assertEquals("Bar Pepe", new ClienteDAO(alta).getById(c.getId()).getNombre());
    }

    @Test
    public void sinAppDeMapasNiTelefonoLosBotonesNoHacenNada() {
        // With checkActivities on, Robolectric's startActivity throws when nothing resolves the
        // intent. No app here handles dial or geo, so neither button may start anything, and the
        // test passes only if no exception escapes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Clientes alta = Robolectric.buildActivity(Clientes.class).setup().get();
        escribe(alta, R.id.editTelefono, "600111222");
        escribe(alta, R.id.editDireccion, "Calle Mayor 1");
        alta.findViewById(R.id.btoMap).performClick();
        alta.findViewById(R.id.btoCall).performClick();
        assertNull(shadowOf(alta).getNextStartedActivity());
    }

    @Test
    public void sinPermisoDeEdicionNoSeGuardaNiSeElimina() {
        // Turning off client editing in the settings must disable save, delete and the name field.
        // The call button stays enabled.
        Obj_Configuracion conf = ConfiguracionDAO.getConfiguracion(RuntimeEnvironment.getApplication());
        conf.setAllowClienteEdit(false);
        ConfiguracionDAO.saveConfiguracion(RuntimeEnvironment.getApplication(), conf);
        creaCliente("Bar Pepe", "");
        long id = new ClienteDAO(RuntimeEnvironment.getApplication()).listAllCliente().get(0).getId();
        edicionClientes edicion = Robolectric.buildActivity(edicionClientes.class,
                new Intent().putExtra("_id", id)).setup().get();
        assertFalse(edicion.findViewById(R.id.btoAceptar).isEnabled());
        assertFalse(edicion.findViewById(R.id.btoEliminar).isEnabled());
        assertFalse(edicion.findViewById(R.id.editNombre).isEnabled());
        assertTrue(edicion.findViewById(R.id.btoCall).isEnabled());
    }

    @Test
    public void actuacionCreadaSeListaYNuevaAbreActuaciones() throws Exception {
        Actuaciones alta = Robolectric.buildActivity(Actuaciones.class).setup().get();
        escribe(alta, R.id.editnombreactuacion, "Revision caldera");
        // The price is typed with a comma and is stored as 45.5.
        escribe(alta, R.id.editprecio, "45,5");
        escribe(alta, R.id.editCodInterno, "RC1");
        alta.findViewById(R.id.btoAceptar).performClick();
        idle();
        Intent alListado = shadowOf(alta).getNextStartedActivity();
        assertEquals(ListadoActuaciones.class.getName(), alListado.getComponent().getClassName());
        assertEquals(45.5f, new ActuacionDAO(alta).listAllActiveActuacion().get(0).getPrecio(), 0.001f);

        ListadoActuaciones listado = Robolectric.buildActivity(ListadoActuaciones.class, alListado).setup().get();
        ListView lv = listado.getListView();
        assertEquals(1, lv.getAdapter().getCount());
        // The list row shows the service name in text2.
        assertEquals("Revision caldera",
                ((android.widget.TextView) lv.getAdapter().getView(0, null, lv).findViewById(android.R.id.text2)).getText().toString());

        // The list's new action opens the service form again.
        shadowOf(listado).clickMenuItem(R.id.action_new);
        assertEquals(Actuaciones.class.getName(),
                shadowOf(listado).getNextStartedActivity().getComponent().getClassName());
    }
}
