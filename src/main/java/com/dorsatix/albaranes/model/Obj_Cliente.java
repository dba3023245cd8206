/*
 * Obj_Cliente holds a client's cif, name, email, address, phone and worker, all null until set.
 * Static helpers turn a client list into a name array and an id array, where index i of both
 * refers to the same client, and join the CSV rows of any ItoCSV list into a file through
 * IntentAction.saveToFile.
 */
package com.dorsatix.albaranes.model;

import android.content.Context;

import com.dorsatix.albaranes.controls.IntentAction;
import com.dorsatix.util.CSVGenerator;
import com.dorsatix.util.ItoCSV;

import java.util.ArrayList;

public class Obj_Cliente extends modelObjectID implements ItoCSV{
	
	private String cif=null;
	private String nombre=null;
	private String email=null;
	private String direccion=null;
	private String telefono=null;
	private String trabajador=null;
	   	    	  
       
    // constructores
        
    public Obj_Cliente(){
    	
    }
    
    /**
     * A null id throws NullPointerException at intValue().
     */
    public Obj_Cliente(Integer id){
    	super(id.intValue());
    	
    }
    
    public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getTrabajador() {
		return trabajador;
	}

	public void setTrabajador(String trabajador) {
		this.trabajador = trabajador;
	}
        
    public static String[] extraerNombresDeListado(ArrayList<Obj_Cliente> vCli){   		   		
   		// The array is exactly list-sized; entries are null for clients whose nombre was never
   		// set.
   		String[] vData = new String[vCli.size()];
    	
    	for(int iAct=0;iAct<vCli.size();iAct++){
    		vData[iAct] = vCli.get(iAct).getNombre();
    	}
    	
    	return vData;
	} 
    
    public static long[] extraerIDDeListado(ArrayList<Obj_Cliente> vCli){   		   		
   		long[] vData = new long[vCli.size()];
    	
    	for(int iAct=0;iAct<vCli.size();iAct++){
    		vData[iAct] = vCli.get(iAct).getId();
    	}
    	
    	return vData;
	} 

	@Override
	public String toCSV() {

		CSVGenerator gen = new CSVGenerator();
		// Column order is id, nombre, cif, direccion, telefono, email; trabajador is not written,
		// and fields never set are passed as null.
		gen.add(this.getId()).add(this.nombre, false).add(this.cif, false).add(this.direccion, false).add(this.telefono, false).add(this.email, false);
		
		return gen.toString();
	}

	public static boolean instanceIntent4SendCSV(Context ctx, ArrayList<ItoCSV> vCli, String filename) {

		StringBuilder sb = new StringBuilder();

		// Rows end in "\r\n"; an empty list writes an empty string and the result is saveToFile's
		// boolean.
		for(int iAct=0;iAct<vCli.size();iAct++) {
			sb.append(vCli.get(iAct).toCSV());
			sb.append("\r\n");
		}

		boolean ok = IntentAction.saveToFile(ctx,filename, sb.toString());

		return ok;
	}

}
