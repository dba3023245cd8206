/*
 * A generic sync operation for any model type that has a local id and converts to and from JSON.
 * generateSyncData must be called first: it keeps the DAO and sorts the objects that need syncing
 * into INSERT and UPDATE arrays, which getJsonToSend wraps together with a SELECT flag.
 * beginTransaction then registers that same DAO and opens a non-exclusive transaction on it.
 * applyResponse replays the server's INSERT, UPDATE and SELECT answers against the DAO and marks
 * each reply object in place, while errors are kept through setError until clearError is called.
 */
package com.dorsatix.albaranesplus.sincronizador;

import android.util.Log;

import com.dorsatix.albaranesplus.DAO.BasicDAO;
import com.dorsatix.albaranesplus.DAO.IdentifiedDAO;
import com.dorsatix.albaranesplus.model.modelObjectID;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SincOp<T extends modelObjectID & ISyncObject> implements ISincOp {
  /**
   * This is null until generateSyncData sets it, and both beginTransaction and applyResponse
   * dereference it.
   */
  private IdentifiedDAO<T> oDAO = null; //Acceso a datos

  private String idTipo = "";
  @Override
  public String getTipo() {
    return this.idTipo;
  }
  
  /**
   * Both arrays are rebuilt on each generateSyncData call and are null before the first one.
   */
  private JSONArray jsonInsert, jsonUpdate; //Datos para el servidor
  @Override
  public JSONObject getJsonToSend() throws JSONException {
    JSONObject summary = new JSONObject();
    // SELECT is always sent as true, while applyResponse expects the reply's SELECT to be an array
    // unless it is true.
    summary.put("SELECT", true);
    summary.put("INSERT", jsonInsert); //Envío solo en formato JSON
    summary.put("UPDATE", jsonUpdate); //Envío solo en formato JSON
    return summary;
  }
  
  @Override
  public void beginTransaction(ArrayList<BasicDAO> rdbs) {
    //Sólo funcionará con una conexión
    rdbs.add(oDAO);
    // Only oDAO is added, so the operation takes part in the outer transaction through that one
    // connection.
    oDAO.beginTransactionNonExclusive();
  }
  
  public SincOp(String idTipo) {
    this.idTipo=idTipo;
  }
  
  
  /*Sistema para manejar los errores*/
  private String lastError = "";
  private boolean _hasError=false;
  private void setError(String error) {
    lastError = error;
    _hasError=true;
  }
  @Override
  public boolean hasError() {
    return _hasError;}
  @Override
  public String getError() {return lastError;}
  @Override
  public void clearError() {
    lastError = "";
    _hasError=false;
  }
  
  /**
   * Objects whose SyncHelper reports no pending sync are skipped. A conversion exception or a null
   * JSON ends the whole batch with false and a recorded error, leaving the arrays partly filled.
   */
  public boolean generateSyncData(IdentifiedDAO<T> DAO, ArrayList<T> aSolicitades) {
    //inicializar DAO
    oDAO=DAO;
    //Generar datos
    jsonInsert = new JSONArray();
    jsonUpdate = new JSONArray();
    for (ISyncObject oModel : aSolicitades) {
      //Comprobamos si es necesario sincronizar el objeto
      SyncHelper oSH = oModel.getSyncHelper();
      if (!oSH.needsSync()) {
        //no es necesario sincronizar. Nos saltamos esta iteración
        continue;
      }
      //Agregamos el objeto a los datos para sincronizar
      JSONObject jsonObj;
      try {jsonObj = oModel.castToJSON();}
      catch (JSONException e) {
        setError("No se ha podido transformar un objeto a JSON [" + this.getClass().getName() + "]: " + e.getLocalizedMessage());
        e.printStackTrace();
        return false;
      }
      catch (UnsupportedEncodingException e) {
        setError("Error al codificar datos a UTF-8 [" + this.getClass().getName() + "]: " + e.getLocalizedMessage());
        e.printStackTrace();
        return false;
      }
      catch (IllegalArgumentException e) {
        setError("IllegalArgumentException (seguramente decodificando cadena) [" + this.getClass().getName() + "]: " + e.getLocalizedMessage());
        e.printStackTrace();
        return false;
      }
      catch (Exception e) {
        setError("Error no documentado [" + this.getClass().getName() + "]: " + e.getLocalizedMessage());
        e.printStackTrace();
        return false;
      }
      if (jsonObj == null) {
        setError("Se ha obtenido NULL al transformar un objeto a JSON [" + this.getClass().getName() + "]");
        return false;
      }
      //dependiendo de la operación a realizar, lo almacenamos temporalmente
      if (oSH.needsInsertSync()) {
        jsonInsert.put(jsonObj);
      }
      else if (oSH.needsUpdateSync()) {
        jsonUpdate.put(jsonObj);
      }
    }

    return true;
  }

  @Override
  public boolean applyResponse(String serverTime, JSONObject jsonLog) {
    long timeStart = System.nanoTime();
    int nAffected=0;
    try {
      //stop si no hay nada
      if (jsonLog.optBoolean("SELECT")) return true;
      
      JSONArray jsonSelect = jsonLog.getJSONArray("SELECT");
      JSONArray jsonInsert = jsonLog.getJSONArray("INSERT");
      JSONArray jsonUpdate = jsonLog.getJSONArray("UPDATE");
      
      /**
       * Respuesta a los insert
       */
      ArrayList<T> lObjetosInsert = new ArrayList<T>();
      for (nAffected=0;nAffected<jsonInsert.length();nAffected++) {
        JSONObject jsonCurrent = jsonInsert.getJSONObject(nAffected);
        boolean modo_in = true;
        jsonCurrent.put("__IN", modo_in);
        // _id_device is the local id that was sent with the insert, and _newId is the id the
        // server assigned.
        long idDevice = jsonCurrent.getLong("_id_device");
        long idNew = jsonCurrent.getLong("_newId");
        T oModel;
        //buscar insert solicitado y su referencia
        oModel = oDAO.getById(idDevice);
        // The server id is set before the code is checked, so it is stored whatever _ok holds;
        // only SERVER_INSERT_OK and SERVER_INSERT_PREVIAMENTE_INSERTADO also clear the pending
        // change.
        oModel.getSyncHelper().setIdServer(idNew);  //viene el nuevo ID
        int nCodUpdate = jsonCurrent.getInt("_ok");
        if (nCodUpdate==Sincronizador.SERVER_INSERT_OK) {
          oModel.getSyncHelper().setIdServer(idNew);
          oModel.getSyncHelper().cleanLastChange();
        }
        else if (nCodUpdate==Sincronizador.SERVER_INSERT_PREVIAMENTE_INSERTADO){
          //colisión
          oModel.getSyncHelper().setIdServer(idNew);
          oModel.getSyncHelper().cleanLastChange();
        }
        // __nAffected records what oDAO.update returned for this object.
        jsonCurrent.put("__nAffected", oDAO.update(oModel)); //aquí se le pone al jsonOut
        jsonCurrent.put("__OUT",modo_in);
      }
      
      /**
       * Respuesta a los update
       */
      lObjetosInsert = new ArrayList<T>();
      for (nAffected=0;nAffected<jsonUpdate.length();nAffected++) {
        JSONObject jsonCurrent = jsonUpdate.getJSONObject(nAffected);
        boolean modo_in = true;
        jsonCurrent.put("__IN", modo_in);
        long idServer = jsonCurrent.getLong("id");
        T oModel = oDAO.getByIdServer(idServer);
        // When the server rejects an update, its copy of the fields overwrites the local values;
        // in either case the pending change is cleared and the object saved.
        if   (!jsonCurrent.getBoolean("_ok")) {  //si no da ok, hubo algún error (colisión y menos check)
          oModel.getDataFromJSON(jsonCurrent);
        }
        oModel.getSyncHelper().cleanLastChange();
        jsonCurrent.put("__nAffected", oDAO.update(oModel));
        jsonCurrent.put("__OUT",modo_in);
        
      }
      
      
      /**
       * Respuesta a los select
       */
      
      //leer Solicitud (Select)
      lObjetosInsert = new ArrayList<T>();
      for (nAffected=0;nAffected<jsonSelect.length();nAffected++) {
        JSONObject jsonCurrent = jsonSelect.getJSONObject(nAffected);
        boolean modo_in = true;
        jsonCurrent.put("__IN", modo_in);
        // A missing __DELETE key counts as not deleted.
        boolean esBorrado = jsonCurrent.optBoolean("__DELETE",false);
        long idServer = jsonCurrent.getLong("id");
        T oModel = oDAO.getByIdServer(idServer);
        boolean oInsertar = false;
        if (oModel==null) {
          //insertar nuevo
          oInsertar = true;
          oModel = oDAO.instanciateObject();
        }
        oModel.getDataFromJSON(jsonCurrent);
        //salvar cambios del model
        oModel.getSyncHelper().setSyncData(idServer,null,null);
        // There are four cases. A new and deleted record is ignored, a new and live one is
        // inserted, a known and live one is updated, and a known and deleted one is removed by
        // local id. For example, an id absent locally with __DELETE true only writes
        // __insertIgnored.
        if (oInsertar && esBorrado) {
          jsonCurrent.put("__insertIgnored", true);
        }else if (oInsertar && !esBorrado) {
          jsonCurrent.put("__insertOk", oDAO.insert(oModel)); //aquí se le pone al jsonOut
        }else if (!esBorrado) {
          jsonCurrent.put("__nUpdated", oDAO.update(oModel)); //aquí se le pone al jsonOut
        }else {
          jsonCurrent.put("__nDeletedOK", (long) oDAO.deleteByID(oModel.getId()));
        }
        jsonCurrent.put("__OUT",modo_in);
      }
      
      
    long timeEnd = System.nanoTime();
    // Elapsed milliseconds, truncated, and logged only after all three sections were applied.
    Log.e("sync-time", "time elapsed: "+((timeEnd-timeStart)/1000000)+" ms.");
    
    return true;
    }
    catch (JSONException e) {
      setError("Error en applyResponse de SincOp [" + this.getClass().getName() + "]: " + e.getLocalizedMessage());
      e.printStackTrace();
    }
    catch (UnsupportedEncodingException e) {
      setError("Error decodificando charset en applyResponse de SincOp [" + this.getClass().getName() + "]: " + e.getLocalizedMessage());
      e.printStackTrace();
    }
    catch (IllegalArgumentException e) {
      setError("IllegalArgumentException (seguramente decodificando cadena) [" + this.getClass().getName() + "]: " + e.getLocalizedMessage());
      e.printStackTrace();
    }
    catch (Exception e) {
      setError("Error no documentado [" + this.getClass().getName() + "]: " + e.getLocalizedMessage());
      e.printStackTrace();
    }
    // Reached only after a caught exception; updates already made through oDAO in this call are
    // not undone here.
    return false;
  }
}
