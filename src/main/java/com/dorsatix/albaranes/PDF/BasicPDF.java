/*
 * Holds the data shared by delivery-note PDF generators. The constructor stores the client,
 * provider, note, lines, signature image, observations, currency and the economic-data flag in
 * protected fields, and creates an ActuacionDAO from the given Context so subclasses can look up
 * each line's action. Subclasses implement generaFicheroPdf to write the file and return its path.
 * They use gStr to read localized strings and getPreview to load downscaled images from disk.
 */
package com.dorsatix.albaranes.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorsatix.albaranes.DAO.ActuacionDAO;
import com.dorsatix.albaranes.model.Obj_Albaran;
import com.dorsatix.albaranes.model.Obj_Cliente;
import com.dorsatix.albaranes.model.Obj_Empresa;
import com.dorsatix.albaranes.model.Obj_Linea;
import com.itextpdf.text.Image;

import java.util.ArrayList;

/**
 * 	Clase base para la generación de informes.
 */
public abstract class BasicPDF {

	protected String 		uri_pdf 	= null;
	protected String 		nombre ;
	protected String 		email 		= null;
	protected String 		direccion 	= null;
	protected String 		telefono 	= null;
	protected String 		cifCliente 	= null;

	//DATOS DE LA EMPRESA PROVEEDORA
	protected String emailProveedor 	= "";
	protected String nombreProveedor 	= "";
	protected String telefonoProveedor 	= "";
	protected String direccionProveedor = "";
	protected String cifProveedor 		= "";
	protected String trabajadorProveedor= "";
	
	protected String 		moneda 		= "";
	protected String 		observaciones	= "";
	
	
	
	// VARIABLE A USAR EN EL ALBARAN
	protected float 	totalAlbaran;
	protected Context myContext;
	protected Obj_Cliente oCliente;
	protected Obj_Empresa oProveedor;
	protected Obj_Albaran oAlbaran;	
	protected ArrayList<Obj_Linea> vLinea ;	
	protected Image FirmaAlbaran; 
	/**
	 * Subclasses read this as a mode flag: GeneraPdf prints prices and totals for 1 and only
	 * quantities for 0.
	 */
	protected Integer verDatosEconomicos;
	//DATOS DE LA ACTUACION
	ActuacionDAO oActDAO;
	
	public BasicPDF(Obj_Cliente oCliente,
					Obj_Empresa oProveedor,
					Obj_Albaran oAlbaran,
					ArrayList<Obj_Linea> vLinea,
					Image FirmaAlbaran,
					String observaciones,
					Integer verDatosEconomicos,
					String moneda,
					Context context) {
		myContext					= context;		
		this.oCliente 				= oCliente;
		this.oProveedor 			= oProveedor;
		this.moneda					= moneda;
		this.oAlbaran 				= oAlbaran;
		this.vLinea 				= vLinea;
		this.FirmaAlbaran 			= FirmaAlbaran;
		this.verDatosEconomicos 	= verDatosEconomicos;
		this.observaciones 			= observaciones;
		// Built from myContext, which is assigned on the constructor's first line, so it is
		// already set here.
		oActDAO 					= new ActuacionDAO(myContext);
		
	}
	/**
	 * Devuelve un mapa de bits de la imagen reducido a las medidas pasadas.
	 */
	public Bitmap getPreview(String path, int maxImageDimension, boolean fixOrientation) {
				
     
		// Calculate sample size
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass decodes only the header into outWidth and outHeight, without allocating
		// pixels, so a sample size can be chosen before the real decode.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		float maxRatio = 1;
		if (bounds.outWidth > maxImageDimension || bounds.outHeight > maxImageDimension) {
			float widthRatio = bounds.outWidth / (float) maxImageDimension;
			float heightRatio =  bounds.outHeight / (float) maxImageDimension;
			// The larger ratio decides the sample size. For example, 1200x900 with a limit of 300
			// gives ratios 4 and 3, so maxRatio is 4 and the image is read at about 300x225.
			maxRatio = Math.max(widthRatio, heightRatio);
		}

		// Reread it, but with a sample size            
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The cast truncates, so a ratio of 2.7 samples by 2 and the result can exceed
		// maxImageDimension. Images already within the limit keep ratio 1 and decode at full size.
		// decodeFile returns null when the path cannot be decoded, and callers check for that.
		opt.inSampleSize = (int) maxRatio;
		Bitmap srcBitmap = BitmapFactory.decodeFile(path, opt);

		return srcBitmap;
	}

	/**
	 * Devuelve un string partiendo de un recurso strings id
	 */
	protected String gStr( int Id ){

		// Id must be a string resource id; getString throws Resources.NotFoundException otherwise.
		return myContext.getResources().getString( Id );

	}
public abstract String generaFicheroPdf() ;
}
