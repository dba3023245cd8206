/*
 * Maps client rows of the "clientes" table to Obj_Cliente and back, keyed by "_id". Each row also
 * carries three sync columns, which IdentifiedDAO helpers read and write. Reading is positional,
 * so pReadInstanceFromCursor must consume columns in exactly the order that getAllFieldsInDBOrder
 * lists them, ending with the sync trio. Name lookups go through BasicDAO's getFirst and list.
 */
package com.dorsatix.albaranesplus.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dorsatix.albaranesplus.model.Obj_Cliente;

import java.util.ArrayList;

public class ClienteDAO extends IdentifiedDAO<Obj_Cliente> {

    public static final String cli_idcliente = "_id";

    public static final String cli_telefono = "telefono";
    public static final String cli_direccion = "direccion";
    public static final String cli_email = "email";
    public static final String cli_nombre = "nombre";
    public static final String cli_cif = "cif";


    @Override
    protected Obj_Cliente pReadInstanceFromCursor(Cursor dbcursor) {
        Obj_Cliente ins = new Obj_Cliente();
        int iCampo = 0;
        ins.setTelefono(dbcursor.getString(iCampo++));
        ins.setDireccion(dbcursor.getString(iCampo++));
        ins.setEmail(dbcursor.getString(iCampo++));
        ins.setNombre(dbcursor.getString(iCampo++));
        ins.setId(dbcursor.getInt(iCampo++));
        ins.setCif(dbcursor.getString(iCampo++));

        pReadInstanceFromSyncHelper(dbcursor, ins.getSyncHelper(), iCampo);
        return ins;
    }

    @Override
    protected String[] getAllFieldsInDBOrder() {
        return new String[]{
                cli_telefono,
                cli_direccion,
                cli_email,
                cli_nombre,
                cli_idcliente,
                cli_cif,
                ident_idServer,
                ident_hashCreation,
                ident_lastChange
        };
    }

    @Override
    protected ContentValues pGenerarContentValue4Instance(Obj_Cliente ins) {
        ContentValues iniValues = new ContentValues();
        iniValues.put(cli_telefono, ins.getTelefono());
        iniValues.put(cli_direccion, ins.getDireccion());
        iniValues.put(cli_email, ins.getEmail());
        iniValues.put(cli_nombre, ins.getNombre());
        iniValues.put(cli_cif, ins.getCif());
        pGenerarContentValue4SyncHelper(ins.getSyncHelper(), iniValues);
        return iniValues;
    }

    @Override
    protected void setId(Obj_Cliente ins, int newid) {
        ins.setId(newid);
    }

    @Override
    public Obj_Cliente instanciateObject() {
        return new Obj_Cliente();
    }

    public ClienteDAO(Context context) {
        super(context, "clientes", cli_idcliente);
    }


    public ArrayList<Obj_Cliente> listAllCliente() {
        return super.list(null, cli_nombre);
    }

    /**
     * sqlEscapeString quotes the name for the WHERE clause. A null name becomes the text "null"
     * through String.valueOf and is matched literally.
     */
    public Obj_Cliente findByNombre(String nomCliente) {
        return super.getFirst(cli_nombre + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(nomCliente)), null);
    }

    /**
     * Returns -1 when findByNombre yields null; otherwise returns the id of the first client with
     * that exact name.
     */
    public long findIDByNombre(String nomCliente) {
        Obj_Cliente ins = findByNombre(nomCliente);
        if (ins == null)
            return -1;

        return ins.getId();
    }

}
