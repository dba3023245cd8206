/*
 * Persists the single company record (contact data, worker, logo, advertising text, clauses and a
 * hash) in the "empresa" table, keyed by "_id". It reuses SingleDAO's fixed-id read-or-create
 * logic and its update-then-insert logic. The constructor is private, and the static getEmpresa
 * and saveEmpresa create a DAO for each call.
 */
package com.dorsatix.albaranesplus.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranesplus.model.Obj_Empresa;

public class EmpresaDAO extends SingleDAO<Obj_Empresa> {

    public static final String telefono = "telefono";
    public static final String direccion = "direccion";
    public static final String email = "email";
    public static final String nombre = "nombre";
    public static final String cif = "cif";
    public static final String trabajador = "trabajador";
    public static final String logotipo = "logotipo";
    public static final String publicidad = "publicidad";
    public static final String clausulas = "clausulas";

    public static final String hash = "_hash";
    public static final String idempresa = "_id" ;

    @Override
    protected Obj_Empresa pReadInstanceFromCursor(Cursor cursor) {
        Obj_Empresa dato = new Obj_Empresa();
        int iCampo = 0;
        dato.setTelefono(cursor.getString(iCampo++));
        dato.setDireccion(cursor.getString(iCampo++));
        dato.setEmail(cursor.getString(iCampo++));
        dato.setNombre(cursor.getString(iCampo++));
        dato.setId(cursor.getInt(iCampo++));
        dato.setCif(cursor.getString(iCampo++));
        dato.setTrabajador(cursor.getString(iCampo++));
        dato.setLogotipo(cursor.getString(iCampo++));
        dato.setPublicidad(cursor.getString(iCampo++));
        dato.setClausulas(cursor.getString(iCampo++));
        dato.setHash(cursor.getInt(iCampo++));
        return dato;
    }

    @Override
    protected String[] getAllFieldsInDBOrder() {
        String[] orden = {
                telefono,
                direccion,
                email,
                nombre,
                idempresa,
                cif,
                trabajador,
                logotipo,
                publicidad,
                clausulas,
                hash
        };
        return orden;
    }

    @Override
    protected ContentValues pGenerarContentValue4Instance(Obj_Empresa instance) {
        ContentValues values = new ContentValues();
        values.put(telefono, instance.getTelefono());
        values.put(direccion, instance.getDireccion());
        values.put(email, instance.getEmail());
        values.put(nombre, instance.getNombre());
        values.put(cif, instance.getCif());
        values.put(trabajador, instance.getTrabajador());
        values.put(logotipo, instance.getLogotipo());
        values.put(publicidad, instance.getPublicidad());
        values.put(clausulas, instance.getClausulas());
        values.put(hash, instance.getHash());

        values.put(idempresa, instance.getId());
        return values;
    }

    @Override
    protected void setId(Obj_Empresa instance, int autonumericValue) {
        instance.setId(autonumericValue);
    }

    @Override
    protected Obj_Empresa createNewInstance() {
        Obj_Empresa emp = new Obj_Empresa();
        emp.setId(valorIdUnico);
        return emp;
    }

    @Override
    public Obj_Empresa instanciateObject() {
        return createNewInstance();
    }

    private EmpresaDAO(Context context) {
        super(context, "empresa", idempresa);
    }

    /**
     * Returns the stored company, or an unsaved blank one with the fixed id when no row has that
     * id.
     */
    public static Obj_Empresa getEmpresa(Context context) {
        EmpresaDAO empresaDAO = new EmpresaDAO(context);
        return empresaDAO.get();
    }

    public static boolean saveEmpresa(Context context, Obj_Empresa empresa) {
        EmpresaDAO  empresaDAO =  new EmpresaDAO(context);
        return empresaDAO.save(empresa, idempresa);
    }

}
