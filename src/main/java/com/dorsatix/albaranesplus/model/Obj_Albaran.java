package com.dorsatix.albaranesplus.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorsatix.albaranesplus.PDF.GeneraPdf;
import com.dorsatix.albaranesplus.R;
import com.dorsatix.albaranesplus.sincronizador.ISyncObject;
import com.dorsatix.albaranesplus.sincronizador.SyncHelper;
import com.dorsatix.util.IntentAction;
import com.dorsatix.util.MySignature;
import com.itextpdf.text.Image;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery note that syncs over the network; every setter calls updateLastChange so the sync layer
 * can see the object changed.
 */
public class Obj_Albaran extends modelObjectID implements ISyncObject { 



	
	
	/**
	 * Valor que muestra si el documento ha sido firmado por el cliente
	 */
	private Integer esFirmado = 0;
	
	/**
	 * Almacena el valor de total_horas
	 */
	private Integer totalHoras = 0;
	
	/**
	 * Almacena el id del cliente para poder hacer peticiones a la base de datos sin tener que acceder por el nombre
	 */
	private long idCliente = -1;
	
	/**
	 * Almacena el nombre del cliente
	 */
	private String Cliente = "";
	
	/**
	 * Almacena la horaInicio de una forma parsable, el numero de minutos del dia "01:20" tendria hora_inicio=80
	 */
	private Integer horaInicio = -1;
	
	/**
	 * Almacena la horaFin de una forma parsable, el numero de minutos del dia "01:20" tendria hora_fin=80
	 */
	private Integer horaFin = -1;
	
	/**
	 * Almacena el concepto realizado en el habitáculo 1
	 */
	private String actuacion1 = "";
	
	/**
	 * Almacena el concepto realizado en el habitáculo 2
	 */
	private String actuacion2 = "";
	
	/**
	 * Almacena el concepto realizado en el habitáculo 3
	 */
	private String actuacion3 = "";
	
	/**
	 * Almacena el concepto realizado en el habitáculo 4
	 */
	private String actuacion4 = "";
	
	/**
	 * Almacena el concepto realizado en el habitáculo 5
	 */
	private String actuacion5 = "";
	
	/**
	 * Almacena el concepto realizado en el habitáculo 6
	 */
	private String actuacion6 = "";
	
	/**
	 * Almacena la fecha de creacion en el formato de la base de datos
	 */
	private String fechaCreacion = "";
	
	/**
	 * Almacena las observaciones anotadas para el albará por el trabajador de la empresa
	 */
	private String observaciones = "";
	
	/**
	 * Almacena una nota
	 */
	private String notaInterna = "";
	
	/**
	 * Almacena el numero del albara ej 2 o D1
	 */
	private String numAlbaran = "";
	
	/****************
	 * SyncHelper
	 *******************/
	
	/**
	 * Clase helper para que sea mas facil representar un objeto para enviarlo por red  
	 */
	private SyncHelper syncHelper = null;
	
	public Obj_Albaran() {
		// The SyncHelper must exist before any setter runs, since each setter calls
		// getSyncHelper().updateLastChange().
		this.syncHelper = new SyncHelper();
	}
	
	/*****************************
	 * Getter and Setter
	 ****************************/
	
	public Integer getEsFirmado() {
		return esFirmado;
	}


	public void setEsFirmado(Integer esFirmado) {
		this.esFirmado = esFirmado;
		getSyncHelper().updateLastChange();
	}

	
	public Integer getTotalHoras() {
		return totalHoras;
	}


	public void setTotalHoras(Integer totalHoras) {
		this.totalHoras = totalHoras;
		getSyncHelper().updateLastChange();
	}

	public long getIdCliente() {
		return idCliente;
	}


	public void setIdCliente(long idCliente) {
		this.idCliente = idCliente;
		getSyncHelper().updateLastChange();
	}


	public String getCliente() {
		return Cliente;
	}


	public void setCliente(String cliente) {
		Cliente = cliente;
		getSyncHelper().updateLastChange();
	}


	public Integer getHoraInicio() {
		return horaInicio;
	}


	public void setHoraInicio(Integer horaInicio) {
		this.horaInicio = horaInicio;
		getSyncHelper().updateLastChange();
	}
	
	/**
	 * 
	 * @return true si tiene un formato correcto
	 */
	public boolean tieneHoraInicio() {
		// Only values above 0 other than 9999 count as a start time, so the default -1 and also 0
		// report no start time.
		if (horaInicio > 0 && horaInicio!=9999 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return Devuelve la :hora:uinicio formateada como una entrada Input text "12:05"
	 */
	public String formatHoraInicio() {
		return formatHoraToString(horaInicio);
	}

	public Integer getHoraFin() {
		return horaFin;
	}


	public void setHoraFin(Integer horaFin) {
		this.horaFin = horaFin;
		getSyncHelper().updateLastChange();
	}
	
	/**
	 * 
	 * @return true si tiene un formato correcto
	 */
	public boolean tieneHoraFin() {
		// Same rule as tieneHoraInicio: values of 0 or less and 9999 count as no end time.
		if (horaFin > 0 && horaFin!=9999 ) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * 
	 * @return Devuelve la :hora:fin formateada como una entrada Input text "12:25"
	 */
	public String formatHoraFin() {
		return formatHoraToString(horaFin);
	}

	public String getActuacion1() {
		return actuacion1;
	}


	public void setActuacion1(String actuacion1) {
		this.actuacion1 = actuacion1;
		getSyncHelper().updateLastChange();;
	}


	public String getActuacion2() {
		return actuacion2;
	}


	public void setActuacion2(String actuacion2) {
		this.actuacion2 = actuacion2;
		getSyncHelper().updateLastChange();
	}


	
	public String getActuacion3() {
		return actuacion3;
	}


	public void setActuacion3(String actuacion3) {
		this.actuacion3 = actuacion3;
		getSyncHelper().updateLastChange();
	}



	public String getActuacion4() {
		return actuacion4;
	}


	public void setActuacion4(String actuacion4) {
		this.actuacion4 = actuacion4;
		getSyncHelper().updateLastChange();
	}



	public String getActuacion5() {
		return actuacion5;
	}


	public void setActuacion5(String actuacion5) {
		this.actuacion5 = actuacion5;
		getSyncHelper().updateLastChange();
	}


	public String getActuacion6() {
		return actuacion6;
	}


	public void setActuacion6(String actuacion6) {
		this.actuacion6 = actuacion6;
		getSyncHelper().updateLastChange();
	}


	public String getFechaCreacion() {
		return fechaCreacion;
	}


	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
		getSyncHelper().updateLastChange();
	}
	/**
	 * 
	 * @return Fecha creacion con el mismo formato que se modifica por la interfaz de usuario
	 */
	public String getFechaCreacionWithFormat() {
		return Obj_Configuracion.DateTransformDBToIU( this.fechaCreacion);
	}
	/**
	 * Nos permite modificar la fecha introduciendo un string con el mismo formato que se ve en la interfaz
	 * @param fecha_IUFormat La fecha introducida por el usuario
	 * @return Si la fecha no está bien formada devuelve false ya que no puede construir el formato de la base de datos 
	 */
	public boolean setFechaCreacionWithFormat(String fecha_IUFormat) {
		try {
			// The field is assigned only after the conversion succeeds, so a malformed date leaves
			// the stored value unchanged.
			fechaCreacion =Obj_Configuracion.DateTransformIUToDB(fecha_IUFormat);
			getSyncHelper().updateLastChange();
			return true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getObservaciones() {
		return observaciones;
	}


	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
		getSyncHelper().updateLastChange();;
	}

	public String getNotaInterna() {
		return notaInterna;
	}


	public void setNotaInterna(String notaInterna) {
		this.notaInterna = notaInterna;
		getSyncHelper().updateLastChange();;
	}


	public String getNumAlbaran() {
		return numAlbaran;
	}


	public void setNumAlbaran(String numAlbaran) {
		this.numAlbaran = numAlbaran;
		getSyncHelper().updateLastChange();
	}


	/******************
	 * Metodos propios
	 ******************************/
	public Uri savePDFtoFile(Context ctx,MySignature firma, Obj_Configuracion conf, Obj_Cliente cliente_origen,
							 Obj_Empresa empresa, ArrayList<Obj_Linea> lineas_sd) {

		//crear imagen de la firma
		Image firmaImg = null;
		// A null signature builds the PDF without one. A signature that cannot become an image
		// makes the method return null, so callers must handle a null Uri.
		if (firma!=null){
			firmaImg = firma.saveFirmaToImage();
			if (firmaImg==null)
				return null;
		}

		GeneraPdf objGenerarPdf = new GeneraPdf(cliente_origen,empresa,this,
				lineas_sd,firmaImg,ctx.getString(R.string.observaciones)+" "+
				getObservaciones(),conf,ctx);
		String path = objGenerarPdf.generaFicheroPdf();
		// se devuelve la url del fichero ya generado
		return  (path==null) ? null : Uri.parse("file://"+path);
	}

	/**
	 * A partir de los parametros y los datos del objeto se crea un intent para lanzar para enviar por correo el PDF
	 * @param ctx Contexto de la aplicación
	 * @param nombre_adjunto Nombre del fichero del adjunto
	 * @param uriFile Uri del fichero
	 * @param empresa Objeto con los datos de la empresa (correo para cc), nombre...
	 * @param clienteDeAlbaran Objeto con los datos del cliente
	 * @return Devuelve el intent listo para ser ejecutado con un startActivityForResult(yourIntent, 1);
	 */
	public Intent instanceIntent4SendPDF(Context ctx,String nombre_adjunto,
										 Uri uriFile,Obj_Empresa empresa,Obj_Cliente clienteDeAlbaran) {
		
		String nombre_empresa = empresa.getNombre();

		//variables constantes para ambos correos
		String trabajador_origen = empresa.getTrabajador() ;
		String email_empresa = empresa.getEmail();
		String email_cliente = clienteDeAlbaran.getEmail();
		
		// A missing worker name becomes "" so the mail body never shows the text "null".
		if (trabajador_origen==null || trabajador_origen.equals("")){
			trabajador_origen="";//para no meter null en medio del texto
		}
		//obtenemos un correo si el cliente tiene
		if (email_cliente==null || email_cliente=="" || email_cliente.equals("")){ 
			email_cliente=null;//si no tiene entonces lo metemos a null para que no se mande
		}
		//obtenemos el correo de la empresa si la tiene asociada
		if (email_empresa==null || email_empresa=="" || email_empresa.equals("")){
			email_empresa=null;//si no tiene entonces lo metemos a null para que no se mande
		}
		
		//texto por defecto del cuerpo del correo
		String texto_defecto=ctx.getString(R.string.list_alb_numero) + getNumAlbaran()+ " "+ctx.getString(R.string.de)+" " + nombre_empresa + 
							 " "+ctx.getString(R.string.para)+" " + clienteDeAlbaran.getNombre()+
							 " "+ctx.getString(R.string.trabajador)+" " + trabajador_origen;
		
		//con todos los datos montamos un intent con formato de correo y el archivo adjunto
		Intent intent = IntentAction.sendIntentWithAttachedAndCCO(ctx, 
				texto_defecto,	nombre_adjunto,	uriFile, "application/pdf", 
				email_cliente, 	email_empresa);

		return intent;
	}
	
	/**
	 * 
	 * @return El tiempo total de la actuación en los habitáculos, -1 si hay error, asume que se pasa de las 00:00 e incluso de las 23:59
	 */
	public int getTiempoTotal() {
		// Both times must pass the tiene* checks, otherwise the total is -1.
		if (!tieneHoraInicio()) {
			return -1;
		}
		if (!tieneHoraFin()) {
			return -1;
		}
		int resul = getHoraFin()-getHoraInicio();
		// Example: start 23:00 (1380) and end 01:30 (90) give 90 - 1380 = -1290, and adding 1440
		// gives 150 minutes.
		if (resul<0) {
			//el fin es menor al inicio, hemos pasado por las 00:00, debemos sumar 24 horas, 24*60 = 1440
			resul += 1440;
		}
		
		return resul;
	}
	
	/**
	 * 
	 * @param hora Minutos totales
	 * @return Devuelve la hora formateada como una entrada Input text "12:25"
	 */
	public static String formatHoraToString(int hora) {
		// Negative minutes, including the default -1, format as an empty string.
		if (hora < 0) {
			return "";
		}

		if ( hora >= 2400) {
			return "";
		}
		// Example: 725 minutes gives 12 hours and 5 minutes, formatted as "12:05". Locale.US keeps
		// the digits ASCII.
		int horas = hora / 60;
		int mins = hora % 60;
		String horaFormateada = String.format(Locale.US, "%02d:%02d", horas, mins);
		return horaFormateada;
	}

	/**
	 * 
	 * @param hora El formato seria un inputtext "12:25"
	 * @return Devuelve el numero de minutos en un entero, si no tiene un formato correcto devuelve -1
	 */
	public static int formatHoraToMin(String hora) {
		// Accepts 4 or 5 characters, such as "1:05" or "12:05". A null argument throws
		// NullPointerException.
		if (hora.length() < 4) {
			return -1;
		}

		if (hora.length() > 5) {
			return -1;
		}

		// A limit of -1 keeps trailing empty parts, so "12:" splits into two parts and the length
		// check passes.
		String[] subvalues = hora.split(":",-1);
		if (subvalues.length != 2) {
			return -1;
		}

		// Example: "12:25" gives 60*12 + 25 = 745. The parts are not range-checked, so "1:99"
		// gives 159. Non-numeric parts return -1.
		int resul;
		try {
			resul = (60 * Integer.parseInt(subvalues[0])) + Integer.parseInt(subvalues[1]);
		} catch (NumberFormatException e) {
			return -1;
		}

		return resul;
	}

	@Override
	public SyncHelper getSyncHelper() {
		return this.syncHelper ;
	}

	@Override
	public void getDataFromJSON(JSONObject json) throws JSONException, UnsupportedEncodingException {
		// Each get* call throws JSONException when its key is missing. Text fields are URL-decoded
		// to match castToJSON, and fecha_creacion is read as is.
		setEsFirmado(json.getInt("es_firmado"));
		setTotalHoras(json.getInt("total_horas"));
		setIdCliente(json.getLong("id_cliente"));
		setCliente(URLDecoder.decode(json.getString("cliente"),"utf-8"));
		setHoraInicio(json.getInt("hora_inicio"));
		setHoraFin(json.getInt("hora_fin"));
		setFechaCreacion(json.getString("fecha_creacion"));
		setObservaciones(URLDecoder.decode(json.getString("observaciones"),"utf-8"));
		setNotaInterna(URLDecoder.decode(json.getString("nota_interna"),"utf-8"));
		setNumAlbaran(URLDecoder.decode(json.getString("num_albaran"),"utf-8"));
	}

	@Override
	public JSONObject castToJSON() throws JSONException, UnsupportedEncodingException {
//      <ID_DEVICE>-<esFirmado>-<TotalHoras>-<IDCliente>-<Cliente>-<HoraInicio>-<HoraFin>-<FechaCreacion>-<Observaciones>-<NotaInterna>-<NumAlbaran>
		JSONObject json = new JSONObject();
		// _id_device carries the local id, and "id" further down carries the server id from
		// SyncHelper.
		json.put("_id_device", getId());
		
		json.put("es_firmado", getEsFirmado());
		json.put("total_horas", getTotalHoras());
		json.put("id_cliente", getIdCliente());
		// URLEncoder.encode throws NullPointerException on null, so these text fields must not be
		// set to null before serializing.
		json.put("cliente", URLEncoder.encode( getCliente(),"utf-8"));
		json.put("hora_inicio", getHoraInicio());
		json.put("hora_fin", getHoraFin());
		json.put("fecha_creacion", getFechaCreacion());
		json.put("observaciones", URLEncoder.encode(getObservaciones(),"utf-8"));
		json.put("nota_interna", URLEncoder.encode( getNotaInterna(),"utf-8"));
		json.put("num_albaran", URLEncoder.encode(getNumAlbaran(),"utf-8"));


		SyncHelper syncHelper = getSyncHelper();
		json.put("id", syncHelper.getIdServer());
		json.put("_hash_creation", syncHelper.getHashCreation());
		
		return json;
	}

	public String NumeroNextAlb(Obj_Configuracion conf) {
		String nextNum;
		// With series "A" and next number 12 the result is "A-12". A null or empty series gives
		// just "12".
		if ( conf.getSerieAlbaran()!=null && conf.getSerieAlbaran().compareTo("")!=0 )
			nextNum = conf.getSerieAlbaran()+"-"+Long.toString(conf.getNextNumAlbaran());
		else
			nextNum = Long.toString(conf.getNextNumAlbaran());
		
		return nextNum;
	}
}
