/*
 * Drives the note screens of the app under Robolectric and checks what they store through the
 * DAOs. datos() seeds each test with two clients, two services and a numbering setting of series A
 * with next number 7. The tests then click buttons, fill dialogs and follow started intents.
 * alta() opens the new-note form from the list menu. guardarNota() fills and saves that form and
 * returns the intent back to the list, which the tests pass to buildActivity to open the next
 * screen. Dialog and picker steps idle the main looper so that the work a click posts has run
 * before the next lookup or assertion.
 */
package com.dorsatix.albaranesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.dorsatix.util.ArrayPickerDF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbaranesTest {
    private Context ctx;
    private AlbaranDAO albDAO;
    /**
     * Ids of the seeded clients and services, set in datos() and compared against the ids stored
     * on notes and lines.
     */
    private long sol, ruiz, limpieza, revision;

    @Before
    public void datos() {
        ctx = RuntimeEnvironment.getApplication();
        AlbaranesSQLiteHelper.inicializar(ctx);
        albDAO = new AlbaranDAO(ctx);
        sol = cliente("Bar Sol");
        ruiz = cliente("Talleres Ruiz");
        limpieza = actuacion("Limpieza", 10f);
        revision = actuacion("Revisión", 25f);
        // Series A with next number 7 makes the first saved note A-7. Tests then read the counter
        // to see it move to 8 after one save or to 9 after a copy.
        Obj_Configuracion conf = ConfiguracionDAO.getConfiguracion(ctx);
        conf.setSerieAlbaran("A");
        conf.setNextNumAlbaran(7);
        ConfiguracionDAO.saveConfiguracion(ctx, conf);
    }

    @Test
    public void nuevoAlbaranConClienteYDosLineasTomaSerieYNumeroYSaleEnLaLista() {
        NuevoAlbaran alta = alta();
        // The form shows the number before anything is saved, built as series, dash and next
        // number.
        assertEquals("A-7", texto(alta, R.id.editNumAlbaran));
        Intent vuelta = guardarNota(alta);
        assertEquals(ListadoAlbaranesNew.class.getName(), vuelta.getComponent().getClassName());

        ArrayList<Obj_Albaran> todos = albDAO.listAll();
        assertEquals(1, todos.size());
        Obj_Albaran a = todos.get(0);
        assertEquals("A-7", a.getNumAlbaran());
        assertEquals(ruiz, a.getIdCliente());
        assertEquals("Talleres Ruiz", a.getCliente());
        assertEquals("Portal 3", a.getObservaciones());
        assertEquals("Llave en conserjería", a.getNotaInterna());
        // A note saved from the form is stored unsigned, as 0.
        assertEquals(0, (int) a.getEsFirmado());
        ArrayList<Obj_Linea> lineas = new LineaDAO(ctx).consultaLineas4Albaran(a.getId());
        assertEquals(2, lineas.size());
        // Lines come back in the order they were added. The first line keeps its default service
        // and quantity 1.
        assertEquals(limpieza, lineas.get(0).getIdActuacion());
        assertEquals(1f, lineas.get(0).getCantidad(), 0.001f);
        assertEquals(revision, lineas.get(1).getIdActuacion());
        // Second line: the quantity starts at 1, the units plus makes it 2 and the decimals plus
        // makes it 2.1. Its price, 25, is the price of the chosen service.
        assertEquals(2.1f, lineas.get(1).getCantidad(), 0.001f);
        assertEquals(25f, lineas.get(1).getPrecio(), 0.001f);
        // The counter moves from 7 to 8 only on a successful save. Compare the rejected save
        // below, which leaves it at 7.
        assertEquals(8, ConfiguracionDAO.getConfiguracion(ctx).getNextNumAlbaran());

        // The list is built from the intent the save started, as the app would open it.
        ListadoAlbaranesNew lista = Robolectric.buildActivity(ListadoAlbaranesNew.class, vuelta).setup().get();
        assertEquals(1, filas(lista));
        String fila = textos(fila(lista, 0));
        // Passing the collected row text as the message shows it when the check fails.
        assertTrue(fila, fila.contains("A-7") && fila.contains("Talleres Ruiz") && fila.contains("Sin firmar"));
    }

    @Test
    public void sinClienteSeRechazaConAvisoYNoGuardaNada() {
        NuevoAlbaran alta = alta();
        // A line is added but no client is picked, so the save must be refused.
        alta.findViewById(R.id.btoActuacion).performClick();
        alta.findViewById(R.id.btoGuardarAlb).performClick();
        assertEquals(ctx.getString(R.string.t_cliente_obligatorio), ShadowToast.getTextOfLatestToast());
        // No started activity means the form stayed open.
        assertNull(shadowOf(alta).getNextStartedActivity());
        assertTrue(albDAO.listAll().isEmpty());
        // A refused save does not use up a number.
        assertEquals(7, ConfiguracionDAO.getConfiguracion(ctx).getNextNumAlbaran());
    }

    @Test
    public void cantidadVaciaNegativaYConCeroDecimalSeConservaYSinActuacionesNoSeAnadenLineas() {
        NuevoAlbaran alta = alta();
        alta.findViewById(R.id.btoActuacion).performClick();
        // Each line row is a horizontal layout. Child 0 is the service picker button and child 1
        // the quantity button; this takes the quantity button of the first line.
        Button cantidad = (Button) ((LinearLayout) ((LinearLayout) alta.findViewById(R.id.layoutmasActu)).getChildAt(0)).getChildAt(1);
        cantidad.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editcantidad)).setText("");
        // With the units field emptied, the minus button and decimals of 05 give -0.05. This shows
        // that the sign and the leading zero of the decimals are both kept.
        d.findViewById(R.id.btocantidadMinus).performClick();
        ((EditText) d.findViewById(R.id.editcantidadDecimal)).setText("05");
        aceptar(d);
        assertEquals("-0.05", cantidad.getText().toString());
        // Reopening the dialog and accepting it unchanged must give back the same -0.05.
        cantidad.performClick();
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("-0.05", cantidad.getText().toString());

        // With both services marked deleted, the add button on a fresh form must add no line row.
        new ActuacionDAO(ctx).updateActuacionToBorrado(limpieza);
        new ActuacionDAO(ctx).updateActuacionToBorrado(revision);
        alta = alta();
        alta.findViewById(R.id.btoActuacion).performClick();
        assertEquals(0, ((LinearLayout) alta.findViewById(R.id.layoutmasActu)).getChildCount());
    }

    @Test
    public void buscarYFiltrarFirmadosAcotanLasListas() {
        // Three notes: A-1 signed and A-3 unsigned for the second client, A-2 unsigned for the
        // first.
        nota("A-1", ruiz, 1);
        nota("A-2", sol, 0);
        nota("A-3", ruiz, 0);
        ListadoAlbaranesNew lista = Robolectric.buildActivity(ListadoAlbaranesNew.class).setup().get();
        assertEquals(3, filas(lista));
        SearchView sv = lista.findViewById(R.id.searchView1);
        // The search keeps the second client's two notes. The unsigned filter then narrows them to
        // A-3, so search and filter combine.
        sv.setQuery("Ruiz", false);
        assertEquals(2, filas(lista));
        filtrar(lista, R.id.ll_nofirmados);
        assertEquals(1, filas(lista));
        assertTrue(textos(fila(lista, 0)).contains("A-3"));
        // Clearing the search while the unsigned filter is still on shows A-2 and A-3. Switching
        // to signed leaves only A-1.
        sv.setQuery("", false);
        assertEquals(2, filas(lista));
        filtrar(lista, R.id.ll_firmados);
        assertEquals(1, filas(lista));
        assertTrue(textos(fila(lista, 0)).contains("A-1"));
        assertTrue(textos(fila(lista, 0)).contains("Firmado"));

        // Pestañas de TabsAlbaran: firmados y sin firmar, agrupados por cliente
        TabsAlbaran tabs = Robolectric.buildActivity(TabsAlbaran.class).setup().get();
        // The signed tab has one client group holding one note. The unsigned tab groups A-2 and
        // A-3 under their two different clients.
        assertEquals(1, pestana(tabs, "tab1").getGroupCount());
        assertEquals(1, pestana(tabs, "tab1").getChildrenCount(0));
        assertEquals(2, pestana(tabs, "tab2").getGroupCount());
    }

    @Test
    public void laEdicionSeGuarda() {
        // The list is opened from the save intent, so row 0 is the only note.
        ListadoAlbaranesNew lista = Robolectric.buildActivity(ListadoAlbaranesNew.class, guardarNota(alta())).setup().get();
        fila(lista, 0).performClick();
        // Tapping the row starts the editor. Its intent is used to build the editor activity.
        edicionAlbaran ed = Robolectric.buildActivity(edicionAlbaran.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        // Picks position 0 in the client picker, which the check below shows is the first seeded
        // client.
        elegir(ed, ed.findViewById(R.id.btoCliente), 0);
        ((EditText) ed.findViewById(R.id.editObservaciones)).setText("Portal 5");
        ((ViewGroup) ((ViewGroup) ed.findViewById(R.id.layoutmasActu)).getChildAt(0)).getChildAt(2).performClick();
        // Before this save, child 2 of the first line row was pressed, which removes that line.
        // The save then goes back to the list.
        ed.findViewById(R.id.btoGuardarAlb).performClick();
        assertEquals(ListadoAlbaranesNew.class.getName(), shadowOf(ed).getNextStartedActivity().getComponent().getClassName());

        Obj_Albaran a = albDAO.listAll().get(0);
        assertEquals("Portal 5", a.getObservaciones());
        assertEquals(sol, a.getIdCliente());
        ArrayList<Obj_Linea> lineas = new LineaDAO(ctx).consultaLineas4Albaran(a.getId());
        // Only the line with the second service remains.
        assertEquals(1, lineas.size());
        assertEquals(revision, lineas.get(0).getIdActuacion());
    }

    @Test
    public void copiarHaceOtroAlbaranConLasMismasLineasYElSiguienteNumero() {
        guardarNota(alta());
        Obj_Albaran original = albDAO.listAll().get(0);
        // The editor takes the note id as a long extra under "_id".
        Intent abrir = new Intent(ctx, edicionAlbaran.class).putExtra("_id", original.getId());
        edicionAlbaran ed = Robolectric.buildActivity(edicionAlbaran.class, abrir).setup().get();
        // Copy asks for confirmation. Accepting it starts an editor for the new note, which is
        // built next.
        shadowOf(ed).clickMenuItem(R.id.copyAlbaran);
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        edicionAlbaran edCopia = Robolectric.buildActivity(edicionAlbaran.class, shadowOf(ed).getNextStartedActivity()).setup().get();

        ArrayList<Obj_Albaran> todos = albDAO.listAll();
        assertEquals(2, todos.size());
        // The order of listAll is not relied on, so the copy is the note whose id differs from the
        // original's.
        Obj_Albaran copia = todos.get(0).getId() == original.getId() ? todos.get(1) : todos.get(0);
        // The copy takes the next number, 8, and leaves the counter at 9.
        assertEquals("A-8", copia.getNumAlbaran());
        assertEquals(ruiz, copia.getIdCliente());
        ArrayList<Obj_Linea> a = new LineaDAO(ctx).consultaLineas4Albaran(original.getId());
        ArrayList<Obj_Linea> b = new LineaDAO(ctx).consultaLineas4Albaran(copia.getId());
        assertEquals(2, b.size());
        // Lines must match pairwise in order, with exactly equal quantities.
        for (int i = 0; i < 2; i++) {
            assertEquals(a.get(i).getIdActuacion(), b.get(i).getIdActuacion());
            assertEquals(a.get(i).getCantidad(), b.get(i).getCantidad(), 0f);
        }
        assertEquals(9, ConfiguracionDAO.getConfiguracion(ctx).getNextNumAlbaran());

        // eliminar la copia desde su edición deja las líneas del original
        shadowOf(edCopia).clickMenuItem(R.id.elimAlbaran);
        // Confirming the delete removes the copy and its lines but leaves the original's two
        // lines.
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, albDAO.listAll().size());
        assertEquals(2, new LineaDAO(ctx).consultaLineas4Albaran(original.getId()).size());
        assertTrue(new LineaDAO(ctx).consultaLineas4Albaran(copia.getId()).isEmpty());
    }

    @Test
    public void eliminarDesdeElMenuContextualBorraElAlbaranYSusLineas() {
        ListadoAlbaranesNew lista = Robolectric.buildActivity(ListadoAlbaranesNew.class, guardarNota(alta())).setup().get();
        long id = albDAO.listAll().get(0).getId();
        // Long press on row 0, choose the delete entry, then confirm.
        menuContextual(lista, 0, R.string.lbl_eliminar);
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(albDAO.listAll().isEmpty());
        assertTrue(new LineaDAO(ctx).consultaLineas4Albaran(id).isEmpty());
        // After the delete, the list is restarted through an intent. A list built from it shows no
        // rows.
        lista = Robolectric.buildActivity(ListadoAlbaranesNew.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        assertEquals(0, filas(lista));
    }

    @Test
    public void verPdfDeUnAlbaranFirmadoBuscaElPdfFirmado() {
        // A signed note is inserted directly, with no PDF file written for it.
        nota("A-1", ruiz, 1);
        ListadoAlbaranesNew lista = Robolectric.buildActivity(ListadoAlbaranesNew.class).setup().get();
        menuContextual(lista, 0, R.string.lbl_ver_pdf);
        // el PDF firmado no existe: se avisa en vez de ofrecer generar el PDF sin firma
        assertEquals(ctx.getString(R.string.fichero_pdf_error_mensaje),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // --- ayudas ---

    private NuevoAlbaran alta() {
        // Opens the new-note form as a user does: the list's new action starts NuevoAlbaran, and
        // that intent builds the form.
        ListadoAlbaranesNew lista = Robolectric.buildActivity(ListadoAlbaranesNew.class).setup().get();
        shadowOf(lista).clickMenuItem(R.id.action_new);
        return Robolectric.buildActivity(NuevoAlbaran.class, shadowOf(lista).getNextStartedActivity()).setup().get();
    }

    /** Cliente Talleres Ruiz, líneas Limpieza x1 y Revisión x2.1 (con CtrNumericDialog), observaciones y nota. */
    private Intent guardarNota(NuevoAlbaran alta) {
        // Picker position 1 is the second seeded client.
        elegir(alta, alta.findViewById(R.id.btoCliente), 1);
        Button mas = alta.findViewById(R.id.btoActuacion);
        mas.performClick();
        // Two presses add two line rows. Only the second row's service and quantity are changed.
        mas.performClick();
        LinearLayout segunda = (LinearLayout) ((LinearLayout) alta.findViewById(R.id.layoutmasActu)).getChildAt(1);
        elegir(alta, (Button) segunda.getChildAt(0), 1);
        // Child 1 of the row opens the quantity dialog.
        segunda.getChildAt(1).performClick();
        AlertDialog cantidad = ShadowAlertDialog.getLatestAlertDialog();
        cantidad.findViewById(R.id.btocantidadPlus).performClick();
        cantidad.findViewById(R.id.btocantidadPlusDecimal).performClick();
        aceptar(cantidad);
        ((EditText) alta.findViewById(R.id.editObservaciones)).setText("Portal 3");
        ((EditText) alta.findViewById(R.id.editNotaInterna)).setText("Llave en conserjería");
        alta.findViewById(R.id.btoGuardarAlb).performClick();
        // Returns the intent the save started, or null when the save was refused.
        return shadowOf(alta).getNextStartedActivity();
    }

    private static void aceptar(AlertDialog d) {
        // Presses the positive button, then idles the main looper so the work that click posted
        // runs before the caller checks results.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void elegir(Activity a, Button boton, int posicion) {
        boton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a fragment dialog tagged "pick_" plus the button's id. The idle before
        // this lookup lets the fragment be added so that findFragmentByTag finds it.
        ArrayPickerDF df = (ArrayPickerDF) a.getFragmentManager().findFragmentByTag("pick_" + boton.getId());
        ListView lv = df.getDialog().findViewById(R.id.listSeleccion);
        // The item click is sent with no view, using the position as the id. The next idle
        // delivers the choice back to the activity.
        lv.performItemClick(null, posicion, posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExpandableListAdapter pestana(TabsAlbaran tabs, String tag) {
        // Each tab's content is an intent. Building ListadoAlbaranes from it gives that tab's
        // expandable adapter, with clients as groups and notes as children.
        Intent contenido = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        return Robolectric.buildActivity(ListadoAlbaranes.class, contenido).setup().get().getExpandableListAdapter();
    }

    private void filtrar(ListadoAlbaranesNew lista, int opcion) {
        lista.findViewById(R.id.filterIcon).performClick();
        // The filter icon opens a dialog whose option views are clicked by their id.
        ShadowDialog.getLatestDialog().findViewById(opcion).performClick();
    }

    /** Pulsación larga en una fila y elección de la opción en el menú contextual que se abre. */
    private void menuContextual(ListadoAlbaranesNew lista, int posicion, int opcion) {
        fila(lista, posicion).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press opens an AlertDialog whose list holds the menu entries. Each entry whose
        // text equals the given string resource is clicked.
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(ctx.getString(opcion))) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int filas(Activity lista) {
        // Counts the adapter's items, so it needs no layout.
        return ((RecyclerView) lista.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private View fila(Activity lista, int posicion) {
        RecyclerView rv = lista.findViewById(R.id.recyclerView);
        // RecyclerView creates row views only during layout, so it is measured and laid out at a
        // fixed 480 by 1600 first. A row outside that area comes back null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.getLayoutManager().findViewByPosition(posicion);
    }

    private static String textos(View v) {
        // Joins all the TextView texts in the tree, each followed by a space. For example, two
        // labels "A-7" and "Sin firmar" give "A-7 Sin firmar ". Views of other kinds add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private long cliente(String nombre) {
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre(nombre);
        new ClienteDAO(ctx).insert(c);
        // The id is read from the object after the DAO insert, which sets it.
        return c.getId();
    }

    private long actuacion(String tipo, float precio) {
        Obj_Actuacion a = new Obj_Actuacion();
        a.setTipo(tipo);
        a.setPrecio(precio);
        new ActuacionDAO(ctx).insert(a);
        return a.getId();
    }

    private void nota(String num, long idCliente, int firmado) {
        Obj_Albaran a = new Obj_Albaran();
        a.setNumAlbaran(num);
        a.setIdCliente(idCliente);
        a.setFechaCreacion("20250301");
        a.setEsFirmado(firmado);
        // Inserts a note straight through the DAO with a fixed creation date and no lines. The
        // client name is not set, so search and list text depend on the client id.
        albDAO.insert(a);
    }
}
