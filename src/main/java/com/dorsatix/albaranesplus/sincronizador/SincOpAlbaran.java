/*
 * Sends the server this device's new and changed delivery notes and applies the server's reply to
 * the local SQLite store. generateSyncData creates the delivery-note and line DAOs and loads the
 * insert and update arrays, so it must run before beginTransaction, getJsonToSend or
 * applyResponse. beginTransaction hands both DAOs to the caller's list and opens their
 * transactions. applyResponse then stores the server ids returned for inserts, applies the update
 * results and merges the records the server sends in its SELECT array. Any failure is recorded
 * through setError and read back with hasError and getError.
 */
package com.dorsatix.albaranesplus.sincronizador;

import android.content.Context;
import android.util.Log;

import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.BasicDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Linea;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SincOpAlbaran implements ISincOp {

    private AlbaranDAO oAlbDAO;
    private LineaDAO oLinDAO;

    private String lastError = "";
    private boolean _hasError = false;
    private String idTipo;

    /**
     * Both stay null until generateSyncData runs, and they also stay null if list4Sync's result
     * lacks the key. Putting a null value into a JSONObject removes that key, so getJsonToSend
     * then sends no INSERT or UPDATE entry.
     */
    private JSONArray jsonInsert,
                      jsonUpdate;

    public SincOpAlbaran(String idTipo) {
        this.idTipo = idTipo;
    }

    /**
     * Both fields change together, so hasError stays true until clearError resets them.
     */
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
        // SELECT is always true here, which asks the server to return records for the SELECT phase
        // of applyResponse.
        oRet.put("SELECT", true);
        oRet.put("INSERT", jsonInsert);
        oRet.put("UPDATE", jsonUpdate);
        return oRet;
    }

    @Override
    public String getTipo() {
        return idTipo;
    }

    /**
     * Returns the note's JSON with a "lineas" array holding every line that consultaLineas4Albaran
     * returns for its id. On any exception it records the error and returns null, so callers must
     * check for null.
     */
    private JSONObject convertirAlbaran(Obj_Albaran albaran) {
        JSONArray jArrLin = new JSONArray();
        JSONObject jObj = null;
        try {
            // Primero, convertimos el albarán en un objeto JSON
            jObj = albaran.castToJSON();

            // Tras esto, cogemos las líneas de detalle asociadas a él y las metemos todas en un array JSON
            List<Obj_Linea> oListLineas = oLinDAO.consultaLineas4Albaran(albaran.getId());
            for (Obj_Linea l : oListLineas)
                jArrLin.put(l.castToJSON());

            // Tras la conversión de las líneas, metemos el array en el objeto JSON
            jObj.put("lineas", jArrLin);
        } catch (JSONException e) {
            e.printStackTrace();
            // If castToJSON itself threw, jObj is still null and the message shows "null".
            setError("No se ha podido transformar un albaran a JSON [" + String.valueOf(jObj) + "]");
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            setError("No se ha podido decodificar el charset JSON ["+ String.valueOf(jObj) + "]");
            return null;
        } catch (IllegalArgumentException iae){
            setError("IllegalArgumentException (seguramente decodificando cadena) ["+getClass().getName()+"]: " + iae.getLocalizedMessage());
            iae.printStackTrace();
            return null;
        } catch (Exception e) {
            setError("Error no documentado ["+getClass().getName()+"]: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return jObj;
    }

    public boolean generateSyncData(Context iContext){
        boolean oRet = false;

        oAlbDAO = new AlbaranDAO(iContext);
        oLinDAO = new LineaDAO(iContext);

        // The line DAO is passed in so that list4Sync can read the lines of each note. If
        // list4Sync returns null, the arrays keep their previous values and the method returns
        // false.
        JSONObject joData = oAlbDAO.list4Sync(oLinDAO);
        if (joData != null){
            jsonInsert = joData.optJSONArray("insert");
            jsonUpdate = joData.optJSONArray("update");

            oRet = true;
        }


        return  oRet;
    }

    @Override
    public void beginTransaction(ArrayList<BasicDAO> lstDAO) {
        // The DAOs are added to the caller's list so the caller can later end the transactions it
        // did not open itself.
        lstDAO.add(oAlbDAO);
        lstDAO.add(oLinDAO);

        oAlbDAO.beginTransactionNonExclusive();
        oLinDAO.beginTransactionNonExclusive();

    }

    @Override
    public boolean applyResponse(String serverTime, JSONObject rootData) {
        long tiempoInicio = System.nanoTime(),
                tiempoFin;

        JSONArray jartr;
        JSONObject jotr;
        try {

            // optBoolean is true only when SELECT is a boolean true or the text "true". In that
            // case the reply holds no result arrays and nothing is applied. An array value gives
            // false and processing continues.
            if (rootData.optBoolean("SELECT"))
                return true;

            // Esta operación de Sincronización se compondrá de tres secciones:
            // 1) Select (recibimos algunos JSONObject-Albarán e insertamos en nuestro SQLite)
            // 2) Inserts (recibimos ids devueltos por el servidor tras hacer sus inserciones)
            // 3) Updates (recibimos información de los resultados de nuestras actualizaciones)
            jartr = rootData.getJSONArray("SELECT");
            // getJSONArray throws JSONException if a section is missing, so a reply without INSERT
            // or UPDATE fails as a whole and returns false.
            JSONArray jarAlbarane4Insert = rootData.getJSONArray("INSERT");
            JSONArray jarUpObjs4Update =  rootData.getJSONArray("UPDATE");

            // *******************************
            // Fase 2) Insert
            ArrayList<Long> listaIds = new ArrayList<Long>();
            for (int i = 0; i < jarAlbarane4Insert.length(); ++i) {
                jotr = jarAlbarane4Insert.getJSONObject(i);
                jotr.put("__IN", true);
                long idDevice = jotr.getLong("_id_device");
                long newId = jotr.getLong("_newId");

                // If no local note has this device id, the null result throws a
                // NullPointerException in the next line, which the final catch turns into an
                // error.
                Obj_Albaran oUp = oAlbDAO.getById(idDevice);

                oUp.getSyncHelper().setIdServer(newId);

                // Both known codes clear the pending change. Any other code keeps the change
                // pending, but the new server id is still saved by the update below.
                int iCod = jotr.getInt("_ok");
                if (iCod == Sincronizador.SERVER_INSERT_OK) {
                    oUp.getSyncHelper().setIdServer(newId);
                    oUp.getSyncHelper().cleanLastChange();
                } else if (iCod == Sincronizador.SERVER_INSERT_PREVIAMENTE_INSERTADO){
                    oUp.getSyncHelper().setIdServer(newId);
                    oUp.getSyncHelper().cleanLastChange();
                }

                long nAffected = oAlbDAO.update(oUp);
                // The affected-row count is written back into the caller's reply object for
                // inspection.
                jotr.put("__nAffected", nAffected);
                jotr.put("__OUT", true);
            }

            // *******************************
            // Fase 3) Updates
            long nAffected;
            ArrayList<Obj_Albaran> alUpdated = new ArrayList<Obj_Albaran>();
            for (int i = 0; i < jarUpObjs4Update.length(); i++){
                jotr = jarUpObjs4Update.getJSONObject(i);

                Long objId = jotr.getLong("id");

                // Buscamos el registro y comprobamos su estado de Sincronización
                Obj_Albaran oToUpdate = oAlbDAO.getByIdServer(objId);

                // When _ok is false, the server rejected our change, so the local note is
                // overwritten with the server's data. In both cases the pending change is cleared.
                if(!jotr.getBoolean("_ok"))
                    oToUpdate.getDataFromJSON(jotr);

                oToUpdate.getSyncHelper().cleanLastChange();

                nAffected = oAlbDAO.update(oToUpdate);
                jotr.put("__nAffected", nAffected);
            }

            boolean sRet = true;
            // syncJSON runs only when there are records, and its result becomes the method's
            // result.
            if (jartr.length() > 0){
                sRet = oAlbDAO.syncJSON(jartr);
            }

            tiempoFin = System.nanoTime();
            // Integer division turns nanoseconds into whole milliseconds, for example 2,750,000 ns
            // gives 2 ms.
            Log.e("Sync-Time", "Time elapsed: " + ((tiempoFin - tiempoInicio) / 1000000) + " ms.");

            return  sRet;
        } catch (JSONException e) {
            e.printStackTrace();
            setError("Error en applyResponse de SincOpAlbaran");
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            setError("Error al decodificar el charset JSON en applyResponse de SincOpAlbaran");
            return  false;
        } catch (IllegalArgumentException iae){
            setError("IllegalArgumentException (seguramente decodificando cadena) ["+getClass().getName()+"]: " + iae.getLocalizedMessage());
            iae.printStackTrace();
            return false;
        } catch (Exception e) {
            setError("Error no documentado ["+getClass().getName()+"]: " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
    }
}
