/*
 * Holds the app's configuration: currency, permission flags, the next albarán number, sync
 * credentials and status, and Google Drive settings, all with defaults set at declaration.
 * getDataFromJSON updates three groups of these fields, and each group is applied only when its
 * marker key is present in the incoming object. The static helpers map a currency symbol to its
 * position in a fixed table. They also convert dates between the eight-digit yyyyMMdd storage form
 * and the device locale's short date form, and both directions share the style returned by
 * obtainShortDateFormat. castToJSON writes none of these fields and getSyncHelper returns null.
 */
package com.dorsatix.albaranesplus.model;

import com.dorsatix.albaranesplus.sincronizador.SyncHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Obj_Configuracion extends modelObjectID {

    /**
     * A symbol's position in this array is the currency index returned by getIndiceMoneda, so
     * reordering or inserting entries changes the index of every later symbol. All 18 entries are
     * distinct, and matching is an exact, case-sensitive string comparison.
     */
    private static final String[] vMonedas = {"€", "$", "£", "Kr", "m$n", "A$", "$b", "$a", "BZ$", "Bs", "R$", "¥", "Col$", "EC$", "HK$", "Lt", "C$", "$U"};

    private boolean allowClienteEdit = true;
    private String codigoEmpresa = "";
    private String moneda = "€";
    /**
     * Kept as an int, not a boolean, because getDataFromJSON stores the raw "datoseconomicos"
     * integer unchanged.
     */
    private int verDatosEconomicos = 1;

    /**
     * Starts at 1. It changes only through setNextNumAlbaran or incrementNextNumAlbaran.
     */
    private long nextNumAlbaran = 1;

    private boolean verAñadirFoto = true;

    private String username = "";
    private String password = "";
    private String lastSync = "";
    private long deviceID = 0;

    private boolean lastSyncStatus = false;

    private boolean AñadirDatosFirmante = true;
    private String serieAlbaran = "";
    private boolean AñadirImpresora = true;

    private boolean allowClienteNew = true;
    private boolean allowActuacionNew = true;
    private boolean allowActuacionEdit = true;
    private boolean allowClienteView = true;
    private boolean allowActuacionView = true;
    private boolean verReferenciaProducto = false;
    private boolean verHora_Inicio_Fin_pdf=true;

    private boolean activarGoogleDrive = false;
    private String folderGoogleDrive = "";
    private String id_folderGoogleDrive="";
    private boolean GoogleDriveActivado= false;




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

    /**
     * Unknown symbols fall back to index 0, the same index as "€". For example, "£" gives 2 and
     * "XYZ" gives 0.
     */
    public int getIndiceMoneda() {
        return ObtenIdDeMoneda(getMoneda());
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

    /**
     * Adds one in memory only; nothing here stores the new value.
     */
    public void incrementNextNumAlbaran() {
        this.nextNumAlbaran++;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }


    public boolean getLastSyncStatus() {
        return lastSyncStatus;
    }

    public void setLastSyncStatus(boolean lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
    }

    public boolean getVerAñadirFoto() {
        return verAñadirFoto;
    }

    public void setVerAñadirFoto(boolean verAñadirFoto) {
        this.verAñadirFoto = verAñadirFoto;
    }

    public boolean getAñadirDatosFirmante() {
        return AñadirDatosFirmante;
    }

    public void setAñadirDatosFirmante(boolean añadirDatosFirmante) {
        AñadirDatosFirmante = añadirDatosFirmante;
    }

    public String getSerieAlbaran() {
        return serieAlbaran;
    }

    public void setSerieAlbaran(String serieAlbaran) {
        this.serieAlbaran = serieAlbaran;
    }

    public boolean getAñadirImpresora() {
        return AñadirImpresora;
    }

    public void setAñadirImpresora(boolean añadirImpresora) {
        AñadirImpresora = añadirImpresora;
    }

    public boolean getAllowClienteNew() {
        return allowClienteNew;
    }

    public void setAllowClienteNew(boolean allowClienteNew) {
        this.allowClienteNew = allowClienteNew;
    }

    public boolean getAllowClienteEdit() { return allowClienteEdit; }

    public void setAllowClienteEdit(boolean allowClienteEdit) { this.allowClienteEdit = allowClienteEdit; }

    public boolean getAllowActuacionNew() {
        return allowActuacionNew;
    }

    public void setAllowActuacionNew(boolean allowActuacionNew) {
        this.allowActuacionNew = allowActuacionNew;
    }

    public boolean getAllowActuacionEdit() { return allowActuacionEdit; }

    public void setAllowActuacionEdit(boolean allowActuacionEdit) { this.allowActuacionEdit = allowActuacionEdit; }

    public boolean getAllowClienteView() {
        return allowClienteView;
    }

    public void setAllowClienteView(boolean allowClienteView) {
        this.allowClienteView = allowClienteView;
    }

    public boolean getAllowActuacionView() {
        return allowActuacionView;
    }

    public void setAllowActuacionView(boolean allowActuacionView) {
        this.allowActuacionView = allowActuacionView;
    }

    public boolean getVerReferenciaProducto() { return verReferenciaProducto;  }

    public void setVerReferenciaProducto(boolean verReferenciaProducto) { this.verReferenciaProducto = verReferenciaProducto;  }

    public boolean getVerHoraInicioFinPdf() { return verHora_Inicio_Fin_pdf;  }

    public void setVerHoraInicioFinPdf(boolean verHora_Inicio_Fin_pdf) { this.verHora_Inicio_Fin_pdf = verHora_Inicio_Fin_pdf;  }

    public String getFolderGoogleDrive() {
        return folderGoogleDrive;
    }

    public void setIdFolderGoogleDrive(String id_folderGoogleDrive) {
        this.id_folderGoogleDrive = id_folderGoogleDrive;
    }

    public String getIdFolderGoogleDrive() {
        return id_folderGoogleDrive;
    }

    public void setFolderGoogleDrive(String folderGoogleDrive) {
        this.folderGoogleDrive = folderGoogleDrive;
    }

    public boolean getActivarGoogleDrive() {
        return activarGoogleDrive;
    }

    public void setActivarGoogleDrive(boolean activarGoogleDrive) {
        this.activarGoogleDrive = activarGoogleDrive;
    }

    public boolean getGoogleDriveActivado() {
        return GoogleDriveActivado;
    }

    public void setGoogleDriveActivado(boolean GoogleDriveActivado) {
        this.GoogleDriveActivado = GoogleDriveActivado;
    }




    // Sección de miembros estáticos
    public static String[] listarMonedas() {
        // Returns the class's own array rather than a copy, so changing an element changes the
        // symbol-to-index lookup for every caller.
        return vMonedas;
    }

    // Función que devuelve el id de la moneda dado el nombre de la misma
    private static int ObtenIdDeMoneda(String nombre) {
        // A result of 0 covers both a match on the first entry and no match at all. A null name
        // matches nothing, because equals(null) is false.
        int id = 0;
        // The loop does not stop at the first hit, so the last match would win. Because the
        // entries are unique, at most one can match.
        for (int i = 0; i < vMonedas.length; i++) {
            if (vMonedas[i].equals(nombre)) {
                id = i;
            }
        }
        return id;
    }

    // Función que devuelve el nombre de la moneda dado el id de la misma
    private static String ObtenNombreDeMoneda(int nid) {
        // Only the upper bound is checked: an index of 18 or more yields an empty string.
        if (vMonedas.length > nid) {
            return vMonedas[nid];
        } else {
            return "";
        }

    }

    private static DateFormat obtainDFForShortDate() {
        // Builds a new formatter on each call using the default locale. Because of this, no
        // DateFormat instance is shared between callers.
        return DateFormat.getDateInstance(obtainShortDateFormat());
    }

    private static SimpleDateFormat obtainBDDate() {
        // Storage form: four-digit year, two-digit month and two-digit day with no separators.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    }

    public static String DateToIU(Date d) {
        return obtainDFForShortDate().format(d);
    }

    // metodo que transforma la fecha de la base de datos (yyyyMMdd) en la fecha leida por el usuario
    public static String DateTransformDBToIU(String fecha) {
        // Parses the stored yyyyMMdd text and reformats it in the locale's short style.
        SimpleDateFormat sdBD = obtainBDDate();
        DateFormat dfIU = obtainDFForShortDate();
        Date f;
        String result = "";
        try {
            f = sdBD.parse(fecha);
            result = dfIU.format(f);
        } catch (ParseException e) {
            // A parse failure returns the empty string instead of throwing, so callers cannot tell
            // bad input from an empty result.
            return result;
        }

        return result;
    }

    // Metodo que transforma la fecha introducida por el usuario en formato ShortDate Local en formato yyyyMMdd sobre un String
    public static String DateTransformIUToDB(String fecha) throws ParseException {

        // The reverse of DateTransformDBToIU. Here a ParseException reaches the caller instead of
        // being turned into an empty string.
        return obtainBDDate().format(obtainDFForShortDate().parse(fecha));
    }

    /**
     * Both conversion directions use this style, so changing it changes both what users see and
     * what DateTransformIUToDB accepts.
     */
    public static int obtainShortDateFormat() {
        return  DateFormat.SHORT;
    }

    public SyncHelper getSyncHelper() {
        return null;
    }

    /**
     * Within each group only the marker key is checked. The other keys are read with getInt or
     * getString, which throw JSONException when a key is missing, and any setters that already ran
     * keep their new values. Fields with no key here, such as username or nextNumAlbaran, are
     * never touched. Integer flags become true only for exactly 1, so 0, 2 and -1 all give false.
     */
    public void getDataFromJSON(JSONObject JO) throws JSONException, UnsupportedEncodingException {
        if (JO.has("moneda")) {
            // URL-decoding as UTF-8 turns "+" into a space and %XX sequences into characters. A
            // malformed % sequence makes URLDecoder throw IllegalArgumentException.
            setMoneda(URLDecoder.decode(JO.getString("moneda"), "utf-8"));
            // "datoseconomicos" must be present whenever "moneda" is.
            setVerDatosEconomicos(JO.getInt("datoseconomicos"));
        }
        // The presence of "editaclienteapp" commits the object to all seven permission keys that
        // follow.
        if (JO.has("editaclienteapp")){
            setAllowClienteEdit((JO.getInt("editaclienteapp")==1)?true:false);
            setAllowActuacionEdit((JO.getInt("editaactuacionapp")==1)?true:false);
            setAllowClienteNew((JO.getInt("creaclienteapp")==1)?true:false);
            setAllowActuacionNew((JO.getInt("creaactuacionapp")==1)?true:false);
            setAllowClienteView( (JO.getInt("verdatosclienteapp")==1)?true:false);
            setAllowActuacionView( (JO.getInt("verdatosactuacionapp")==1)?true:false);
            setVerReferenciaProducto( (JO.getInt("ver_referencia_producto")==1)?true:false);
        }

        // The presence of "activar_google_drive" requires both folder keys to be present too.
        // GoogleDriveActivado is not set here.
        if (JO.has("activar_google_drive")){
            setActivarGoogleDrive((JO.getInt("activar_google_drive")==1)?true:false);
            setIdFolderGoogleDrive( URLDecoder.decode(JO.getString("id_folder_google_drive"), "utf-8"));
            setFolderGoogleDrive( URLDecoder.decode(JO.getString("folder_google_drive"), "utf-8"));
        }

    }

    /**
     * Returns a new empty object; none of the configuration is written out.
     */
    public JSONObject castToJSON() throws JSONException, UnsupportedEncodingException {
        return new JSONObject();
    }
}
