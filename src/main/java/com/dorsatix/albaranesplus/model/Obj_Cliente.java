package com.dorsatix.albaranesplus.model;

import android.content.Context;

import com.dorsatix.albaranesplus.AlbaranesSQLiteHelper;
import com.dorsatix.albaranesplus.sincronizador.ISyncObject;
import com.dorsatix.albaranesplus.sincronizador.SyncHelper;
import com.dorsatix.util.AgentObject;
import com.dorsatix.util.CSVGenerator;
import com.dorsatix.util.IntentAction;
import com.dorsatix.util.ItoCSV;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objeto que es almacenado en la base de datos y contiene todos los campos
 * de un cliente, entre ellos cif, nombre, email, direccion ...
 * Tambien implementamos la interfaz AgentObject para poder ser utilizado dentro de las
 * opciones de "Seeker list item"
 *
 */
public class Obj_Cliente extends modelObjectID implements ItoCSV, AgentObject.RepresentedObject, ISyncObject {


	/**
	 * Fields start as null. castToJSON URL-encodes five of them, and URLEncoder.encode throws on
	 * null, so cif, nombre, email, direccion and telefono must be set before syncing.
	 */
	private String cif = null;
	private String nombre = null;
	private String email = null;
	private String direccion = null;
	private String telefono = null;
	private String trabajador = null;
	
	/*********
	 * Methods
	 *********/
	public Obj_Cliente () {
		// The syncHelper field initializer (null) runs before the constructor body, so this
		// assignment is the value that stays. Every setter depends on it.
		this.syncHelper = new SyncHelper();
	}
	
	public Obj_Cliente (Integer id) {
		super(id);
		this.syncHelper = new SyncHelper();
	}
	
	//Gets and sets
	public String getCif() {
		return cif;
	}
	
	public void setCif(String cif) {
		this.cif = cif;
		getSyncHelper().updateLastChange();
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
		getSyncHelper().updateLastChange();
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
		getSyncHelper().updateLastChange();
	}
	
	public String getDireccion() {
		return direccion;
	}
	
	public void setDireccion(String direccion) {
		this.direccion = direccion;
		getSyncHelper().updateLastChange();
	}
	
	public String getTelefono() {
		return telefono;
	}
	
	public void setTelefono(String telefono) {
		this.telefono = telefono;
		getSyncHelper().updateLastChange();
	}
	
	public String getTrabajador() {
		return trabajador;
	}
	
	public void setTrabajador(String trabajador) {
		this.trabajador = trabajador;
		getSyncHelper().updateLastChange();
	}
	
    
    /**
     * Se recorre el vector de clientes y se coge el campo nombre, ya que lo requiere el adaptador para mostrar el listado
     * @param vClientes Listado de clientes
     * @return Los nombres de los clientes en el mismo orden
     */
    public static String [] extraerNombresDeListado(ArrayList<Obj_Cliente>  vClientes) {
    	// The index order matches extraerIDDeListado, so names[i] and ids[i] refer to the same
    	// client.
    	String [] nombres= new String[vClientes.size()];
    	for (int i=0; i<vClientes.size();i++) {
    		nombres[i] = vClientes.get(i).getNombre();
    	}
    	return nombres;
    }
    
    public static long [] extraerIDDeListado(ArrayList<Obj_Cliente>  vClientes) {
    	long [] idClientes= new long[vClientes.size()];
    	for (int i=0; i<vClientes.size();i++) {
    		idClientes[i] = vClientes.get(i).getId();
    	}
    	return idClientes;
    }


	@Override
	public String toCSV() {
		CSVGenerator csv = new CSVGenerator();
		// Column order is id, nombre, cif, direccion, telefono, email.
		csv.add(getId()).add(nombre, false).add(cif, false).add(direccion, false).add(telefono, false)
				.add(email, false);

		return csv.toString();
	}

	/**
	 * Guardamos en un fichero los datos en formato CSV, una linea por elemento
	 * @param ctx Contexto de la aplicación
	 * @param data Elementos a exportar
	 * @param name_file Nombre del fichero
	 * @return El resultado de guardar el fichero
	 */
	public static boolean instanceIntent4SendCSV(Context ctx, ArrayList<ItoCSV> data, String name_file) {
		// Each record ends with CRLF, including the last one. This only writes the file and
		// returns the result of saveToFile.
		StringBuilder builder = new StringBuilder();
		for (int i=0; i < data.size() ; i++ ) {
			builder.append(data.get(i).toCSV());
			builder.append("\r\n");
		}
    	
    	//guardamos el contenido en el fichero
      	return IntentAction.saveToFile(ctx, AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(ctx)
				, name_file, builder.toString());
	}
	
	
	/************
	 * AgentObject
	 ***************/
	
	@Override
	public AgentObject convertToAgent() {
		// The label is name plus CIF, for example "Norte" and "B1" give "Norte B1". A null CIF is
		// concatenated as the text "null".
		return new AgentObject(this.getId(), this.getNombre() , this.getNombre()+" "+this.getCif() );
	}

	/****************
	 * SyncHelper
	 *******************/
	
	/**
	 * Clase helper para que sea mas facil representar un objeto para enviarlo por red  
	 */
	private SyncHelper syncHelper = null; 

	@Override
	public SyncHelper getSyncHelper() {
		return this.syncHelper ;
	}

	@Override
	public void getDataFromJSON(JSONObject json) throws JSONException, UnsupportedEncodingException {
		// Only these five fields are read, and each one is URL-decoded to match castToJSON. The id
		// and trabajador are left unchanged.
		setNombre(URLDecoder.decode(json.getString("nombre"),"utf-8"));
		setDireccion(URLDecoder.decode(json.getString("direccion"),"utf-8"));
		setTelefono(URLDecoder.decode(json.getString("telefono"),"utf-8"));
		setEmail(URLDecoder.decode(json.getString("email"),"utf-8"));
		setCif(URLDecoder.decode(json.getString("cif"),"utf-8"));

	}

	@Override
	public JSONObject castToJSON() throws JSONException, UnsupportedEncodingException {
		JSONObject mainObject = new JSONObject();

		//identificador en el dispositivo
		mainObject.put("_id_device", getId());
		mainObject.put("telefono", URLEncoder.encode(getTelefono(), "utf-8"));
		mainObject.put("direccion",URLEncoder.encode( getDireccion(), "utf-8"));
		mainObject.put("email", URLEncoder.encode( getEmail(), "utf-8"));
		mainObject.put("nombre", URLEncoder.encode( getNombre(), "utf-8"));
		mainObject.put("cif",URLEncoder.encode(  getCif(), "utf-8"));
		
		
		SyncHelper syncHelper = getSyncHelper();
		mainObject.put("id", syncHelper.getIdServer());
		mainObject.put("_hash_creation", syncHelper.getHashCreation());

		return mainObject;
	}

}
