/*
 * Runs one of four exchanges with a sync server as an Android AsyncTask: full data sync, device
 * binding, credential test or push-token update. The caller picks the mode with sincronizar,
 * bindear, testConexion or sincronizarToken before execute. onPreExecute loads stored credentials
 * and, for a sync, builds per-type outgoing data into an ordered list and a map of ISincOp
 * handlers. doInBackground POSTs the JSON from generateRequest and parses the JSON reply.
 * onPostExecute hands the reply to the mode's handler on the UI thread, writes a report to
 * sync.txt and, for sync and token modes, calls the listener; mode, credentials, handlers and
 * error fields are instance state shared by these phases.
 */
package com.dorsatix.albaranesplus.sincronizador;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dorsatix.albaranesplus.AlbaranesSQLiteHelper;
import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.BasicDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.R;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.util.IntentAction;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sincronizador extends AsyncTask<Void, Boolean, JSONObject> {

	public static final int SERVER_INSERT_OK = 1;
	public static final int SERVER_INSERT_PREVIAMENTE_INSERTADO = 2;

	private static final String URL_VERSION = "v8";
	/**
	 * doInBackground strips this many leading characters from an endpoint constant, so every URL_
	 * endpoint below must start with URL_BASE.
	 */
	private static final String URL_BASE = "https://www.servidor-sync.example/Albaranes/sync/"+URL_VERSION+"/";

	// General
	private static final String TIPO_CLIENTE = "cliente";
	/**
	 * Each TIPO_ value names one sync section: generateSyncData registers its handler under it,
	 * generateRequest writes that handler's data under the same key, and postExecSync reads the
	 * matching object from the reply's INFO object.
	 */
	private static final String TIPO_EMPRESA = "empresa";
	private static final String TIPO_ACTUACION = "actuacion";
	// Albaranes
	private static final String TIPO_ALBARAN = "albaran";
	private static final String TIPO_LINEA_ALBARAN = "linea_albaran";
	private static final String TIPO_DESASIGNAR = "desasignar";

	/**
	 * Only the part after URL_BASE is used at request time; the base comes from the
	 * "sync_url_base" preference, falling back to URL_BASE.
	 */
	private static final String URL_SYNC = (URL_BASE+"sync.php");
	private static final String URL_BIND = (URL_BASE+"bindDispositivo.php");
	private static final String URL_TEST = (URL_BASE+"testDispositivo.php");
	private static final String URL_TOKEN = (URL_BASE+"tokenDispositivo.php");
	
	protected JSONArray jsonInsert;
	protected JSONArray jsonUpdate;

	private String codigoEmpresa;
	private String username;
	private String password;
	private long deviceID;
	private String lastSync;
	private String tokenDevice;
	
	private Context myCtx;
	private OnSyncDoneListener mListenerSyncDone;

	/**
	 * The mode selects the endpoint, the request fields, the reply handler, the report format and
	 * whether the listener is notified.
	 */
	private enum SyncMode {
		MODE_SYNC,
		MODE_BIND,
		MODE_TEST,
		MODE_TOKEN
	}

	/**
	 * Defaults to MODE_SYNC in the constructor; whichever setup method runs last decides it, and
	 * onPreExecute reads it, so it must be set before execute().
	 */
	private SyncMode mode;
	private String lastRequest;
	private String lastResponse;
	private String lastError;
	/**
	 * Set by setError; doInBackground checks it so a sync whose local data failed to build never
	 * reaches the network.
	 */
	private boolean _hasError;
	private boolean bindStatus;
	private boolean testStatus;
	private boolean tokenStatus;
	
	/**
	 * vMap fixes the order of the sync sections (cliente, empresa, actuacion, albaran, desasignar)
	 * and hMap finds each handler by that key; both are built only in MODE_SYNC, and
	 * generateRequest and postExecSync walk vMap so sections go out and are applied in that order.
	 */
	private ArrayList<String> vMap;
	private HashMap<String, ISincOp> hMap;
	public Sincronizador(){
		mode = SyncMode.MODE_SYNC;
		lastRequest = "<none>";
		lastResponse = "<none>";
		lastError = "<none>";
		_hasError = false;
		bindStatus = false;
		testStatus = false;
		tokenStatus = false;
		mListenerSyncDone = null;
	}

	public boolean hasError(){ return _hasError; }
	public String getError(){ return lastError; }

	/**
	 * Overwrites any earlier message, so only the most recent error is kept.
	 */
	private void setError(String error){
		lastError = error;
		_hasError = true;
	}

	private void clearError(){
		lastError = "<none>";
		_hasError = false;
	}

	public boolean getBindStatus(){ return bindStatus; }

	public boolean getTestStatus(){ return testStatus; }
	public boolean getTokenStatus(){ return tokenStatus; }

	public interface OnSyncDoneListener {
		void onSyncDone(Sincronizador sync);
	}

	public void setOnSyncDoneListener(OnSyncDoneListener oListener){
		mListenerSyncDone = oListener;
	}

	/**
	 * The setup methods only store the context and arguments; no work starts until execute() is
	 * called.
	 */
	public void sincronizar(Context parent){
		myCtx = parent;
		mode = SyncMode.MODE_SYNC;
	}
	/**
	 * These credentials are used for the bind request but are written to the stored configuration
	 * only when postExecBind sees ESTADO 1.
	 */
	public void bindear(Context parent, String codigoEmpresa, String username, String password, long deviceID){
		myCtx = parent;
		mode = SyncMode.MODE_BIND;
		//editor de configuración
		this.codigoEmpresa = codigoEmpresa;
		this.username = username;
		this.password = password;
		this.deviceID = deviceID;
	}
	public void testConexion(Context parent){
		myCtx = parent;
		mode = SyncMode.MODE_TEST;
	}
	
	public void sincronizarToken(Context parent, String tokenDevice){
		myCtx = parent;
		mode = SyncMode.MODE_TOKEN;
		this.tokenDevice = tokenDevice;
	}

	/**
	 * Builds a plain-text report of the finished run; MODE_TEST returns true without writing
	 * anything, and the other modes pass the text to IntentAction.saveToFile and return its
	 * result. The sync report includes the request with the password already masked.
	 */
	private boolean saveToFile(){
		StringBuilder strBld = new StringBuilder();
		if(hasError())
			strBld.append("Status: ERROR\n");
		else
			strBld.append("Status: OK\n");

		switch(mode){
			case MODE_BIND:
				strBld.append("Mode: BIND\n");
				strBld.append("Result: ").append(getBindStatus()?"Ok":"Error").append("\n");
				if(hasError()){
					strBld.append("LastError:\n").append(getError()).append("\n\n");
				}
				break;

			case MODE_SYNC:
				strBld.append("Mode: SYNC\n");
				strBld.append("LastRequest:\n").append(lastRequest).append("\n\n");
				strBld.append("LastResponse:\n").append(lastResponse).append("\n\n");
				if(hasError()){
					strBld.append("LastError:\n").append(getError()).append("\n\n");
				}
				break;

			case MODE_TEST:
				return true;

			case MODE_TOKEN:
				strBld.append("Mode: TOKEN\n");
				strBld.append("Result: ").append(getTokenStatus()?"Ok":"Error").append("\n");
				if(hasError()){
					strBld.append("LastError:\n").append(getError()).append("\n\n");
				}
				break;

			default:
				strBld.append("Mode: UNKNOWN\n");
				break;
		}
		return IntentAction.saveToFile(
				myCtx,
				AlbaranesSQLiteHelper.getFullWorkingFolder(myCtx),
				"sync.txt",
				strBld.toString());

	}

	/**
	 * Copies the stored credentials into the fields generateRequest reads; lastSync may be null,
	 * which generateRequest replaces with a default.
	 */
	private void leerCredenciales(){
		Obj_Configuracion config = ConfiguracionDAO.getConfiguracion(myCtx);

		this.codigoEmpresa = config.getCodigoEmpresa();
		this.username = config.getUsername();
		this.password = config.getPassword();
		this.lastSync = config.getLastSync();
		this.deviceID = config.getDeviceID();
	}

	/**
	 * Re-reads the configuration so only the last-sync field changes before it is saved back.
	 */
	private void saveLastSync(String lastSync){
		Obj_Configuracion config = ConfiguracionDAO.getConfiguracion(myCtx);

		config.setLastSync(lastSync);

		ConfiguracionDAO.saveConfiguracion(myCtx, config);
	}
	
	/**
	 * True only if company code, username and password are all non-null and non-empty; device ID
	 * and last sync are not checked. For example an empty username returns false even with a
	 * password set.
	 */
	public boolean hasSyncConfig(Context parent) {
		Obj_Configuracion config = ConfiguracionDAO.getConfiguracion(parent);

		if(config.getCodigoEmpresa() == null || config.getCodigoEmpresa().isEmpty())
			return false;
		if(config.getUsername() == null || config.getUsername().isEmpty())
			return false;

		return config.getPassword() != null && !config.getPassword().isEmpty();
	}

	/**
	 * Every mode sends VERSION, EMPRESA, USERNAME, PASSWORD and DEVICE; SYNC adds LASTSYNC and one
	 * entry per handler, TOKEN adds TOKEN. In BIND the values come from bindear's arguments,
	 * otherwise from leerCredenciales.
	 */
	private JSONObject generateRequest() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("VERSION", "2017-06-21 17:20");

		switch(mode){

			case MODE_BIND:
				json.put("EMPRESA",codigoEmpresa);
				json.put("USERNAME",username);
				json.put("PASSWORD",password);
				json.put("DEVICE", deviceID);
				break;

			case MODE_SYNC:
				json.put("EMPRESA",codigoEmpresa);
				json.put("USERNAME",username);
				json.put("PASSWORD",password);
				// A device with no stored last sync, as right after a bind clears it, sends a
				// fixed early timestamp instead of leaving the key out.
				if(lastSync != null)
					json.put("LASTSYNC", lastSync);
				else
					json.put("LASTSYNC", "2001-01-01 00:00:00");
				json.put("DEVICE", deviceID);
				
				// Depends on generateSyncData having filled vMap and hMap in onPreExecute; each
				// handler's getJsonToSend becomes the value under its type key.
				for(String idOp : vMap){
					ISincOp sincOp = hMap.get(idOp);
					json.put(idOp, sincOp.getJsonToSend());
				}

				break;
				
			case MODE_TOKEN:
				json.put("EMPRESA",codigoEmpresa);
				json.put("USERNAME",username);
				json.put("PASSWORD",password);
				json.put("DEVICE", deviceID);
				json.put("TOKEN", tokenDevice);
				break;
				
			case MODE_TEST:
				json.put("EMPRESA",codigoEmpresa);
				json.put("USERNAME",username);
				json.put("PASSWORD",password);
				json.put("DEVICE", deviceID);
				break;
		}
		return json;
	}

	// Metodos de la tarea asincrona
	protected void onPreExecute(){
		// Runs on the UI thread before doInBackground. BIND skips reading the configuration
		// because its credentials came from bindear.
		if(mode == SyncMode.MODE_SYNC || mode == SyncMode.MODE_TEST || mode == SyncMode.MODE_TOKEN)
			leerCredenciales();

		if(mode == SyncMode.MODE_SYNC){
			generateSyncData();
		}
	}

	/**
	 * For each type it builds a handler, generates its data and registers it in vMap and hMap
	 * before checking for errors, stopping at the first failure. Example: if the actuacion handler
	 * reports "X", lastError becomes "X<actuacion>", the albaran and desasignar handlers are never
	 * built, and doInBackground then returns null.
	 */
	private boolean generateSyncData(){
		vMap = new ArrayList<>();
		hMap = new HashMap<>();

		boolean ret;

		// Clients are all listed, while actuaciones below come from listAllActiveActuacion only.
		ClienteDAO clienteDAO = new ClienteDAO(myCtx);
		ArrayList<Obj_Cliente> vClientes = clienteDAO.listAllCliente();
		SincOp<Obj_Cliente> sincOpCliente = new SincOp<>(TIPO_CLIENTE);

		ret = sincOpCliente.generateSyncData(clienteDAO, vClientes);

		vMap.add(sincOpCliente.getTipo());
		hMap.put(sincOpCliente.getTipo(), sincOpCliente);
		if(sincOpCliente.hasError()){
			setError(sincOpCliente.getError() + "<" +sincOpCliente.getTipo()+ ">");
			return false;
		}
		else if(!ret) {
			setError("Error desconocido en generateSyncData<" + sincOpCliente.getTipo() + ">");
			return false;
		}

		// The empresa, albaran and desasignar handlers gather their own data from the context
		// rather than from a DAO list passed in here.
		SincEmpresa miEmpresa = new SincEmpresa(TIPO_EMPRESA, myCtx);
		ret = miEmpresa.generateSyncData();

		vMap.add(miEmpresa.getTipo());
		hMap.put(miEmpresa.getTipo(), miEmpresa);
		if(miEmpresa.hasError()){
			setError(miEmpresa.getError() + "<" +miEmpresa.getTipo()+ ">");
			return false;
		}
		else if(!ret) {
			setError("Error desconocido en generateSyncData<" + miEmpresa.getTipo() + ">");
			return false;
		}

		ActuacionDAO actuacionDAO = new ActuacionDAO(myCtx);
		ArrayList<Obj_Actuacion> vObjActuacion = actuacionDAO.listAllActiveActuacion();
		SincOp<Obj_Actuacion> sincOpActuacion = new SincOp<>(TIPO_ACTUACION);

		ret = sincOpActuacion.generateSyncData(actuacionDAO, vObjActuacion);

		vMap.add(sincOpActuacion.getTipo());
		hMap.put(sincOpActuacion.getTipo(), sincOpActuacion);
		if(sincOpActuacion.hasError()){
			setError(sincOpActuacion.getError() + "<" +sincOpActuacion.getTipo()+ ">");
			return false;
		}
		else if(!ret) {
			setError("Error desconocido en generateSyncData<" + sincOpActuacion.getTipo() + ">");
			return false;
		}

		SincOpAlbaran sincOpAlbaran = new SincOpAlbaran(TIPO_ALBARAN);
		ret = sincOpAlbaran.generateSyncData(myCtx);

		vMap.add(sincOpAlbaran.getTipo());
		hMap.put(sincOpAlbaran.getTipo(), sincOpAlbaran);
		if(sincOpAlbaran.hasError()){
			setError(sincOpAlbaran.getError() + "<" +sincOpAlbaran.getTipo()+ ">");
			return false;
		}
		else if(!ret) {
			setError("Error desconocido en generateSyncData<" + sincOpAlbaran.getTipo() + ">");
			return false;
		}

		SincOpDesasignar sincOpDesasignar = new SincOpDesasignar(TIPO_DESASIGNAR);
		ret = sincOpDesasignar.generateSyncData(myCtx);

		vMap.add(sincOpDesasignar.getTipo());
		hMap.put(sincOpDesasignar.getTipo(), sincOpDesasignar);
		if(sincOpDesasignar.hasError()){
			setError(sincOpDesasignar.getError() + "<" +sincOpDesasignar.getTipo()+ ">");
			return false;
		}
		else if(!ret) {
			setError("Error desconocido en generateSyncData<" + sincOpDesasignar.getTipo() + ">");
			return false;
		}

		return true;
	}

	/**
	 * Runs on a worker thread; any failure returns null, which onPostExecute must handle.
	 */
	protected JSONObject doInBackground(Void... params) {

		BufferedInputStream is = null;
		JSONObject json = null;
		StringBuffer sb = new StringBuffer("");
		HttpURLConnection connection = null;
		// A sync whose local data could not be built (generateSyncData) is not sent.
		if (hasError()) return null;
		try {
			String urlUsed = "";
			switch(mode){
				case MODE_BIND:
					urlUsed = URL_BIND;
					break;
				case MODE_SYNC:
					urlUsed = URL_SYNC;
					break;
				case MODE_TOKEN:
					urlUsed = URL_TOKEN;
					break;
				case MODE_TEST:
					urlUsed = URL_TEST;
					break;
			}
			// Example: with the default preference, URL_SYNC minus URL_BASE leaves "sync.php",
			// which is appended to the base. The suffix has no leading slash, so a custom base
			// must end with one.
			URL url = new URL( PreferenceManager.getDefaultSharedPreferences(myCtx).getString("sync_url_base", URL_BASE) + urlUsed.substring(URL_BASE.length()) );
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/json");
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
			connection.setRequestProperty("Accept","*/*");
			connection.connect();

			// The body is built after connect() and written through the output stream below.
			JSONObject jsonObj = generateRequest();
			// Copia para el log sin la contraseña
			JSONObject logObj = new JSONObject(jsonObj.toString());
			// Masking happens on the re-parsed copy, so jsonObj still carries the real password
			// when it is sent.
			if(logObj.has("PASSWORD"))
				logObj.put("PASSWORD", "***");
			lastRequest = logObj.toString(2); //pretty format
			Log.w("Sync-SEND", lastRequest);
			DataOutputStream os = new DataOutputStream(connection.getOutputStream());
			os.write(jsonObj.toString().getBytes("UTF-8"));
			os.flush();
			os.close();
			
			//Get Response
			is = new BufferedInputStream(connection.getInputStream());
			// readLine drops line breaks, so the reply is joined into one string; that does not
			// affect JSON parsing.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}

			lastResponse = sb.toString();
			Log.w("Sync-RCV", lastResponse);

			// A reply that is not a JSON object throws JSONException, and an HTTP error status
			// makes getInputStream throw; both land in the catch below with the same generic
			// message and a null result.
			json = new JSONObject(lastResponse);

			lastResponse = json.toString(2); //pretty format

			Log.w("Sync-RCV[2]", json.toString(2)); //pretty format
			
		} catch (Exception e) {
			setError("Error al realizar la petici\u00f3n HTTP");
			e.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Runs on the UI thread with the value from doInBackground, which is null after any failure.
	 * The mode's handler runs first, then logging inside a catch-all, then saveToFile; only SYNC
	 * and TOKEN notify the listener, while BIND and TEST report through toasts and getBindStatus
	 * or getTestStatus.
	 */
	protected void onPostExecute(JSONObject aObj){
		switch(mode){
			case MODE_BIND:
				postExecBind(aObj);
				break;
			case MODE_SYNC:
				postExecSync(aObj);
				break;
			case MODE_TOKEN:
				postExecToken(aObj);
				break;
			case MODE_TEST:
				postExecTest(aObj);
				break;
		}
		try{
			Log.w("Sync-RCV[3]", aObj.toString(2));
			lastResponse = aObj.toString(2);
		} catch (Exception e){}

		//Guardar el resultado de la sincronizacion
		saveToFile();

		//Notificar:
		if(mode == SyncMode.MODE_SYNC || mode == SyncMode.MODE_TOKEN) {
			if (mListenerSyncDone != null)
				mListenerSyncDone.onSyncDone(this);
		}
	}
	
	/**
	 * A null reply throws NullPointerException at getInt and is caught as an error. On ESTADO 1 it
	 * stores the new credentials, sets last sync to null and calls clearAllData, so the next sync
	 * sends the default LASTSYNC.
	 */
	private void postExecBind(JSONObject aObj){
		boolean result = false;

		Toast.makeText(myCtx, "Conectando...", Toast.LENGTH_SHORT).show();

		try {
			int status = aObj.getInt("ESTADO");

			if(status != 1) {
				String errorMsg="Error conectando con base de datos: "+aObj.getString("MENSAJE");
				Toast.makeText(myCtx, errorMsg, Toast.LENGTH_LONG).show();
				setError("Error bindeando: "+aObj.getString("MENSAJE"));
			}else{
				Toast.makeText(myCtx, "Conexi\u00f3n correcto", Toast.LENGTH_LONG).show();

				Obj_Configuracion config = ConfiguracionDAO.getConfiguracion(myCtx);

				config.setCodigoEmpresa(codigoEmpresa);
				config.setUsername(username);
				config.setPassword(password);
				config.setDeviceID(deviceID);
				config.setLastSync(null);

				//guardar config
				ConfiguracionDAO.saveConfiguracion(myCtx, config);

				AlbaranesSQLiteHelper.clearAllData(myCtx);

				Toast.makeText(myCtx, R.string.DatosSincronizacionGuardados, Toast.LENGTH_LONG).show();

				result = true;
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			setError("Error al realizar la petici\u00f3n HTTP de bindeo");
			Toast.makeText(myCtx, "Error JSON!! Operaci\u00f3n cancelada!!", Toast.LENGTH_LONG).show();
		}

		bindStatus = result;
	}

	/**
	 * result starts true and is lowered by a non-1 ESTADO or by a missing field or null reply.
	 */
	private void postExecToken(JSONObject aObj){
		boolean result = true;
		try {
			int status = aObj.getInt("ESTADO");
			if(status != 1) {
				String errorMsg="Error conectando con base de datos: "+aObj.getString("MENSAJE");
				Toast.makeText(myCtx, errorMsg, Toast.LENGTH_LONG).show();
				setError("Error bindeando: "+aObj.getString("MENSAJE"));
				result = false;
			}else {
				Toast.makeText(myCtx, "Token para Mensajes Actualizado", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			setError("Error al realizar la petici\u00f3n HTTP de Actualizacion de Token");
			Toast.makeText(myCtx, "Error JSON!! Operaci\u00f3n cancelada!!", Toast.LENGTH_LONG).show();
			result = false;
		}

		tokenStatus = result;
	}
	
	/**
	 * ESTADO 1 is success; 2 shows the server message; any other value shows a generic credentials
	 * message. Only parse failures or a null reply set an error, so states 2 and others leave
	 * hasError false with testStatus false.
	 */
	private void postExecTest(JSONObject aObj){
		boolean result = false;

		Toast.makeText(myCtx, "Conectando...", Toast.LENGTH_SHORT).show();

		try {
			int status = aObj.getInt("ESTADO");
			switch(status){
				case 1:
					Toast.makeText(myCtx, "Testeo correcto. Credenciales v\u00e1lidas", Toast.LENGTH_LONG).show();
					result = true;
					break;
				case 2:
					String errorMsg;
					try {
						// The message is URL-decoded, so "a+b%21" is shown as "a b!".
						errorMsg = URLDecoder.decode(aObj.getString("MENSAJE"), "utf-8");
					} catch (UnsupportedEncodingException ex) {
						errorMsg = "Error en servidor con mensaje desconocido. Operacion abortada.";
					}
					Toast.makeText(myCtx, errorMsg, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(myCtx, "Testeo incorrecto. Credenciales o c\u00f3digo de " +
							"dispositivo no v\u00e1lido. Verifique los datos en el panel web de " +
							"administraci\u00f3n.", Toast.LENGTH_LONG).show();
					break;
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();

			setError("Error al realizar la petici\u00f3n HTTP de testeo");
			Toast.makeText(myCtx, "Error al realizar la petici\u00f3n HTTP de testeo", Toast.LENGTH_LONG).show();
		}

		testStatus = result;
	}
	
	/**
	 * Fails early on a null reply or ESTADO other than 1. Otherwise each handler, in vMap order,
	 * joins a shared transaction through vDAO and applies its INFO section with the server's
	 * REQUEST_TIME; the first failing handler stops the loop, and the transaction held by the
	 * first DAO is then ended with or without being marked successful.
	 */
	private void postExecSync(JSONObject aObj){

		long timeMeasure = System.nanoTime();

		String msg = "Sincronizando...";
		Toast.makeText(myCtx, msg, Toast.LENGTH_SHORT).show();

		ArrayList<BasicDAO> vDAO = new ArrayList<>();
		try {
			if(aObj == null){
				changeStatusLastSync(false);
				
				String msgE = "Error sincronizando. Respuesta no v\u00e1lida";
				
				setError(msgE);
				Toast.makeText(myCtx, msgE, Toast.LENGTH_LONG).show();
				return;
			}
			else if(aObj.getInt("ESTADO")!= 1){
				changeStatusLastSync(false);
				
				String msgE = "Error sincronizando: "+aObj.getString("MENSAJE");

				setError(msgE);
				Toast.makeText(myCtx, msgE, Toast.LENGTH_LONG).show();
				return;
			}else{

				//Crear transacción

				JSONObject infoObj = aObj.getJSONObject("INFO");
				String server_time = infoObj.getString("REQUEST_TIME");

				boolean success = true;

				String tipoSync;
				ISincOp sincOp;
				for(Iterator<String> itTipoSync = vMap.iterator(); itTipoSync.hasNext();){
					tipoSync = itTipoSync.next();
					sincOp = hMap.get(tipoSync);

					// A missing section throws JSONException here, before this handler joins the
					// transaction, and goes to the catch block.
					JSONObject jsonObjectResponse = infoObj.getJSONObject(tipoSync);

					sincOp.beginTransaction(vDAO);

					// Cleared so hasError below reflects only applyResponse.
					sincOp.clearError();

					success = sincOp.applyResponse(server_time, jsonObjectResponse);
					if(sincOp.hasError()){
						setError(sincOp.getError() + "<" + sincOp.getTipo()+ ">");
						success = false;
						break;
					}
					else if(!success){
						break;
					}
				}

				BasicDAO source;
				if(success) {
					source = vDAO.get(0);
					source.setTransactionSuccessful();

					source.endTransaction();

					// The server's REQUEST_TIME, not the device clock, becomes the next LASTSYNC
					// and the time readCurrentSyncStatus checks.
					saveLastSync(server_time);
					changeStatusLastSync(true);
					Toast.makeText(myCtx, "Sincronizado!!", Toast.LENGTH_SHORT).show();
				}else{
					source = vDAO.get(0);
					source.endTransaction();
					changeStatusLastSync(false);
					String msgE = "Error sincronizando!!";
					Toast.makeText(myCtx, msgE, Toast.LENGTH_LONG).show();
				}
			}
			long elapsedTime = System.nanoTime() - timeMeasure;
			// Nanoseconds divided by 1,000,000 give milliseconds, e.g. 2,500,000,000 ns logs 2500
			// ms; the early returns above skip this log.
			Log.e("Sync-Time", "Time elapsed: " + elapsedTime / 1000000 + " ms.");

		} catch (JSONException e) {
			// A section missing from the answer must not leave the transaction open.
			if (!vDAO.isEmpty()) vDAO.get(0).endTransaction();
			changeStatusLastSync(false);
			e.printStackTrace();
			setError("Error JSON!! Operaci\u00f3n cancelada!! " + e.getLocalizedMessage());
			Toast.makeText(myCtx, "Error JSON!! Operaci\u00f3n cancelada!!", Toast.LENGTH_LONG).show();
		}
	}

	//Guarda el estado de la sincronizacion
	private void changeStatusLastSync(boolean bool) {
		// Reads, updates and saves the whole stored configuration; readCurrentSyncStatus turns a
		// stored false into FAIL.
		Obj_Configuracion config = ConfiguracionDAO.getConfiguracion(myCtx);
		config.setLastSyncStatus(bool);

		ConfiguracionDAO.saveConfiguracion(myCtx, config);
	}

	//Lee el estado de la sincronizacion
	private static boolean readStatusLastSync(Context parent) {
		return ConfiguracionDAO.getConfiguracion(parent).getLastSyncStatus();
	}

	/**
	 * OK means the last sync succeeded within one day, CADUCADO that it succeeded longer ago or
	 * its time cannot be parsed, FAIL that it failed or has no stored time.
	 */
	public enum SyncStatus {
		OK,
		CADUCADO,
		FAIL
	}

	/**
	 * Parses only up to minutes, so trailing seconds are ignored, and adds one day. Example: a
	 * sync stored at 10:00 is OK until 10:00 the next day and CADUCADO from 10:01; an unparseable
	 * time gives CADUCADO, not FAIL.
	 */
	public static SyncStatus readCurrentSyncStatus(Context parent) {

		Obj_Configuracion config = ConfiguracionDAO.getConfiguracion(parent);
		boolean status = config.getLastSyncStatus();

		if(!status)
			return SyncStatus.FAIL;

		String lastSyncString = config.getLastSync();
		if(null == lastSyncString)
			return SyncStatus.FAIL;

		boolean isExpired;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

			Calendar lastSync = Calendar.getInstance();
			Calendar now = Calendar.getInstance();

			lastSync.setTime(sdf.parse(lastSyncString));

			// Calendar.add rolls into the next month or year when the day passes the end of one.
			lastSync.add(Calendar.DAY_OF_YEAR, 1); //Tiempo hasta que se caduca

			isExpired = now.after(lastSync);
		}catch (ParseException e){
			isExpired = true;
			e.printStackTrace();
		}
		if(!isExpired)
			return SyncStatus.OK;
		return SyncStatus.CADUCADO;
	}

	/**
	 * Maps each status to its icon; a null status throws NullPointerException at the switch.
	 */
	public static Drawable getDrawableForSyncStatus(Context parent, SyncStatus status){
		Drawable draw = null;
		switch (status){
			case OK:
				draw = parent.getResources().getDrawable(R.drawable.ic_synchornize_ok);
				break;
			case CADUCADO:
				draw = parent.getResources().getDrawable(R.drawable.ic_warning_with_synchronization);
				break;
			case FAIL:
				draw = parent.getResources().getDrawable(R.drawable.ic_synchronization_off);
				break;
		}
		return draw;
	}

}
