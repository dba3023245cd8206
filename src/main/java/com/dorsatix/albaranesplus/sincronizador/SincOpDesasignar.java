/*
 * Asks the server which delivery notes must be removed from this device and deletes them from the
 * local store by their server id. generateSyncData only creates the DAO and must run before
 * beginTransaction and applyResponse. beginTransaction registers that DAO with the caller and
 * opens a non-exclusive transaction. Errors are kept in lastError and _hasError until clearError
 * is called.
 */
package com.dorsatix.albaranesplus.sincronizador;

import android.content.Context;
import android.util.Log;

import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.BasicDAO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SincOpDesasignar implements ISincOp {

    private AlbaranDAO oAlbDAO;
    private String lastError = "";
    private boolean _hasError = false;
    private String idTipo;

    public SincOpDesasignar(String idTipo) {
        this.idTipo = idTipo;
    }

    private void setError(String err){
        lastError = err;
        _hasError = true;
    }

    @Override
    public boolean hasError(){ return _hasError; }

    @Override
    public String getError(){ return lastError; }

    @Override
    public void clearError(){
        lastError = "";
        _hasError = false;
    }

    @Override
    public JSONObject getJsonToSend() throws JSONException {
        JSONObject oRet = new JSONObject();
        // Setting DELETE to true tells the server to return the list of notes to remove.
        oRet.put("DELETE", true);
        return oRet;
    }

    @Override
    public String getTipo() {
        return idTipo;
    }

    public boolean generateSyncData(Context iContext){
        oAlbDAO = new AlbaranDAO(iContext);
        return true;
    }

    @Override
    public void beginTransaction(ArrayList<BasicDAO> lstDAO) {
        lstDAO.add(oAlbDAO);
        oAlbDAO.beginTransactionNonExclusive();
    }

    @Override
    public boolean applyResponse(String serverTime, JSONObject rootData) {
        long tiempoInicio = System.nanoTime(),
                tiempoFin;

        try {
            // When DELETE is a boolean true rather than an array, the reply carries nothing to
            // delete and the method succeeds at once.
            if (rootData.optBoolean("DELETE", false))
                return true;

            // *******************************
            // Fase 1) Delete
            JSONArray jarAlbarane4Delete = rootData.getJSONArray("DELETE");

            ArrayList<Long> listaIds = new ArrayList<Long>();
            for (int i = 0; i < jarAlbarane4Delete.length(); ++i) {
                JSONObject jotr;
                jotr = jarAlbarane4Delete.getJSONObject(i);
                // Each entry identifies the note by its server id, not its local id.
                Long albaranId = jotr.getLong("albaran");

                // The affected count is written back into the reply. A count of 0 means no local
                // note had that server id.
                long nAffected = oAlbDAO.deleteByIDServer(albaranId);

                jotr.put("__nAffected", nAffected);
            }

            tiempoFin = System.nanoTime();
            Log.e("Sync-Time", "Time elapsed: " + ((tiempoFin - tiempoInicio) / 1000000) + " ms.");

            return  true;
        } catch (JSONException e) {
            e.printStackTrace();
            setError("Error en applyResponse de SincOpDesasignar");
            return false;
        }
    }
}
