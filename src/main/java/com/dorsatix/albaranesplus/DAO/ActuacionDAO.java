/*
 * Maps rows of the actuacion table to Obj_Actuacion objects and back. Reads go by column position,
 * so the order returned by getAllFieldsInDBOrder fixes which index each field and the sync fields
 * come from, while writes go by column name. Deletion is logical: a row is flagged as borrado and
 * the active listing filters it out.
 */
package com.dorsatix.albaranesplus.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranesplus.model.Obj_Actuacion;

import java.util.ArrayList;

public class ActuacionDAO extends IdentifiedDAO<Obj_Actuacion> {

    public static final String tipoactuacion = "tipo";

    public static final String esborrado = "borrado";
    public static final String esprecio = "precio";
    public static final String idactuacion = "_id";
    public static final String codinterno = "cod_interno";


    public ActuacionDAO(Context context) {
        super(context, "actuacion", idactuacion);
    }

    /*
     * ----------------------------------------------
     * 		Implementaciones de los Metodos Abstractos
     * ----------------------------------------------
     */

    @Override
    protected Obj_Actuacion pReadInstanceFromCursor(Cursor cursor) {
        // Indexes follow getAllFieldsInDBOrder: 0 borrado, 1 _id, 2 tipo, 3 precio, 4 cod_interno.
        Obj_Actuacion act = new Obj_Actuacion();

        act.setBorrado(cursor.getInt(0));
        act.setId(cursor.getInt(1));
        act.setTipo(cursor.getString(2));
        act.setPrecio(cursor.getFloat(3));
        act.setCodInterno(cursor.getString(4)); //Nulleable

        pReadInstanceFromSyncHelper(cursor, act.getSyncHelper(), 5); //Campos de sincronizacion a partir de la columna 5

        return act;
    }


    @Override
    protected ContentValues pGenerarContentValue4Instance(Obj_Actuacion act) {
        // The _id column is not put into these values; the sync columns are added by the shared
        // helper below.
        ContentValues content = new ContentValues();

        content.put(tipoactuacion, act.getTipo());
        content.put(esborrado,act.getBorrado());
        content.put(esprecio,act.getPrecio());
        content.put(codinterno,act.getCodInterno()); //nullable

        pGenerarContentValue4SyncHelper(act.getSyncHelper(),content);

        return content;
    }

    @Override
    protected void setId(Obj_Actuacion object, int id) {
        object.setId(id);
    }

    @Override
    protected String[] getAllFieldsInDBOrder() {
        // Positions here must match the indexes read in pReadInstanceFromCursor; the three sync
        // columns take indexes 5 to 7.
        String[] ordered_cols = {
                //Propios
                esborrado,      //int
                idactuacion,    //int
                tipoactuacion,  //String
                esprecio,       //float
                codinterno,     //String
                //sync
                "_idServer",
                "_hashCreation",
                "_lastChange",
        };
        return ordered_cols;
    }

    @Override
    public Obj_Actuacion instanciateObject() {
        return new Obj_Actuacion();
    }


    /*
     * ----------------------------------------------
     * 		Metodos con SQL propio a la clase
     * ----------------------------------------------
     */

    public ArrayList<Obj_Actuacion> listAllActiveActuacion(){
        // Returns only rows with borrado 0, sorted by tipo.
        return super.list(esborrado+"=0", tipoactuacion);
    }

    public Obj_Actuacion getByTipo(String tipoA){
        tipoA = tipoA.replace("'", "''"); //Se escapan las comillas simples del tipo
        // Returns the first matching row, or null if none matches; e.g. a tipo of a'b builds the
        // filter tipo='a''b'.
        return super.getFirst(tipoactuacion+"='"+tipoA+"'", null);
    }

    public long updateActuacionToBorrado(long idActuacion){
        //Borrado logico: se marca la actuacion existente como borrada
        Obj_Actuacion obj = getById(idActuacion);
        // Setting borrado to 1 keeps the row but drops it from listAllActiveActuacion.
        obj.setBorrado(1);
        return update(obj);
    }

}
