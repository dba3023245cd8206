package com.dorsatix.albaranesplus.sincronizador;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public interface ISyncObject {
  /**
   * Transforma el objeto a formato compatible con el intercambio de datos JSON
   * @return JSONObject con todos los datos del modelo
   * @throws JSONException
   */
  public JSONObject castToJSON() throws JSONException, UnsupportedEncodingException;
  /**
   * Modifica los datos del objeto con los datos del JSON
   * @param source datos JSON de origen
   */
  public void getDataFromJSON(JSONObject source) throws JSONException, UnsupportedEncodingException;
  
  /**
   * Devuelve los datos necesarios para la sincronización
   */
  public SyncHelper getSyncHelper();
}
