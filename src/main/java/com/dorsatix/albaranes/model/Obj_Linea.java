/*
 * Obj_Linea is one line of an albarán: the albarán id and actuacion id, both -1 until set, plus a
 * quantity and a price. createLineaArrayList builds these lines from parallel arrays.
 */
package com.dorsatix.albaranes.model;

import java.util.ArrayList;

public class Obj_Linea extends modelObjectBasic{
	private long idAlbaran=-1;
	private long idActuacion=-1;
	private float cantidad;
	private float precio;
	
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
	
	public static ArrayList<Obj_Linea> createLineaArrayList(long idAlb,long[] vActuacion,float[] vCantidad,float[] vPrecio){
		
		//crear el array de lineas
		ArrayList<Obj_Linea> vLinea = new ArrayList<Obj_Linea>();
		
		//añadir las lineas
		for(int iLinea=0;iLinea<vActuacion.length;iLinea++){
			Obj_Linea oLinea = new Obj_Linea();
			oLinea.setIdAlbaran(idAlb);
			oLinea.setIdActuacion(vActuacion[iLinea]);
			oLinea.setCantidad(vCantidad[iLinea]);
			oLinea.setPrecio(vPrecio[iLinea]);
			vLinea.add(oLinea);
		}
		
		return vLinea;
	}
	
}
