/*
 * Obj_Albaran holds one albarán: client, start and end times as minutes since midnight, six
 * actuacion texts, dates, notes, number and signed flag. savePDFtoFile turns the optional
 * signature into an image, picks a PDF generator by the configured company code and returns a file
 * Uri, which instanceIntent4SendPDF attaches as a PDF to a mail intent built by IntentAction.
 * Times move between "HH:MM" text and minutes through the two static format methods, and
 * getTiempoTotal subtracts them.
 */
package com.dorsatix.albaranes.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorsatix.albaranes.PDF.GeneraPdf;
import com.dorsatix.albaranes.PDF.GeneraPdfGuadalquivir;
import com.dorsatix.albaranes.R;
import com.dorsatix.albaranes.controls.IntentAction;
import com.dorsatix.util.MySignature;
import com.dorsatix.util.UtilImagenes;
import com.itextpdf.text.Image;

import java.util.ArrayList;
import java.util.Locale;

public class Obj_Albaran extends modelObjectID {
	private Integer esFirmado=0;
	private Integer totalHoras = 0;
	private long idCliente = -1;
	private String Cliente = "";
	/**
	 * -1 means no time set; tieneHoraInicio and tieneHoraFin also reject 0 and 9999.
	 */
	private Integer horaInicio = -1;
	private Integer horaFin = -1;
	private String actuacion1 = "";
	private String actuacion2 = "";
	private String actuacion3 = "";
	private String actuacion4 = "";
	private String actuacion5 = "";
	private String actuacion6 = "";
	private String fechaCreacion = "";
	private String observaciones = "";
	private String numAlbaran = "";
	
	public Integer getEsFirmado() {
		return esFirmado;
	}

	public void setEsFirmado(Integer esFirmado) {
		this.esFirmado = esFirmado;
	}

	public Integer getTotalHoras() {
		return totalHoras;
	}

	public void setTotalHoras(Integer totalHoras) {
		this.totalHoras = totalHoras;
	}

	public long getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(long idCliente) {
		this.idCliente = idCliente;
	}

	public String getCliente() {
		return Cliente;
	}

	public void setCliente(String cliente) {
		Cliente = cliente;
	}

	public Integer getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(Integer horaInicio) {
		this.horaInicio = horaInicio;
	}

	public boolean tieneHoraInicio() {
		// Only values above 0 and different from 9999 count, so a start stored as 0 is reported as
		// no start time.
		return this.horaInicio > 0 && this.horaInicio != 9999;
	}

	public String formatHoraInicio() {
		return formatHoraToString(this.horaInicio);
	}

	public Integer getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(Integer horaFin) {
		this.horaFin = horaFin;
	}

	public boolean tieneHoraFin() {
		return this.horaFin > 0 && this.horaFin != 9999;
	}

	public String formatHoraFin() {
		return formatHoraToString(this.horaFin);
	}

	public String getActuacion1() {
		return actuacion1;
	}

	public void setActuacion1(String actuacion1) {
		this.actuacion1 = actuacion1;
	}

	public String getActuacion2() {
		return actuacion2;
	}

	public void setActuacion2(String actuacion2) {
		this.actuacion2 = actuacion2;
	}

	public String getActuacion3() {
		return actuacion3;
	}

	public void setActuacion3(String actuacion3) {
		this.actuacion3 = actuacion3;
	}

	public String getActuacion4() {
		return actuacion4;
	}

	public void setActuacion4(String actuacion4) {
		this.actuacion4 = actuacion4;
	}

	public String getActuacion5() {
		return actuacion5;
	}

	public void setActuacion5(String actuacion5) {
		this.actuacion5 = actuacion5;
	}

	public String getActuacion6() {
		return actuacion6;
	}

	public void setActuacion6(String actuacion6) {
		this.actuacion6 = actuacion6;
	}

	public String getFechaCreacion() {
		return fechaCreacion;
	}

	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public String getNumAlbaran() {
		return numAlbaran;
	}

	public void setNumAlbaran(String numAlbaran) {
		this.numAlbaran = numAlbaran;
	}

	public Uri savePDFtoFile(Context ctx, MySignature mSignature,
                             Obj_Configuracion oConf,
                             Obj_Cliente oCliente,
                             Obj_Empresa oProveedor,
                             ArrayList<Obj_Linea> vLinea,
                             Integer verDatosEconomicos,
                             String moneda) {
		
		// genera una imagen con la firma
		Image firmaAlbaran=null;
		// With no signature the PDF is made without a signature image; if saveFirmaToImage returns
		// null, no PDF is generated and null is returned.
		if(mSignature!=null){//Ha guardar la firma
			firmaAlbaran = mSignature.saveFirmaToImage();
			if(firmaAlbaran==null){//ha habido un error en el grabado de la firma
				return null;//no podemos grabar correctamente el albarán
			}
		}

		String ficheroPDF;
		//ciertas empresas tienen su propio formato de PDF
	    if(oConf.getCodigoEmpresa()!=null && oConf.getCodigoEmpresa().equals("00000000T")){

	    	//obtener el bitmap desde los asset
	    	Bitmap logoPDF=UtilImagenes.getBitmapFromAsset(ctx, "logo_guadalquivir.png");
	    	
	    	GeneraPdfGuadalquivir mPDFGuadalquivir = 
	    			new GeneraPdfGuadalquivir(oCliente, oProveedor, this, vLinea, firmaAlbaran,
	    					"Observaciones: " + this.getObservaciones(),
	    					oConf.getVerDatosEconomicos(), oConf.getMoneda(), ctx,logoPDF);
	    	ficheroPDF = mPDFGuadalquivir.generaFicheroPdf();
	    	
	    } else {
		    //generamos el pdf con los datos del cliente

			GeneraPdf mPDF = new GeneraPdf(oCliente, oProveedor, this, vLinea, firmaAlbaran,
							   "Observaciones: " + this.getObservaciones(),
							   oConf.getVerDatosEconomicos(), oConf.getMoneda(), ctx);
		    ficheroPDF = mPDF.generaFicheroPdf();	    				  		   			
	    }

		return Uri.parse("file://" + ficheroPDF);
	}
	
	public Intent instanceIntent4SendPDF(Context ctx,String mailContent,Uri uriAdjunto,
			Obj_Empresa oEmpresa, Obj_Cliente oCliente){
    	   	
    	String nombreProveedor = oEmpresa.getNombre();
    	String trabajadorProveedor = oEmpresa.getTrabajador();
    	String emailProveedor = oEmpresa.getEmail();
    	String emailCliente = oCliente.getEmail();
    	
    	String mailHeader;
   		
    	// A null worker name becomes "", so the subject never shows "null" for it.
    	if(trabajadorProveedor==null || trabajadorProveedor.equals(""))
    		trabajadorProveedor = "";
    	
    	// Blank client or provider emails become null before being passed on as recipient and CCO
    	// addresses.
    	if(emailCliente==null || emailCliente=="" || emailCliente.equals(""))
    		emailCliente = null;
    	
    	if(emailProveedor==null || emailProveedor=="" || emailProveedor.equals(""))
    		emailProveedor = null;
       	
    	// Subject is the localized number label and albarán number, then the de, para and
    	// trabajador labels with provider name, client name and worker.
    	mailHeader = ctx.getString(R.string.list_alb_numero) + this.getNumAlbaran() + " " 
    				 + ctx.getString(R.string.de) + " " + nombreProveedor + " " 
    				 + ctx.getString(R.string.para) + " " + oCliente.getNombre() + " "
    				 + ctx.getString(R.string.trabajador) + " " + trabajadorProveedor;
    	
    	return IntentAction.sendIntentWithAttachedAndCCO(ctx,mailHeader,mailContent,uriAdjunto,
    			"application/pdf", emailCliente, emailProveedor);
    }
	
	public int getTiempoTotal(){
		int totalMin = -1;
		
		// Returns -1 unless both times are set. An end earlier than the start counts as crossing
		// midnight: start 1380 (23:00), end 60 gives -1320 + 1440 = 120 minutes.
		if(this.tieneHoraInicio() && this.tieneHoraFin()){
			totalMin = this.getHoraFin() - this.getHoraInicio();
			if(totalMin < 0){
				totalMin += 1440;
			}
		}
		return totalMin;
	}
	
	public static String formatHoraToString(int numero){
		String s = "";
		// Negative input, including -1 for an unset time, and anything from 2400 up give "".
		if(numero < 0){
			return "";
		}
		
		if(numero >= 2400){
			return "";
		}
		
		// For example 545 gives 545/60 = 9 hours and 545%60 = 5 minutes, formatted as "09:05";
		// Locale.US keeps the digits ASCII.
		int hours = numero / 60;
	    int mins = (numero % 60);
		
		s = String.format(Locale.US,"%02d:%02d", hours, mins);
		
		return s;
	}
	
	public static int formatHoraToMin(String cadena){
		// Only 4 or 5 character strings are accepted, e.g. "9:05" or "09:05", which give 9*60+5 =
		// 545; other lengths return -1.
		if(cadena.length()<4 || cadena.length()>5)
			return -1;
		
		//obtenemos las horas/minutos
		String[] vParts = cadena.split(":",-1);
		if(vParts.length!=2)
			return -1;
		
		//calculamos el tiempo en minutos
		return Integer.parseInt(vParts[0])*60+Integer.parseInt(vParts[1]);
	}

}
