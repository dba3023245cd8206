/*
 * Holds company details: name, address, phone, email, tax id, clauses, currency text and a hash.
 * getDataFromJSON fills these from URL-encoded JSON strings, while castToJSON writes only the
 * hash. The constructor starts most strings as empty, but logotipo and publicidad start as null.
 * trabajador, logotipo and publicidad are never filled from JSON here.
 */
package com.dorsatix.albaranesplus.model;

import com.dorsatix.albaranesplus.sincronizador.ISyncObject;
import com.dorsatix.albaranesplus.sincronizador.SyncHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Obj_Empresa extends modelObjectID implements ISyncObject {

    private String telefono;
    private String direccion;
    private String email;
    private String nombre;
    private String cif;
    private String trabajador;
    private String logotipo;
    private String publicidad;
    private String clausulas;
    private String tipoMoneda;
    /**
     * Integer rather than int, so setHash can store null. The constructor starts it at 0.
     */
    private Integer hash;

    public Obj_Empresa() {
        telefono = "";
        direccion = "";
        email = "";
        nombre = "";
        cif = "";
        trabajador = "";
        // The only fields that start as null, so callers must check them before use, unlike the
        // other strings.
        logotipo = null;
        publicidad = null;
        clausulas = "";
        tipoMoneda = "";
        hash = 0;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }


    public String getTrabajador() {
        return trabajador;
    }

    public void setTrabajador(String trabajador) {
        this.trabajador = trabajador;
    }

    public String getLogotipo() {
        return logotipo;
    }

    public void setLogotipo(String logotipo) {
        this.logotipo = logotipo;
    }

    public String getPublicidad() {
        return publicidad;
    }

    public void setPublicidad(String publicidad) {
        this.publicidad = publicidad;
    }

    public String getClausulas() {
        return clausulas;
    }

    public void setClausulas(String clausulas) {
        this.clausulas = clausulas;
    }

    public String getTipoMoneda() {
        return tipoMoneda;
    }

    public void setTipoMoneda(String tipoMoneda) {
        this.tipoMoneda = tipoMoneda;
    }

    public Integer getHash() {
        return hash;
    }

    public void setHash(Integer hash) {
        this.hash = hash;
    }



    @Override
    public void getDataFromJSON(JSONObject JO) throws JSONException, UnsupportedEncodingException{
        setNombre(URLDecoder.decode(JO.getString("nombre"), "utf-8"));
        setDireccion(URLDecoder.decode(JO.getString("direccion"), "utf-8"));
        setTelefono(URLDecoder.decode(JO.getString("telefono"), "utf-8"));
        setEmail(URLDecoder.decode(JO.getString("email"), "utf-8"));
        setCif(URLDecoder.decode(JO.getString("nif"), "utf-8"));
        setClausulas(URLDecoder.decode(JO.getString("clausulas"), "utf-8"));
        setTipoMoneda(URLDecoder.decode(JO.getString("moneda"), "utf-8"));
        setHash(JO.getInt("hash"));

    }

    @Override
    public JSONObject castToJSON() throws JSONException, UnsupportedEncodingException {

        JSONObject JO = new JSONObject();

    
        // Written under "_hash", not the "hash" key that getDataFromJSON reads.
        JO.put("_hash", getHash());

        return JO;
    }

    @Override
    public SyncHelper getSyncHelper() {
        // Always returns null.
        return null;
    }
}
