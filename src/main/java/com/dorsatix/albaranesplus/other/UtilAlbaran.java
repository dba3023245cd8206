package com.dorsatix.albaranesplus.other;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;

public class UtilAlbaran {
  private UtilAlbaran() {}
  
  /**
   * Método para recoger los IDs de las actuaciones de forma rápida
   * @param oGrupo      Componente layout donde están las actuaciones
   * @param actuacionDAO  DAO para obtener las actuaciones
   * @return Array de IDs de las actuaciones seleccionadas
   */
  public static long[] PreparaparaFirmarIdActuaciones(LinearLayout oGrupo,ActuacionDAO actuacionDAO) {
    int nTV = oGrupo.getChildCount();
    
    long[] alnuevasActuaciones = new long[nTV];
    for(int nTVCurrent = 0;nTVCurrent<nTV;nTVCurrent++){
      LinearLayout oTVL = (LinearLayout)oGrupo.getChildAt(nTVCurrent);
      Button oTV = (Button)oTVL.getChildAt(0);
      Obj_Actuacion oActuacion = actuacionDAO.getByTipo(oTV.getText().toString());
      alnuevasActuaciones[nTVCurrent] = oActuacion.getId();
    }
    return alnuevasActuaciones;
  }
  
  /**
   * Método para recoger las cantidades de las actuaciones de forma rápida
   * @param oGrupo      Componente layout donde están las actuaciones
   * @return Array de Floats con las cantidades de las actuaciones seleccionadas
   */
  public static float[] PreparaparaFirmarCantidades(LinearLayout oGrupo) {
    int nTV = oGrupo.getChildCount();
    float[] alcantidadesActuaciones = new float[nTV];
    String[] alTextoCantidades = new String[nTV];
    for(int nTVCurrent = 0;nTVCurrent<nTV;nTVCurrent++){
      LinearLayout oTVCantidad = (LinearLayout)oGrupo.getChildAt(nTVCurrent);
      Button oTV = (Button)oTVCantidad.getChildAt(1);
      alTextoCantidades[nTVCurrent] = oTV.getText().toString();
      try {alcantidadesActuaciones[nTVCurrent] = Float.parseFloat(alTextoCantidades[nTVCurrent]);}
      catch (NumberFormatException e) {alcantidadesActuaciones[nTVCurrent]=1f;} //si ocurre un error se establece la cantidad en 1 (x defecto)
    }
    return alcantidadesActuaciones;
  }
  
  /**
   * Método para recoger los precios de las actuaciones de forma rápida
   * @param oGrupo      Componente layout donde están las actuaciones
   * @param actuacionDAO  DAO para obtener las actuaciones
   * @return Array de Floats con los precios de las actuaciones seleccionadas
   */
  public static float[] PreparaparaFirmarPrecios(LinearLayout oGrupo,ActuacionDAO actuacionDAO) {
    int nTV = oGrupo.getChildCount();
    float[] alPrecioActuaciones = new float[nTV];
    for(int nTVCurrent = 0;nTVCurrent<nTV;nTVCurrent++){
      LinearLayout oTVL = (LinearLayout)oGrupo.getChildAt(nTVCurrent);
      Button oTV = (Button)oTVL.getChildAt(0);
      Obj_Actuacion oActuacion = actuacionDAO.getByTipo(oTV.getText().toString());
      alPrecioActuaciones[nTVCurrent] = oActuacion.getPrecio();
    }
    return alPrecioActuaciones;
  }
  
  
  /**
   * Método para recoger los Strings de las descripciones de las imágenes de forma rápida
   * @param oGrupo      Componente layout donde están las imágenes
   * @return Array de Strings con las descripciones de las imágenes seleccionadas
   */
  public static String[] PreparaparaFirmarDescripcion(LinearLayout oGrupo) {
    int nDesc = oGrupo.getChildCount();
    
    String[] alObsImagenes = new String[nDesc];
    for(int nDescCurrent = 0;nDescCurrent<nDesc;nDescCurrent++){
      LinearLayout oGJ = (LinearLayout)oGrupo.getChildAt(nDescCurrent);
      EditText oDescImagen = (EditText)oGJ.getChildAt(0);
      alObsImagenes[nDescCurrent] = oDescImagen.getText().toString();
      
    }
    return alObsImagenes;
  }
  
  /**
   * Método para recoger los Strings de las URI de las imágenes de forma rápida
   * @param oGrupo      Componente layout donde están las imágenes
   * @return Array de Strings con las URI de las imágenes seleccionadas
   */
  public static String[] PreparaparaFirmarUri(LinearLayout oGrupo) {
    int nTV = oGrupo.getChildCount();
    
    String[] alURIimagenes = new String[nTV];
    for(int nTVCurrent = 0;nTVCurrent<nTV;nTVCurrent++){
      LinearLayout oTVL = (LinearLayout)oGrupo.getChildAt(nTVCurrent);
      EditText oTV = (EditText)oTVL.getChildAt(1);
      alURIimagenes[nTVCurrent] = oTV.getText().toString();
    }
    return alURIimagenes;
  }
  
  /**
   * Método para obtener en un array las imágenes disponibles
   * (una posición por cada fila del grupo)
   * @param oGrupo componente grupo con las imágenes
   * @return Array de imágenes
   */
  public static Imagen[] PreparaparaFirmarImagenes(LinearLayout oGrupo) {
    int nIm = oGrupo.getChildCount();
    Imagen[] alImagenes = new Imagen[nIm];
    if (nIm>0) {
      for(int i = 0; i<nIm;i++){
        LinearLayout oTVL = (LinearLayout)oGrupo.getChildAt(i);
        EditText oDesc = (EditText)oTVL.getChildAt(0);
        EditText oURI = (EditText)oTVL.getChildAt(1);
        
        alImagenes[i] = new Imagen(oDesc.getText().toString(),oURI.getText().toString());
      }
    }
    return alImagenes;
  }
}
