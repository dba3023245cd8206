/*
 * Stores the application's single settings record in the "configuracion" table, keyed by
 * "idempresa" and addressed through SingleDAO's fixed id. Each static entry point builds a fresh
 * DAO per call. getConfiguracion reads the row or yields an unsaved default, and saveConfiguracion
 * updates the row or inserts it when absent. Flags are stored as the integers 1 or 0. The cursor
 * reader depends on getAllFieldsInDBOrder for column positions.
 */
package com.dorsatix.albaranesplus.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranesplus.model.Obj_Configuracion;

public class ConfiguracionDAO extends SingleDAO<Obj_Configuracion> {

    /**
     * Each column name here also appears in getAllFieldsInDBOrder, and its position in that list
     * fixes the cursor index used in pReadInstanceFromCursor.
     */
    public final static String tipo_moneda = "moneda";
    public final static String codigo_Empresa = "codigoEmpresa";
    public final static String id_empresa = "idempresa";
    public final static String nextNumAlbaran = "next_num_albaran";
    public final static String username = "username";
    public final static String password = "password";
    public final static String lastSync = "lastSync";
    public final static String deviceID = "deviceID";
    public final static String lastSyncStatus = "lastSyncStatus";
    public final static String verdatoseconomicos = "verdatos";
    public final static String verañadirfotos = "verfotos";
    public final static String verañadordni = "verdni";
    public final static String seriealbaran = "serie";
    public final static String verimprebluetooh = "verimptiquets";
    public final static String allowClienteNew="allow_cliente_new";
    public final static String allowClienteEdit="allow_cliente_edit";
    public final static String allowActuacionNew="allow_actuacion_new";
    public final static String allowActuacionEdit="allow_actuacion_edit";
    public final static String allowClienteView="allow_cliente_view";
    public final static String allowActuacionView="allow_actuacion_view";
    public static final String verReferenciaProducto = "ver_referencia_producto";
    public static final String folderGoogleDrive = "folder_google_drive";
    public static final String id_folderGoogleDrive = "id_folder_google_drive";
    public static final String activarGoogleDrive = "activar_google_drive";
    public static final String GoogleDriveActivado = "google_drive_activado";
    public static final String verHora_Inicio_Fin_pdf = "verhora_inicio_fin_pdf";

    @Override
    protected Obj_Configuracion pReadInstanceFromCursor(Cursor cursor) {
        Obj_Configuracion obj = new Obj_Configuracion();
        int iCampo = 0;
        obj.setMoneda(cursor.getString(iCampo++));
        // "verdatos" is kept as a raw integer, unlike the flags below, which become booleans.
        obj.setVerDatosEconomicos(cursor.getInt(iCampo++));
        obj.setCodigoEmpresa(cursor.getString(iCampo++));
        obj.setId(cursor.getInt(iCampo++));
        obj.setNextNumAlbaran(cursor.getLong(iCampo++));
        obj.setUsername(cursor.getString(iCampo++));
        obj.setPassword(cursor.getString(iCampo++));
        obj.setLastSync(cursor.getString(iCampo++));
        obj.setDeviceID(cursor.getLong(iCampo++));
        // Only a stored 1 counts as true; 0 or any other number gives false.
        obj.setLastSyncStatus(cursor.getInt(iCampo++) == 1);
        obj.setVerAñadirFoto(cursor.getInt(iCampo++) == 1);
        obj.setAñadirDatosFirmante(cursor.getInt(iCampo++) == 1);
        obj.setSerieAlbaran(cursor.getString(iCampo++));
        obj.setAñadirImpresora(cursor.getInt(iCampo++) == 1);
        obj.setAllowClienteNew(cursor.getInt(iCampo++) == 1);
        obj.setAllowClienteEdit(cursor.getInt(iCampo++) == 1);
        obj.setAllowActuacionNew(cursor.getInt(iCampo++) == 1);
        obj.setAllowActuacionEdit(cursor.getInt(iCampo++) == 1);
        obj.setAllowClienteView(cursor.getInt(iCampo++) == 1);
        obj.setAllowActuacionView(cursor.getInt(iCampo++) == 1);
        obj.setVerReferenciaProducto(cursor.getInt(iCampo++) == 1);
        obj.setFolderGoogleDrive(cursor.getString(iCampo++));
        obj.setIdFolderGoogleDrive(cursor.getString(iCampo++));
        obj.setActivarGoogleDrive(cursor.getInt(iCampo++) == 1);
        obj.setGoogleDriveActivado(cursor.getInt(iCampo++) == 1);
        obj.setVerHoraInicioFinPdf(cursor.getInt(iCampo++) == 1);

        return obj;
    }

    @Override
    protected String[] getAllFieldsInDBOrder() {
        // Unlike ClienteDAO, this list has no sync columns, so no SyncHelper data is read or
        // written for settings.
        String[] orden = {
                tipo_moneda,
                verdatoseconomicos,
                codigo_Empresa,
                id_empresa,
                nextNumAlbaran,
                username,
                password,
                lastSync,
                deviceID,
                lastSyncStatus,
                verañadirfotos,
                verañadordni,
                seriealbaran,
                verimprebluetooh,
                allowClienteNew,
                allowClienteEdit,
                allowActuacionNew,
                allowActuacionEdit,
                allowClienteView,
                allowActuacionView,
                verReferenciaProducto,
                folderGoogleDrive,
                id_folderGoogleDrive,
                activarGoogleDrive,
                GoogleDriveActivado,
                verHora_Inicio_Fin_pdf,

        };
        return orden;
    }

    @Override
    protected ContentValues pGenerarContentValue4Instance(Obj_Configuracion instance) {
        ContentValues values = new ContentValues();
        values.put(tipo_moneda, instance.getMoneda());
        values.put(verdatoseconomicos, instance.getVerDatosEconomicos());
        values.put(codigo_Empresa, instance.getCodigoEmpresa());
        values.put(nextNumAlbaran, instance.getNextNumAlbaran());
        values.put(username, instance.getUsername());
        values.put(password, instance.getPassword());
        values.put(lastSync, instance.getLastSync());
        values.put(deviceID, instance.getDeviceID());
        values.put(lastSyncStatus, instance.getLastSyncStatus() ? 1 : 0);
        values.put(verañadirfotos, (instance.getVerAñadirFoto()) ? 1 : 0);
        values.put(verañadordni, (instance.getAñadirDatosFirmante()) ? 1 : 0);
        values.put(seriealbaran, instance.getSerieAlbaran());
        values.put(verimprebluetooh, (instance.getAñadirImpresora()) ? 1 : 0);
        values.put(allowClienteNew,(instance.getAllowClienteNew())?1:0);
        values.put(allowClienteEdit,(instance.getAllowClienteEdit())?1:0);
        values.put(allowActuacionNew,(instance.getAllowActuacionNew())?1:0);
        values.put(allowActuacionEdit,(instance.getAllowActuacionEdit())?1:0);
        values.put(allowClienteView,(instance.getAllowClienteView())?1:0);
        values.put(allowActuacionView,(instance.getAllowActuacionView())?1:0);
        values.put(verReferenciaProducto,(instance.getVerReferenciaProducto())?1:0);
        values.put(folderGoogleDrive,instance.getFolderGoogleDrive());
        values.put(id_folderGoogleDrive,instance.getIdFolderGoogleDrive());
        values.put(activarGoogleDrive,(instance.getActivarGoogleDrive())?1:0);
        values.put(GoogleDriveActivado,(instance.getGoogleDriveActivado())?1:0);
        values.put(verHora_Inicio_Fin_pdf, (instance.getVerHoraInicioFinPdf()) ? 1 : 0);

        // The id is written too. An insert from SingleDAO.save therefore stores the fixed id in
        // "idempresa", and getById(valorIdUnico) can find the row again.
        values.put(id_empresa, instance.getId());
        return values;
    }

    @Override
    protected void setId(Obj_Configuracion instance, int autonumericValue) {
        instance.setId(autonumericValue);
    }

    @Override
    protected Obj_Configuracion createNewInstance() {
        Obj_Configuracion ins = new Obj_Configuracion();
        ins.setId(valorIdUnico);
        return ins;
    }

    @Override
    public Obj_Configuracion instanciateObject() {
        return createNewInstance();
    }

    /**
     * Private, so callers go through getConfiguracion and saveConfiguracion.
     */
    private ConfiguracionDAO(Context context) {
        super(context, "configuracion", id_empresa);
    }

    /**
     * Returns the stored settings, or a new default object with the fixed id when no row exists
     * yet. That default is not written until saveConfiguracion is called.
     */
    public static Obj_Configuracion getConfiguracion(Context context) {
        ConfiguracionDAO dao = new ConfiguracionDAO(context);
        return dao.get();
    }

    /**
     * Updates the row matching the object's id and falls back to an insert when no row changed.
     * Returns false if neither succeeded.
     */
    public static boolean saveConfiguracion(Context context, Obj_Configuracion configuracion) {
        ConfiguracionDAO dao = new ConfiguracionDAO(context);
        return dao.save(configuracion, id_empresa);
    }

    @Override
    public Obj_Configuracion getById(long id) {
        Obj_Configuracion instancia = null;
        String[] allFields = getAllFieldsInDBOrder();

        boolean autoClose = open();
        Cursor dbcursor = queryComplex(allFields, id_empresa + " = " + id, null);
        if (dbcursor.moveToFirst()) {
            instancia = pReadInstanceFromCursor(dbcursor);
        }
        dbcursor.close();
        tryClose(autoClose);
        return instancia;
    }
}
