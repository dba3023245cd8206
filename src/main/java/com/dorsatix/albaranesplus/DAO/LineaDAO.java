/*
 * Stores the lines of an albaran in the "lineas" table, where each row links an albaran id and an
 * actuacion id with a quantity and a price. Lines have no id of their own, so insert builds the
 * full value set including both keys. Lines are fetched and deleted in bulk by albaran id.
 */
package com.dorsatix.albaranesplus.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranesplus.model.Obj_Linea;

import java.util.ArrayList;
import java.util.Iterator;

public class LineaDAO extends BasicDAO<Obj_Linea> {

    public static final String id_albaran = "idAlbaran";
    public static final String id_actuacion = "idActuacion";
    public static final String cantidad = "cantidad";
    public static final String precio = "precio";

    @Override
    protected Obj_Linea pReadInstanceFromCursor(Cursor cursor) {
        Obj_Linea obj = new Obj_Linea();
        obj.setIdAlbaran(cursor.getInt(0));
        obj.setIdActuacion(cursor.getInt(1));
        obj.setCantidad(cursor.getFloat(2));
        obj.setPrecio(cursor.getFloat(3));
        return obj;
    }

    @Override
    protected String[] getAllFieldsInDBOrder() {
        String[] orden = {
                id_albaran,
                id_actuacion,
                cantidad,
                precio
        };
        return orden;
    }

    @Override
    protected ContentValues pGenerarContentValue4Instance(Obj_Linea instance) {
        ContentValues values = new ContentValues();
        values.put(cantidad, instance.getCantidad());
        values.put(precio, instance.getPrecio());
        return values;
    }

    /**
     * Always throws, since a line row has no id column to receive a generated value.
     */
    protected void setId(Obj_Linea instance, int newid) throws NoSuchMethodException {
        // No tiene ID esta clase
        throw new NoSuchMethodException("El metodo setId no está disponible para la clase Obj_Linea. Invocacion no permitida");
    }

    public LineaDAO(Context context) {
        super(context, "lineas");
    }

    public boolean insert(Obj_Linea instance) {
        ContentValues iniValues = pFullContentValue4Instance(instance);
        long result = insertComplex(iniValues);
        return result != -1;
    }

    private ContentValues pFullContentValue4Instance(Obj_Linea instance) {
        ContentValues iniValues = pGenerarContentValue4Instance(instance);
        iniValues.put(id_albaran, instance.getIdAlbaran());
        iniValues.put(id_actuacion, instance.getIdActuacion());
        return iniValues;
    }

    /**
     * Stops inserting after the first failure but keeps iterating, and lines inserted before the
     * failure remain. An empty list returns true.
     */
    public boolean insertaLineas4Albaran(ArrayList<Obj_Linea> lineas) {
        boolean todoOK = true;
        Iterator<Obj_Linea> liter = lineas.iterator();
        while (liter.hasNext()) {
            Obj_Linea linea = liter.next();
            if (todoOK) {
                todoOK = insert(linea);
            }
        }
        return todoOK;
    }

    /**
     * Filters on the albaran id, with no ordering requested.
     */
    public ArrayList<Obj_Linea> consultaLineas4Albaran(long idAlbaran) {
        return super.list(id_albaran + " = " + idAlbaran, null);
    }

    /**
     * Returns deleteComplex's result for all lines of that albaran.
     */
    public int deleteLineas4Albaran(long idAlbaran) {
        return deleteComplex(id_albaran + "=" + idAlbaran);
    }

}
