/*
 * A sync operation for the single company record and its configuration. generateSyncData turns the
 * stored Obj_Empresa into the JSON that getJsonToSend returns. After the server replies,
 * applyResponse merges the ITEM and EXTRA_CONF sections into the local Obj_Empresa and
 * Obj_Configuracion, stores the logo and advertising images in the media store, and saves both
 * records. Caught exceptions are recorded through setError, and hasError and getError report them
 * until clearError is called. The reply objects are marked in place with __IN, __updateOK and
 * __OUT keys.
 */
package com.dorsatix.albaranesplus.sincronizador;

import android.content.Context;
import android.util.Log;

import com.dorsatix.albaranesplus.DAO.BasicDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.util.UtilImagenes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SincEmpresa implements ISincOp {
  private Context myCtx;

  private String idTipo = "";
  @Override
  public String getTipo() {
    return this.idTipo;
  }
  
  /**
   * This is null until generateSyncData runs; if conversion throws, it stays as the empty object
   * created at the start of that call.
   */
  private JSONObject jsonToSend; //Datos para el servidor
  @Override
  public JSONObject getJsonToSend() {
    return jsonToSend;
  }
  
  /**
   * Nothing is added to rdbs and no transaction is started; the writes in applyResponse go through
   * the static save methods of EmpresaDAO and ConfiguracionDAO.
   */
  @Override
  public void beginTransaction(ArrayList<BasicDAO> rdbs) {
  }
  
  public SincEmpresa(String idTipo, Context ctx) {
    this.idTipo=idTipo;
    myCtx = ctx;
  }
  
  
  /*Sistema para manejar los errores*/
  private String lastError = "";
  /**
   * The flag stays true until clearError is called, even if a later call succeeds.
   */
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
   * Returns false and records the cause through setError when the company cannot be read or
   * converted; the catches run from the specific exceptions down to the generic Exception.
   */
  public boolean generateSyncData() {
    jsonToSend = new JSONObject();
    
    //Generar datos
    try {
      Obj_Empresa oModel = EmpresaDAO.getEmpresa(myCtx);
      jsonToSend = oModel.castToJSON();
    }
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
    
    return true;
  }

  @Override
  public boolean applyResponse(String serverTime, JSONObject jsonLog) {
    long timeStart = System.nanoTime();
    try {
      /**
       * Respuesta con los datos del ITEM
       */
      if (jsonLog.has("ITEM")) {
        // The __IN, __updateOK and __OUT keys are written into this object, so the caller's
        // jsonLog shows how far the apply got.
        JSONObject jsonCurrent = jsonLog.getJSONObject("ITEM");
        boolean modo_in = true;
        jsonCurrent.put("__IN", modo_in);
        Obj_Empresa oModel = EmpresaDAO.getEmpresa(myCtx);
        Obj_Configuracion oModelA = ConfiguracionDAO.getConfiguracion(myCtx);
        
        //modificar datos
        oModel.getDataFromJSON(jsonCurrent);
        //le agrego los datos de la configuración...pues el servidor los separa
        //pero en el dispositivo se encuentran en la misma tabla... 
        // se puede cargar el mismo JSON...pues el objeto siempre toma lo que necesita
        oModelA.getDataFromJSON(jsonCurrent);
        
        //guardar imágenes (por separado)
        String uriLogo = UtilImagenes.insertImageOnMedia(myCtx.getContentResolver(),jsonCurrent.getString("logostring"),"GestAlb-Logo", "Imagen de logo de Gestion de Albaranes");
        // An empty URI from the media insert stores null as the logo instead of keeping the
        // previous value; the advertising image below follows the same rule.
        if (uriLogo.length()>0) oModel.setLogotipo(uriLogo); else oModel.setLogotipo(null);
        String uriPubli = UtilImagenes.insertImageOnMedia(myCtx.getContentResolver(),jsonCurrent.getString("publicidadstring"),"GestAlb-Publi", "Imagen de publicidad de Gestion de Albaranes");
        if (uriPubli.length()>0) oModel.setPublicidad(uriPubli); else oModel.setPublicidad(null);
        
        //salvar cambios del model
        boolean isOk = EmpresaDAO.saveEmpresa(myCtx, oModel);
        jsonCurrent.put("__updateOK(1)", isOk);
        // The configuration is saved only if the company save succeeded, so __updateOK(2) holds
        // the combined result. For example, a failed company save gives false here without
        // touching the configuration.
        isOk = isOk && ConfiguracionDAO.saveConfiguracion(myCtx, oModelA);
        jsonCurrent.put("__updateOK(2)",isOk); //aquí se le pone al jsonOut
        jsonCurrent.put("__OUT",modo_in);
        // Returning false here skips EXTRA_CONF and records no message through setError, so
        // hasError stays false.
        if (!isOk) return false;
      }
      
      /**
       * Respuesta con los datos extra de configuracion
       */
      if (jsonLog.has("EXTRA_CONF")) {
        // EXTRA_CONF is applied independently of ITEM, so a reply that has only this key updates
        // the configuration alone.
        JSONObject jsonCurrent = jsonLog.getJSONObject("EXTRA_CONF");
        boolean modo_in = true;
        jsonCurrent.put("__IN", modo_in);
        Obj_Configuracion oModelA = ConfiguracionDAO.getConfiguracion(myCtx);
        
        //modificar datos
        oModelA.getDataFromJSON(jsonCurrent);
        
        //salvar cambios del model
        boolean isOk = ConfiguracionDAO.saveConfiguracion(myCtx, oModelA); 
        jsonCurrent.put("__updateOK(A)",isOk); //aquí se le pone al jsonOut
        jsonCurrent.put("__OUT",modo_in);
        if (!isOk) return false;
      }
    
    long timeEnd = System.nanoTime();
    // Elapsed time is logged at error level, and the integer division truncates: 2,700,000 ns logs
    // as 2 ms. This line is not reached when either branch returns false.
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
    // Reached only after a caught exception, whose message setError has already stored.
    return false;
  }
}
