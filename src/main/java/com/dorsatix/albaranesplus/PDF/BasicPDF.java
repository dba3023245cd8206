/*
 * Base for the albaran PDF generators. The constructor stores the client, provider, albaran, its
 * lines, the signature image, observations and configuration, and builds an ActuacionDAO from the
 * given Context. Subclasses work from this shared state in generaFicheroPdf. getPreview
 * downsamples an image file for on-screen display.
 */
package com.dorsatix.albaranesplus.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.itextpdf.text.Image;

import java.util.ArrayList;

public abstract class BasicPDF {
    protected String uri_pdf = null;
    protected String nombre =null;
    protected String email =null;
    protected String direccion =null;
    protected String telefono =null;
    protected String cifCliente =null;

    /**
     * Provider fields start as empty strings, unlike the client fields above, which start as null.
     */
    protected String emailProveedor="";
    protected String nombreProveedor="";
    protected String telefonoProveedor="";
    protected String direccionProveedor="";
    protected String cifProveedor="";
    protected String trabajadorProveedor="";
    protected String moneda="";

    protected float totalAlbaran;

    protected Context myContext;
    protected Obj_Cliente oCliente;
    protected Obj_Empresa oProveedor;
    protected Obj_Albaran oAlbaran;
    protected ArrayList<Obj_Linea> vLinea;
    protected Image FirmaAlbaran;


    protected String observaciones;
    ActuacionDAO oActDAO;
    protected Integer verDatosEconomicos;
    protected Obj_Configuracion oConf;


    public BasicPDF(Obj_Cliente oCliente, Obj_Empresa oProveedor, Obj_Albaran oAlbaran, ArrayList<Obj_Linea> vLinea, Image FirmaAlbaran, String observaciones, Obj_Configuracion oConfiguracion, Context myContext){
        this.myContext=myContext;
        this.oCliente=oCliente;
        this.oProveedor=oProveedor;
        this.oAlbaran=oAlbaran;
        this.vLinea=vLinea;
        this.FirmaAlbaran=FirmaAlbaran;
        this.observaciones=observaciones;
        oActDAO=new ActuacionDAO(myContext);
        this.oConf=oConfiguracion;
    }

    public abstract String generaFicheroPdf();

    //Genera una vista previa para la Óptima Visibilidad en la aplicación
    public Bitmap getPreview(String filePath, int size, boolean shouldScaleToScreen) {

        int scaledSize;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Find the correct scale value.
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        scaledSize = size;
        int scale = 1;

        if (width_tmp > scaledSize || height_tmp > scaledSize) {
            float widthScale = (float) options.outWidth / scaledSize;
            float heightScale = (float) options.outHeight / scaledSize;
            // The larger ratio, truncated, becomes the sample size. For example, a 1200x800 image
            // with size 500 gives ratios 2.4 and 1.6, so scale is 2. An image that fits within
            // size on both sides keeps scale 1.
            scale = (int) Math.max(widthScale, heightScale);
        }
        // Decode bitmap with inSampleSize set
        options.inSampleSize = scale;
        // Must be reset so that the second decode returns a bitmap instead of only bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Resolves a string resource id through the stored Context, so myContext must not be null.
     */
    protected String gStr(int numCadena){
        return myContext.getResources().getString(numCadena);
    }

}
