/*
 * Base for tables that hold a single record, always addressed by the id valorIdUnico. get reads
 * that row or returns a fresh, unsaved instance from createNewInstance. save updates the row, or
 * inserts it when nothing was updated.
 */
package com.dorsatix.albaranesplus.DAO;

import android.content.Context;
import android.util.Log;

import com.dorsatix.albaranesplus.model.modelObjectID;

public abstract class SingleDAO<T extends modelObjectID> extends IdentifiedDAO<T> {

    /**
     * Shared by every subclass; the value 1 is the id of each single-record row.
     */
    static int valorIdUnico = 1;

    protected SingleDAO(Context context, String TABLE_NAME, String IdFieldUsed) {
        super(context, TABLE_NAME, IdFieldUsed);
    }

    protected abstract T createNewInstance(); // Se crea el objeto con el Id del cual leer y guardar

    protected T get() {
        T optionNull = getById(valorIdUnico);
        if (optionNull == null) { // Primera vez
            Log.e("SingleDAO", "get: INSTANCIA CREADA [SOLO DEBE PASAR COMO MAXIMO EN LA PRIMERA EJECUCION]");
            optionNull = createNewInstance();
        }
        return optionNull;
    }

    /**
     * For example, on the first run update touches 0 rows, so insert runs. Afterwards update
     * returns 1 and the result is true, while any other nonzero count gives false.
     */
    protected boolean save(T element, String IdFieldUsed) {
        boolean elementGuardado = false;

        long filasAfectadas = super.update(element);
        if (filasAfectadas == 0) {
            Log.e("SingleDAO", "save: NO SE HA ACTUALIZADO EL ELEMENTO, VAMOS A INTENTAR HACER INSERT!!!");
            elementGuardado = super.insert(element);
            if (!elementGuardado)
                Log.e("SingleDAO", "save: DESASTRE!!! NI INSERT, NI UPDATE!!!");
        } else {
            elementGuardado = (filasAfectadas == 1);
        }
        return elementGuardado;
    }
}
