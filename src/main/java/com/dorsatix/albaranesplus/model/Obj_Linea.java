/*
 * Represents one line of an albarán, linking an albarán id and an actuación id with a quantity and
 * a price. createLineaArrayList builds lines from parallel arrays that share one albarán id.
 * getDataFromJSON and castToJSON use the same four keys, "fkidalbaran", "fkidactuacion",
 * "cantidad" and "precio".
 */
package com.dorsatix.albaranesplus.model;

import com.dorsatix.albaranesplus.sincronizador.ISyncObject;
import com.dorsatix.albaranesplus.sincronizador.SyncHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Obj_Linea extends modelObjectBasic implements ISyncObject {
    /**
     * -1 marks an id that has not been assigned, matching modelObjectID.defaultID.
     */
    private long idAlbaran = -1;
    private long idActuacion = -1;
    private float cantidad;
    private float precio;

    public Obj_Linea() {
        super();
    }


    public long getIdAlbaran() {
        return idAlbaran;
    }

    public void setIdAlbaran(long idAlbaran) {
        this.idAlbaran = idAlbaran;
    }

    public long getIdActuacion() {
        return idActuacion;
    }

    public void setIdActuacion(long idActuacion) {
        this.idActuacion = idActuacion;
    }

    public float getCantidad() {
        return cantidad;
    }

    public void setCantidad(float cantidad) {
        this.cantidad = cantidad;
    }

    public float getPrecio() {
        return precio;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }

    /**
     * The three arrays are paired by index, and ids.length sets the count. A shorter cantidades or
     * precios array throws ArrayIndexOutOfBoundsException, and extra elements are ignored. For
     * example, ids {7,9}, cantidades {1,2} and precios {3.5,4} give two lines, (7,1,3.5) and
     * (9,2,4).
     */
    public static ArrayList<Obj_Linea> createLineaArrayList(long idAlbaran, long[] ids, float[] cantidades, float[] precios) {
        ArrayList<Obj_Linea> result = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Obj_Linea linea = new Obj_Linea();
            linea.setIdAlbaran(idAlbaran);
            linea.setIdActuacion(ids[i]);
            linea.setCantidad(cantidades[i]);
            linea.setPrecio(precios[i]);
            result.add(linea);
        }
        return result;
    }


    @Override
    public SyncHelper getSyncHelper() {
        return null;
    }

    @Override
    public void getDataFromJSON(JSONObject JO) throws JSONException {
        // Ids are read with getInt and then widened to long.
        setIdAlbaran(JO.getInt("fkidalbaran"));
        setIdActuacion(JO.getInt("fkidactuacion"));
        // The JSON double is narrowed to float, so precision beyond float is lost.
        setCantidad((float) JO.getDouble("cantidad"));
        setPrecio((float) JO.getDouble("precio"));
    }

    @Override
    public JSONObject castToJSON() throws JSONException {
        JSONObject JO = new JSONObject();
        // Ids are written as long values, and the keys match those read by getDataFromJSON.
        JO.put("fkidalbaran", getIdAlbaran());
        JO.put("fkidactuacion", getIdActuacion());
        JO.put("cantidad", getCantidad());
        JO.put("precio", getPrecio());
        return JO;
    }
}
