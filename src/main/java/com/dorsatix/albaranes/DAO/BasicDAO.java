package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorsatix.albaranes.AlbaranesSQLiteHelper;
import com.dorsatix.albaranes.model.modelObjectBasic;

import java.util.ArrayList;

/**
 * Basic DAO solution for SQLIte
 */
public abstract class BasicDAO<T extends modelObjectBasic>
{
    /**
     * Each DAO instance owns its own helper, so closing one DAO's connection leaves other DAOs
     * untouched.
     */
    private AlbaranesSQLiteHelper dbHelper;

    /** This is the table name that will be shared from the helper **/
    protected String TABLA = "";

    /** variable to control the connection **/
    private SQLiteDatabase internalBD = null;

    protected Context myContext;


    /**
     * These method MUST BE IMPLEMENTED
     * We want to control the column order
     */
    protected abstract String[] getAllFieldsInDBOrder();
    /**
     * pReadInstanceFromCursor reads by column index, so it depends on the exact order returned by
     * getAllFieldsInDBOrder.
     */
    protected abstract ContentValues pGenerarContentValue4Instance(T item);
    protected abstract T pReadInstanceFromCursor(Cursor c);


    /**
     * Class contructor
     */
    public BasicDAO(Context context, String tabla)
    {
        dbHelper = new AlbaranesSQLiteHelper(context);
        myContext = context;

        TABLA = tabla;
    }

    /**
     * Internal Wrapper for complex insert on this table (using helper quick reference)
     */
    protected final long insertComplex(
            ContentValues newValues)
    {
        //prepare by open the database and backup the resulting status
        boolean recienAbierto = open();

        Log.d("BasicDAO", "inserting... [" + newValues.toString() + "]");

        //internal DB insert
        long res = internalBD.insert(TABLA, null, newValues);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        Log.d("BasicDAO", " + inserted with ID = " + res);

        //try close the database if we have opened by our own
        tryClose(recienAbierto);

        return res;
    }

    /**
     * Simple update on this table
     */
    protected final long updateComplex(
            ContentValues newValues,
            String filtroId)
    {
        // filtroId is used as a raw WHERE clause with no arguments. A null filter updates every
        // row. Returns the number of rows changed.
        boolean recienAbierto = open();

        Log.d("BasicDAO", "updating... filter [" + filtroId + "] with data [" + newValues.toString() + "]");

        //internal DB update
        long res;
        try
        {
            res = internalBD.update(
                    TABLA,
                    newValues,
                    filtroId,
                    null
            );

            Log.d("BasicDAO", " + updated " + res + " registers");
        }
        finally
        {
            // Also reached when update throws, so a failed update does not leave the connection open.
            tryClose(recienAbierto);
        }

        return res;
    }

    /**
     * Simple replace on this table
     */
    protected final long replaceComplex(
            ContentValues newValues)
    {
        // replace removes any row that conflicts on a unique key, then inserts. Returns the row
        // id, or -1 on failure.
        boolean recienAbierto = open();

        Log.d("BasicDAO", "replacing... [" + newValues.toString() + "]");

        //internal DB replace
        long res = internalBD.replace(
                TABLA,
                null,
                newValues);

        Log.d("BasicDAO", " + replaced with return value " + res);

        tryClose(recienAbierto);

        return res;
    }

    /**
     * Simple delete on this table
     */
    protected final int deleteComplex(String filtroWhere)
    {
        // A null filter deletes every row in the table.
        boolean recienAbierto = open();

        Log.d("BasicDAO", "deleting... filter [" + filtroWhere + "]");

        //internal DB delete
        int res = internalBD.delete(
                TABLA,
                filtroWhere,
                null);

        Log.d("BasicDAO", " + deleted " + res + " registers");

        tryClose(recienAbierto);

        return res;
    }

    /**
     * Simple query on this table
     */
    protected final Cursor queryComplex(
            String[] campos,
            String filter,
            String order)
    {
        // This method does not open the connection: callers must call open() first and close the
        // cursor before tryClose.
        Log.d("BasicDAO", "querying... filter [" + filter + "], order [" + order + "], fields [" + campos + "]");

        //internal DB query
        Cursor c = internalBD.query(
                false,
                TABLA,
                campos,
                filter,
                null,
                null,
                null,
                order,
                null);

        Log.d("BasicDAO", " + queryed " + c.getCount() + " registers");

        return c;
    }

    /**
     * This method executes a query and just returns the FIRST result filled in an object
     * instance in case
     * If there is none, it returns NULL
     */
    protected final T getFirst(
            String filter,
            String order)
    {
        // Returns null when no row matches. Only the first row is read, in the given order.
        T oItem = null;
        String[] campos = getAllFieldsInDBOrder();

        boolean recienAbierto = open();

        //internal DB query
        Cursor c = queryComplex(campos, filter, order);

        //Cursor has any registers?
        if (c.moveToFirst())
        {
            oItem = pReadInstanceFromCursor(c);
        }
        c.close();

        tryClose(recienAbierto);

        return oItem;
    }

    /**
     * List method prepared to follow a cursor
     */
    protected final ArrayList<T> list(
            String filter,
            String order)
    {
        // With no matching rows the result is an empty list, never null.
        ArrayList<T> vItem = new ArrayList<T>();
        String[] campos = getAllFieldsInDBOrder();

        boolean recienAbierto = open();

        //internal DB query
        Cursor c = queryComplex(campos, filter, order);

        //Cursor has any registers?
        if (c.moveToFirst())
        {
            // do-while is used because moveToFirst has already placed the cursor on the first row.
            do
            {
                //We read the current item on the cursor position
                T oItem = pReadInstanceFromCursor(c);
                vItem.add(oItem);
            }
            while (c.moveToNext());
        }
        c.close();

        tryClose(recienAbierto);

        return vItem;
    }

    /**
     * Open the connection in case is closed.
     * In case of it was open, we do nothing and always return it FALSE
     * In case of was closed, we open it and then returns TRUE for you knows how to act
     */
    protected final synchronized boolean open() throws SQLException
    {
        //if is the first opening, turn value to true and want for automatic closing
        boolean recienAbierto = false;

        //Controlamos que la BD no este ya abierta por otra operacion previa
        if (internalBD == null)
        {
            // getWritableDatabase runs onCreate or onUpgrade if the stored version requires it.
            internalBD = dbHelper.getWritableDatabase();

            // Only the call that actually opens returns true. Nested calls get false and leave
            // closing to the outermost caller.
            recienAbierto = true;

            /**
             * we check again if is open and we open again in case it is not
             */
            if (!internalBD.isOpen())
            {
                //else this connection is closed, ensure again the writable connection
                internalBD = dbHelper.getWritableDatabase();
            }
        }

        //the connection must be open at this point
        if (!internalBD.isOpen())
        {
            Log.e("BasicDAO.open", "La BD existe y no esta abierta!!!");

            // Reached when the connection is still not open after the reopen attempt.
            throw new SQLException();
        }

        return recienAbierto;
    }

    /**
     * Method to try to close the connection only in case of we want to close it
     * @param cerrar true/false
     */
    protected final synchronized void tryClose(boolean cerrar)
    {
        // internalBD is reset to null so the next open() fetches a fresh connection.
        if (cerrar && internalBD != null)
        {
            internalBD.close();
            internalBD = null;
        }
    }
}
