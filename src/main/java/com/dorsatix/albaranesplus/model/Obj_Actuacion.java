/*
 * Holds one kind of action with a type name, a price, an internal code and a deleted flag. It
 * converts itself to a CSV line, to an agent object, and to and from JSON for synchronization.
 * Every setter stamps a change on the object's SyncHelper, so both edits and JSON imports mark it
 * as modified. Static helpers write a list as a CSV file, list the type names and find a type's
 * position.
 */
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

public class Obj_Actuacion extends modelObjectID implements ItoCSV, AgentObject.RepresentedObject, ISyncObject {
	/**
	 * Kept as an int flag and written as a number in both CSV and JSON.
	 */
	private int borrado = 0;
	
	private String tipo = "";
	private float precio = 0;
	private String codInterno = "";
	
	private SyncHelper syncHelper = null;

	public Obj_Actuacion() {
		super();
		syncHelper = new SyncHelper();
	}

	public Obj_Actuacion(long newId, String tipo, float precio) {
		super(newId);
		// The helper must exist before the setters run, since each setter calls updateLastChange
		// on it. This constructor therefore records a change, while the no-argument one does not.
		syncHelper = new SyncHelper();
		setTipo(tipo);
		setPrecio(precio);
	}

	public int getBorrado() {
		return borrado;
	}
	public void setBorrado(int borrado) {
		this.borrado = borrado;
		getSyncHelper().updateLastChange();
	}
	
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
		getSyncHelper().updateLastChange();
	}
	public float getPrecio() {
		return precio;
	}
	public void setPrecio(float precio) {
		this.precio = precio;
		getSyncHelper().updateLastChange();
	}
	
	public String getCodInterno() {
		return codInterno;
	}
	public void setCodInterno(String codInterno) {
		this.codInterno = codInterno;
		getSyncHelper().updateLastChange();
	}
	
	// Interfaces ItoCSV
	@Override
	public String toCSV() {
		CSVGenerator csv = new CSVGenerator();
		csv.add(getId())
			.add(tipo, false)
			.add(precio)
			.add(borrado)
			.add(codInterno, false);
		return csv.toString();
	}
	
	static public boolean instanceIntent4SendCSV(Context context, ArrayList<ItoCSV> lista, String fichero) {
		StringBuilder output = new StringBuilder();
		// Each row ends with CRLF, the last one included, and the result of saving the file is
		// returned unchanged.
		for (int idx = 0; idx < lista.size(); idx++) {
			output.append(lista.get(idx).toCSV());
			output.append("\r\n");
		}
		return IntentAction.saveToFile(context, AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(context), fichero, output.toString());
	}
	
	public static String[] extraerTiposDeListado(ArrayList<Obj_Actuacion> listado) {
		// The array has one more slot than the list, so its last element stays null; two actions
		// give a length-3 array with index 2 null.
		String[] lista = new String[listado.size()+1];
		
		int indice = 0;
		for (Obj_Actuacion actuacion : listado) {
			lista[indice++] = actuacion.getTipo();
		}
		return lista;
	}

	public static int findPositionByTipo(ArrayList<Obj_Actuacion> listado, String tipo) {
		for (int idx = 0; idx < listado.size(); idx++) {
			// Returns the index of the first exact, case-sensitive match, or -1 when none matches.
			if (listado.get(idx).getTipo().equals(tipo)) {
				return idx;
			}
		}
		return -1;
	}

	// Implementación RepresentedObject
	@Override
	public AgentObject convertToAgent() {
		return new AgentObject(getId(), getTipo(), getTipo() + " " + getCodInterno());
	}
	
	@Override
	public SyncHelper getSyncHelper() {
		return syncHelper;
	}

	// Implementación ISyncObject
	@Override
	public JSONObject castToJSON() throws JSONException, UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		
		json.put("_id_device", getId());
		json.put("borrado", getBorrado());
		// Strings are URL-encoded as UTF-8 before going into the JSON, and getDataFromJSON decodes
		// them the same way; the internal code travels under the key referencia.
		json.put("tipo", URLEncoder.encode(getTipo(), "utf-8"));
		json.put("precio", getPrecio());
		json.put("referencia", URLEncoder.encode(getCodInterno(), "utf-8"));

		SyncHelper syncHelper = getSyncHelper();
		
		json.put("id", syncHelper.getIdServer());
		json.put("_hash_creation", syncHelper.getHashCreation());
		
		return json;
	}

	@Override
	public void getDataFromJSON(JSONObject json) throws JSONException, UnsupportedEncodingException {
		// Only the data fields are read back and the ids are left untouched, while each setter
		// still marks a change.
		setBorrado(json.getInt("borrado"));
		setTipo(URLDecoder.decode(json.getString("tipo"), "utf-8"));
		setPrecio((float)json.getDouble("precio"));
		setCodInterno(URLDecoder.decode(json.getString("referencia"), "utf-8"));
	}
	
}
