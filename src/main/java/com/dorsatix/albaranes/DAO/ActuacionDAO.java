/*
 * Maps rows of the "actuacion" table to Obj_Actuacion objects through BasicDAO's generic list,
 * getFirst and updateComplex helpers, which call back into this class for the column list, the
 * cursor reader and the values to write. This class removes no rows. Instead,
 * updateActuacionToBorrado sets the borrado flag to 1, and listAllActiveActuacion returns only
 * rows whose flag is still 0.
 */
package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranes.model.Obj_Actuacion;

import java.util.ArrayList;

public class ActuacionDAO extends IdentifiedDAO<Obj_Actuacion>
{
    public static final String idactuacion = "_id";
    public static final String tipoactuacion = "tipo";

    public static final String esprecio = "precio";

    public static final String esborrado = "borrado";

    public ActuacionDAO(Context context)
    {
        super(context, "actuacion","_id");
    }

    /**
     * Reads by position, so indexes 0 to 3 must follow the order of getAllFieldsInDBOrder:
     * borrado, _id, tipo, precio.
     */
    protected Obj_Actuacion pReadInstanceFromCursor(Cursor c)
    {
        Obj_Actuacion oAct = new Obj_Actuacion();

        oAct.setBorrado(c.getInt(0));
        oAct.setId(c.getInt(1));
        oAct.setTipo(c.getString(2));
        oAct.setPrecio(c.getFloat(3));

        return oAct;
    }

    /**
     * The _id column is not put here, so writes built from these values never set the key.
     */
    protected ContentValues pGenerarContentValue4Instance(Obj_Actuacion item)
    {
        // Assign values for each column.
        ContentValues newValues = new ContentValues();
        newValues.put(tipoactuacion, item.getTipo());
        newValues.put(esborrado, item.getBorrado());

        newValues.put(esprecio, item.getPrecio());

        return newValues;
    }

    protected String[] getAllFieldsInDBOrder()
    {
        return new String[]{esborrado,
                            idactuacion,
                            tipoactuacion,
                            esprecio};
    }

    protected void setId(Obj_Actuacion oItem, int newId)
    {
        oItem.setId(newId);
    }

    public ArrayList<Obj_Actuacion> listAllActiveActuacion()
    {
        ArrayList<Obj_Actuacion> vAct = super.list(esborrado + "=0", tipoactuacion);

        return vAct;
    }

    public Obj_Actuacion getByTipo(String txtActuacion)
    {
        // Single quotes are doubled so the text stays one SQL literal, e.g. d'obra becomes
        // 'd''obra'. The result is null when no row matches.
        Obj_Actuacion oItem = super.getFirst(
                tipoactuacion + "='" + txtActuacion.replace("'", "''") + "'", null);

        return oItem;
    }

    public long updateActuacionToBorrado(long id)
    {
        ContentValues newValues = new ContentValues();

        newValues.put(esborrado,1);

        // Returns the number of rows updated, which is 0 when no row has that id.
        return super.updateComplex(newValues, idactuacion + "=" + id);
    }
}
