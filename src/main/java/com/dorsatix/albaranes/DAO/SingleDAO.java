package com.dorsatix.albaranes.DAO;

import android.content.Context;
import android.util.Log;

import com.dorsatix.albaranes.model.modelObjectID;

 public abstract class SingleDAO<T extends modelObjectID> extends IdentifiedDAO<T> {

	/**
	 * Id of the only row in each single-row table.
	 */
	static int valorIdUnico = 1;
	
    
    protected SingleDAO(Context context, String tabla, String IDfield){
    	super(context, tabla, IDfield);
	}
	
    
    protected abstract T createNewInstance ();
    // will be implemented in explicit Classes. 
    
	protected T get(){
		// A missing row gives a fresh instance that is not stored until save is called.
		T oItem = getById(valorIdUnico);
		if (oItem==null) {
			Log.e("SingleDAO","get: INSTANCIA CREADA [SOLO DEBE PASAR COMO MAXIMO EN LA PRIMERA EJECUCION]");
			oItem = createNewInstance();
		}
		return oItem;
	}

	
      
	protected boolean save(T oItem, String campoID){
      boolean insert;
      long num;
      // An update matching 0 rows means nothing is stored yet, so insert is tried. 1 row means
      // success. More than one match returns false.
      num =  update(oItem);
      if (num == 0) {
    	  Log.e("SingleDAO","save: NO SE HA ACTUALIZADO EL ELEMENTO, VAMOS A INTENTAR HACER INSERT!!!");
    	  // el update no ha actualizado todavia una instancia con el tema de que someterla 
    	  // comparara siempre como iguales en el 'where' porque es el mismo dato (numero TABLE)
			insert = super.insert(oItem);
		    if (!insert) {
		        Log.e("SingleDAO","save: DESASTRE!!! NI INSERT, NI UPDATE!!!"); //no se que hacer
			}
      } else if (num == 1) {
    	  // eureka!! se ha actualizado el resgistro con el update :)
    	  insert = true;
      } else {
    	  //too many records update!!!  probably WHERE has many matches :( 
    	  insert = false;
      }
	  return insert;
	  
    	  
      }	
  
    	   
	
}
