package com.dorsatix.albaranesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatosTest {

    @Test
    public void inicializarCreaLaBaseYUnAlbaranConClienteYLineasSeLeeEntero() {
        Context ctx = RuntimeEnvironment.getApplication();
        AlbaranesSQLiteHelper.inicializar(ctx).getWritableDatabase();
        assertTrue(ctx.getDatabasePath("albaranes").exists());

        Obj_Cliente cliente = new Obj_Cliente();
        cliente.setNombre("Talleres Ruiz");
        cliente.setCif("B12345678");
        assertTrue(new ClienteDAO(ctx).insert(cliente));
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            Obj_Actuacion act = new Obj_Actuacion();
            act.setTipo("Servicio " + i);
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
        assertEquals(ids[1], lineas.get(1).getIdActuacion());
        assertEquals(1.5f, lineas.get(1).getCantidad(), 0f);
        assertEquals(11f, lineas.get(1).getPrecio(), 0f);
    }
}
