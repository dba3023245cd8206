/*
 * Adds id-based operations on top of BasicDAO for model objects with a numeric id. The column
 * named at construction forms "column = id" filters for update, delete and getById, and insert
 * writes the generated row id back through the subclass's setId. The class also reads and writes
 * the three SyncHelper columns, which subclasses append to the end of getAllFieldsInDBOrder.
 */
package com.dorsatix.albaranesplus.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorsatix.albaranesplus.model.modelObjectID;
import com.dorsatix.albaranesplus.sincronizador.SyncHelper;

public abstract class IdentifiedDAO<T extends modelObjectID> extends BasicDAO<T> {
    protected static String autonumericIDPROPOSED = "_id";

    protected static final String ident_idServer = "_idServer";
    protected static final String ident_hashCreation = "_hashCreation";
    protected static final String ident_lastChange = "_lastChange";

    /**
     * Name of the id column. When it is null, deleteByID and getById log and return -1 or null
     * instead of querying.
     */
    protected String IDfield = null;

    public IdentifiedDAO(Context context, String TABLE_NAME, String IdFieldUsed) {
        super(context, TABLE_NAME);
        IDfield = IdFieldUsed;
    }

    public abstract T instanciateObject();

    protected final String pIdentifierFilterForDB(T instance) {
        // The id is numeric, so no quoting is needed; for example, id 7 with "_id" gives "_id =
        // 7".
        return IDfield + " = " + instance.getId();
    }

    /**
     * Puts the object's own id into the values so the row keeps it rather than receiving a
     * generated one, then sets the id from insertComplex's result. Unlike in insert, a
     * NoSuchMethodException from setId is rethrown unchecked.
     */
    public boolean insertWithID(T instance) {
        boolean error;
        ContentValues iniValues = pGenerarContentValue4Instance(instance);
        iniValues.put(IDfield, instance.getId());
        long newid = insertComplex(iniValues);
        error = (newid == -1);
        if (!error) {
            try {
                setId(instance, (int) newid);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("No method setId", e);
            }
        }
        return !error;
    }


    public boolean insert(T instance) {
        boolean error;
        int newid;
        ContentValues iniValues = pGenerarContentValue4Instance(instance);

        // The long result is cast to int before the -1 check.
        newid = (int) insertComplex(iniValues);
        error = (newid == -1);
        if (!error) {
            try {
                setId(instance, newid);
            } catch (NoSuchMethodException e) {
                // Las clases sin id propio no pueden asignarlo; la insercion sigue siendo valida
            }
        }
        return !error;
    }


    /**
     * Writes all mapped columns to the rows matching the instance's id. SingleDAO.save reads the
     * returned value as the count of changed rows.
     */
    public long update(T instance) {
        ContentValues newValues = pGenerarContentValue4Instance(instance);
        return updateComplex(newValues, pIdentifierFilterForDB(instance));
    }


    public int delete(T instance) {
        return deleteComplex(pIdentifierFilterForDB(instance));
    }


    public int deleteByID(long id) {
        if (IDfield == null) {
            Log.e("BasicDAO", "getById: INTENTO DE BORRADO CON IDField = NULL");
            return -1;
        }
        return deleteComplex(IDfield + " = " + Long.toString(id));
    }

    public int deleteByIDServer(long idServer) {
        if (IDfield == null) {
            Log.e("BasicDAO", "getById: INTENTO DE BORRADO CON " + ident_idServer + " = NULL");
            return -1;
        }
        return deleteComplex(ident_idServer + " = " + Long.toString(idServer));
    }

    public T getById(long id) {
        T instancia = null;
        String[] allFields = getAllFieldsInDBOrder();
        if (IDfield == null) {
            Log.e("BasicDAO", "getById: INTENTO DE LECTURA CON IDField = NULL");
            return null;
        }
        boolean autoClose = open();
        // Only the first matching row is read; null is returned when none matches.
        Cursor dbcursor = queryComplex(allFields, IDfield + " = " + id, null);
        if (dbcursor.moveToFirst()) {
            instancia = pReadInstanceFromCursor(dbcursor);
        }
        // The cursor is closed before tryClose, and autoClose tells tryClose whether this call's
        // open should be undone.
        dbcursor.close();
        tryClose(autoClose);
        return instancia;
    }


    public T getByIdServer(long idServer) {
        return super.getFirst(ident_idServer + "=" + idServer, null);
    }


    protected void pReadInstanceFromSyncHelper(Cursor dbcursor, SyncHelper helper, int nextICampo) {
        Long idServer, hashCreation;
        String lastChange;
        // isNull is checked first, so a NULL column yields null instead of a number.
        idServer = dbcursor.isNull(nextICampo) ? null : dbcursor.getLong(nextICampo);
        nextICampo++;
        hashCreation = dbcursor.isNull(nextICampo) ? null : dbcursor.getLong(nextICampo);
        nextICampo++;
        lastChange = dbcursor.getString(nextICampo);
        helper.setSyncData(idServer, hashCreation, lastChange);
    }

    /***
     * Crear los campos necesarios del metodo getAllFields para que luego se pueda utilizar este metodo.
     *
     * @param helper Objeto de tipo SyncHelper de la instancia generada.
     * @param values ContentValues al que se le va a aplicar los datos del helper
     */
    protected void pGenerarContentValue4SyncHelper(SyncHelper helper, ContentValues values) {
        // A missing value is written as an explicit NULL so that an update clears the column.
        // Leaving the key out would keep the old stored value.
        if (helper.getIdServer() == null)
            values.putNull(ident_idServer);
        else
            values.put(ident_idServer, helper.getIdServer());

        if (helper.getHashCreation() == null)
            values.putNull(ident_hashCreation);
        else
            values.put(ident_hashCreation, helper.getHashCreation());

        if (helper.getLastChange() == null)
            values.putNull(ident_lastChange);
        else
            values.put(ident_lastChange, helper.getLastChange());
    }


    protected abstract void setId(T instance, int newid) throws NoSuchMethodException;
}
