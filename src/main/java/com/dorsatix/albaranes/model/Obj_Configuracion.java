/*
 * Obj_Configuracion keeps settings: a company code, a currency symbol defaulting to "€", an
 * economic-data flag defaulting to 1 and the next albarán number starting at 1. Currency symbols
 * sit in one static table shared by all instances, and getIndiceMoneda maps the current symbol to
 * its position there.
 */
package com.dorsatix.albaranes.model;

public class Obj_Configuracion extends modelObjectID{
	private static final String[] vMonedas = new String[]{ "€", "$", "£","Kr", "m$n",
		"A$","$b","$a","BZ$","Bs","R$","¥","Col$","EC$","HK$","Lt","C$","$U" };
	
	private String codigoEmpresa = "";
	private String moneda = "€";
	private int verDatosEconomicos=1;
	private long nextNumAlbaran=1;
	
	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}
	
	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}
	
	public int getIndiceMoneda(){
		return ObtenIdDeMoneda(this.getMoneda());
	}

	public int getVerDatosEconomicos() {
		return verDatosEconomicos;
	}

	public void setVerDatosEconomicos(int verDatosEconomicos) {
		this.verDatosEconomicos = verDatosEconomicos;
	}

	public long getNextNumAlbaran() {
		return nextNumAlbaran;
	}

	public void setNextNumAlbaran(long nextNumAlbaran) {
		this.nextNumAlbaran = nextNumAlbaran;
	}
	
	public void incrementNextNumAlbaran() {
		this.nextNumAlbaran++;
	}

	public static String[] listarMonedas(){
		// The shared array itself is returned, so writing into it changes the table for every
		// instance.
		return vMonedas;
	}
	private static int ObtenIdDeMoneda(String moneda){
		int id=0;
		// The whole table is scanned without stopping, so the last match wins; an unknown symbol
		// yields 0, the "€" entry.
		for(int i=0; i<vMonedas.length; i++){
			if(vMonedas[i].equals(moneda)){
				id=i;
			}
		}

		return id;
	}

	private static String ObtenNombreDeMoneda(int id){	
		String moneda="";
		// An id at or past the table length gives ""; a negative id throws
		// ArrayIndexOutOfBoundsException.
		if(vMonedas.length>id)
			moneda = vMonedas[id];

		return moneda;
	}
	
}
