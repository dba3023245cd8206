package com.dorsatix.albaranesplus.sincronizador;

import com.dorsatix.albaranesplus.DAO.BasicDAO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

interface ISincOp {
  /**
   * @return tipo de operación (nombre del modelo objetivo)
   */
  public String getTipo();
  /**
   * @return el objeto JSON con los datos para transmitir al server
   */
  public JSONObject getJsonToSend() throws JSONException;

  /**
   * Registra las DBs destino en la transacción dada para esta operación.
   * Además DEBE iniciar la transacción al hacer esto con
   * el método beginTransactionNonExclusive() del DAO
   */
  public void beginTransaction(ArrayList<BasicDAO> rdbs);

  /**
   * Aplica los cambios del JSON generado tras comunicar con el server
   * Externamente, se realiza el commit o el rollback de los cambios
   * dependiendo del resultado de este método y una válvula de error más
   * 
   * Error válvula: Si se desea abortar, debería hacerse desde aquí
   * señalando el error
   * @return true si se aplicó correctamente. False No se aplicó..
   */
  public boolean applyResponse(String serverTime, JSONObject JSONLog);
  
  /**
   * @return Se ha producido un error no controlado y se debe abortar
   */
  public boolean hasError();
  /**
   * @return devuelve el error producido que se señaló con setError
   */
  public String getError();

  /**
   * Método para indicar que se atendió al error reportado
   */
  public void clearError();
}
