/*
 * Builds a PDF for one record and writes it to a file whose path comes from getFilename4PDF, using
 * the client, provider, record, lines, signature and display settings held by the BasicPDF
 * superclass. All tables are built first, and some are finished only later. They are then added to
 * an A4 page with 1-point margins in a fixed order: number and logo row, client and provider side
 * by side, dates and hours, the lines with optional prices and total, observations, clauses,
 * advertising image, and finally the signature. The method returns the written path, or null after
 * a document or I/O error.
 */
package com.dorsatix.albaranesplus.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorsatix.albaranesplus.R;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.util.UtilFunciones;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 *	Implementación de BasicPDF para crear los PDFs
 */
public class GeneraPdf_ORIGINAL extends BasicPDF {

	public GeneraPdf_ORIGINAL(Obj_Cliente cliente, Obj_Empresa proveedor, Obj_Albaran albaran, ArrayList<Obj_Linea> vLinea, Image img_FirmaGuardada, String sObservacionesAlb, Obj_Configuracion config, Context pantalla) {
		super(cliente, proveedor, albaran, vLinea, img_FirmaGuardada, sObservacionesAlb, config, pantalla);
	}


	/*
	 *	*** METODOS ***
	 */

	@Override
	public String generaFicheroPdf(){

		//Se crea el documento
		Document documento = new Document(PageSize.A4, 1, 1, 1, 1);

		// Writes the PDF to the path from getFilename4PDF and returns the uri_pdf field. After a
		// DocumentException or IOException writing stopped partway, so null is returned instead.
		try {
			//Establecer ruta del documento
			uri_pdf = UtilFunciones.getFilename4PDF(myContext, oAlbaran.getNumAlbaran(), true);

			//Creamos el fichero
			PdfWriter.getInstance(documento, new FileOutputStream(uri_pdf));

			//Abrir documento
			documento.open();

			//Comienza la construcción del pdf:

			//Separador que se añade tras la firma
			PdfPTable tablaSeparadora = new PdfPTable(1);
			// A borderless cell with empty text, so the separator adds vertical space under the
			// signature without drawing any lines.
			PdfPCell separador = new PdfPCell(new Paragraph(""));
			separador.setBorderWidth(0);
			tablaSeparadora.addCell(separador);

			//datos del cliente
			float[] anchoColumnas2 = {0.004f, 0.01f};
			// Relative widths 0.004 : 0.01 give a 2:5 split, so labels take about 29% of the table
			// width and values about 71%.
			PdfPTable tablaCliente = new PdfPTable(anchoColumnas2);
			PdfPCell ct0 = new PdfPCell(new Paragraph(gStr(R.string.datos_cliente)));
			// The title spans both columns, so each label and value pair that follows fills
			// exactly one row.
			ct0.setColspan(2);
			tablaCliente.addCell(ct0);
			tablaCliente.addCell(new Paragraph(gStr(R.string.nombre_cli)));
			tablaCliente.addCell(oCliente.getNombre());
			tablaCliente.addCell(new Paragraph(gStr(R.string.direccion)));
			tablaCliente.addCell(oCliente.getDireccion());
			tablaCliente.addCell(new Paragraph(gStr(R.string.telefono)));
			tablaCliente.addCell(oCliente.getTelefono());
			tablaCliente.addCell(new Paragraph(gStr(R.string.email)));
			tablaCliente.addCell(oCliente.getEmail());
			tablaCliente.addCell(new Paragraph(gStr(R.string.cif)));
			tablaCliente.addCell(oCliente.getCif());

			//Datos del proveedor
			float[] anchoColumnas3 = {0.004f, 0.01f};
			PdfPTable tablaProvedor = new PdfPTable(anchoColumnas3);
			PdfPCell cp0 = new PdfPCell(new Paragraph(gStr(R.string.proveedor)));
			cp0.setColspan(2); 
			tablaProvedor.addCell(cp0);
			tablaProvedor.addCell(new Paragraph (gStr(R.string.nom_empresa)));
			tablaProvedor.addCell(oProveedor.getNombre());
			tablaProvedor.addCell(new Paragraph(gStr(R.string.cif)));
			tablaProvedor.addCell(oProveedor.getCif());
			tablaProvedor.addCell(new Paragraph(gStr(R.string.direccion)));
			tablaProvedor.addCell(oProveedor.getDireccion());
			tablaProvedor.addCell(new Paragraph(gStr(R.string.telefono)));
			tablaProvedor.addCell(oProveedor.getTelefono());
			tablaProvedor.addCell(new Paragraph(gStr(R.string.email))); 
			tablaProvedor.addCell(oProveedor.getEmail());
			tablaProvedor.addCell(new Paragraph(gStr(R.string.trabajador)));
			tablaProvedor.addCell(oProveedor.getTrabajador());

			//logo empresa
			float[] anchoColumnasLogo = {0.1f, 0.01f, 0.1f};
			// Widths 0.1 : 0.01 : 0.1 give two outer columns of about 47.6% each with a narrow gap
			// of about 4.8% between them.
			PdfPTable tablaLogo = new PdfPTable(anchoColumnasLogo);
			PdfPCell logoProveedorCelda = new PdfPCell();
			PdfPCell cabVacia = new PdfPCell();
			// The first row is one borderless full-width cell whose 18-point bottom padding only
			// adds space above the number and logo row.
			logoProveedorCelda.setColspan(3);
			logoProveedorCelda.setPaddingBottom(18);
			logoProveedorCelda.setBorderWidth(0);
			logoProveedorCelda.setBorder(Rectangle.UNDEFINED);
			cabVacia.setBorderWidth(0);
			cabVacia.setBorder(Rectangle.UNDEFINED);
			tablaLogo.addCell(logoProveedorCelda);
			tablaLogo.addCell(new Paragraph(gStr(R.string.list_alb_numero) + oAlbaran.getNumAlbaran()));
			tablaLogo.addCell(cabVacia);
			//Imagen del proveedor
			if(oProveedor.getLogotipo() != null && !oProveedor.getLogotipo().trim().equals("")){
				ByteArrayOutputStream baosImagen = new ByteArrayOutputStream();
				Bitmap bitmap = getPreview(oProveedor.getLogotipo(), 300, false);
				if(bitmap == null){
					tablaLogo.addCell("");
				} else {
					// The bitmap is compressed to JPEG at quality 100 in memory, and those bytes
					// become the iText Image placed in the cell.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baosImagen);
					Image imagen = Image.getInstance(baosImagen.toByteArray());
					tablaLogo.addCell(imagen);
				}
			} else {
				tablaLogo.addCell("");
			}

			documento.add(tablaLogo);

			//cabecera
			float[] anchoColumnas = {0.1f, 0.01f, 0.1f};
			// Same 47.6 / 4.8 / 47.6 split as the logo row: the client table sits on the left, the
			// provider table on the right, and a borderless empty cell sits between them.
			PdfPTable tablaCabA = new PdfPTable(anchoColumnas);
			PdfPCell cabeceraProveedorCelda = new PdfPCell();
			PdfPCell cabeceraVacia = new PdfPCell();
			cabeceraProveedorCelda.setColspan(3);
			cabeceraProveedorCelda.setPaddingBottom(18);
			cabeceraProveedorCelda.setBorderWidth(0);
			cabeceraProveedorCelda.setBorder(Rectangle.UNDEFINED);
			cabeceraVacia.setBorderWidth(0);
			cabeceraVacia.setBorder(Rectangle.UNDEFINED);
			tablaCabA.addCell(cabeceraProveedorCelda);
			tablaCabA.addCell(tablaCliente);
			tablaCabA.addCell(cabeceraVacia);
			tablaCabA.addCell(tablaProvedor);

			tablaCliente.setSpacingAfter(18);
			documento.add(tablaCabA);

			// Albaran
			PdfPTable tablaAlb = new PdfPTable(2);
			tablaAlb.setHorizontalAlignment(Element.ALIGN_CENTER);
			PdfPCell ca0 = new PdfPCell(new Paragraph(gStr(R.string.datos_albaran)));
			ca0.setColspan(2);
			ca0.setHorizontalAlignment(Element.ALIGN_CENTER);
			tablaAlb.addCell(ca0);
			tablaAlb.addCell(new Paragraph(gStr(R.string.fecha)));
			tablaAlb.addCell(oAlbaran.getFechaCreacionWithFormat());
			//Horas  entrada/salida/tiempo
			String h_entrada, h_salida, tiempo;

			// A missing start or end time is shown with the nohora text instead of a formatted
			// hour.
			if(oAlbaran.tieneHoraInicio())
				h_entrada = oAlbaran.formatHoraInicio();
			else
				h_entrada = gStr(R.string.nohora);

			if(oAlbaran.tieneHoraFin())
				h_salida = oAlbaran.formatHoraFin();
			else
				h_salida = gStr(R.string.nohora);

			tablaAlb.addCell(new Paragraph(gStr(R.string.h_entrada)));
			tablaAlb.addCell (h_entrada);
			tablaAlb.setSpacingBefore(18);
			tablaAlb.addCell(new Paragraph(gStr(R.string.h_salida)));
			tablaAlb.addCell(h_salida);

			tablaAlb.addCell(new Paragraph(gStr(R.string.tiempo)));
			int duracionMinutos = oAlbaran.getTiempoTotal();
			// Minutes are shown as HH:MM, so 135 gives 02:15 (135/60 = 2, 135%60 = 15). Zero or a
			// negative value gives 00:00.
			if(duracionMinutos > 0)
				tiempo = String.format("%02d:%02d", duracionMinutos/60, duracionMinutos%60);
			else
				tiempo = "00:00";

			tablaAlb.addCell(tiempo);

			// The description column takes 40% of the width, and quantity, price and total take
			// 20% each.
			float[] anchoColumnasAct = {0.2f, 0.1f, 0.1f, 0.1f};

			PdfPTable tablaAct = new PdfPTable (anchoColumnasAct);
			tablaAct.setSpacingAfter(18);
			tablaAct.setSpacingBefore(18);

			PdfPCell ca = new PdfPCell(new Paragraph(gStr(R.string.actuaciones)));
			PdfPCell cc = new PdfPCell(new Paragraph(gStr(R.string.cantidad)));
			PdfPCell cpr = new PdfPCell(new Paragraph(gStr(R.string.precio)));
			PdfPCell ct = new PdfPCell(new Paragraph(gStr(R.string.total)));

			// With verDatosEconomicos set to 1, the price and total headers are shown. With 0,
			// their cells are left blank so the table keeps four columns.
			if (verDatosEconomicos == 1){
				tablaAct.addCell(ca);
				tablaAct.addCell(cc);
				tablaAct.addCell(cpr);
				tablaAct.addCell(ct);
			}
			if (verDatosEconomicos == 0) {
				tablaAct.addCell(ca);
				tablaAct.addCell(cc);
				tablaAct.addCell("");
				tablaAct.addCell ("");
			}

			float subtotal = 0f;
			// Each line's actuacion is fetched by its id through oActDAO only to print its type.
			// The line total is price times quantity, for example 12.0 × 2.5 = 30.0.
			for(int i=0; i< vLinea.size(); i++){
				Obj_Linea oLinea = vLinea.get(i);
				Log.e("GeneraPDF", "ID Actuacion: " + oLinea.getIdActuacion() + " ["+ i +"]");
				Obj_Actuacion oAct = oActDAO.getById(oLinea.getIdActuacion()); 

				float linecantidad = oLinea.getCantidad();
				float precio = oLinea.getPrecio();
				float total = 0;
				total = precio * linecantidad;

				tablaAct.addCell(oAct.getTipo());

				switch(verDatosEconomicos){
				case 0: //solo cantidad					
					tablaAct.addCell(String.valueOf(linecantidad));
					tablaAct.addCell("");
					tablaAct.addCell("");
					// In quantity-only mode the subtotal is still added up, but it is never
					// printed and totalAlbaran is not updated.
					subtotal += total;
					break;
				case 1: //todo
					tablaAct.addCell(String.valueOf(linecantidad));
					tablaAct.addCell(String.valueOf(precio)+ moneda);
					// The amount is rounded to two decimals with Math.rint(total*100)/100, so
					// 3.456 becomes 345.6, then 346, then 3.46.
					tablaAct.addCell(String.valueOf((float)(Math.rint(total*100)/100)) + " " + moneda);
					subtotal += total;
					// totalAlbaran is reassigned after every line with the rounded running
					// subtotal, so it ends up holding the rounded total of all lines.
					totalAlbaran = (float)(Math.rint(subtotal*100)/100); //calculo y redondeo para obtener precio final
					break;
				}
			}

			//Total
			String texto_ttl = gStr(R.string.total);
			// The total row leaves the first two columns blank and puts the label and the rounded
			// subtotal in the last two.
			tablaAct.addCell(" ");
			tablaAct.addCell(" ");
			if (verDatosEconomicos == 1){
				tablaAct.addCell(texto_ttl);
				tablaAct.addCell(String.valueOf((float)(Math.rint(subtotal*100)/100)) + " " + moneda);
			}
			if (verDatosEconomicos == 0){tablaAct.addCell(" ");
			tablaAct.addCell(" ");					
			}

			//TABLA DE Observaciones
			PdfPTable tablaObserv = new PdfPTable(1);
			tablaObserv.setSpacingAfter(18);
			tablaObserv.setSpacingBefore(18);
			tablaObserv.addCell(new PdfPCell(new Paragraph(gStr(R.string.observaciones))));
			tablaObserv.addCell(observaciones.toString().substring(14));			

			//TABLA DE CLAUSULAS
			PdfPTable tablaClau = new PdfPTable(1);
			tablaClau.setSpacingAfter(18);
			tablaClau.setSpacingBefore(18);
			tablaClau.addCell(new PdfPCell(new Paragraph(gStr(R.string.clausulas))));
			// The texto_ttl variable is reused here to hold the provider's clause text.
			texto_ttl = oProveedor.getClausulas();
			tablaClau.addCell(texto_ttl);

			//IMAGEN DE PUBLICIDAD
			PdfPTable tablaPublicidad = new PdfPTable(1);
			tablaPublicidad.setSpacingBefore(18);
			// Same null, blank and failed-bitmap handling as the logo, so the one-column table
			// always gets a cell.
			if(oProveedor.getPublicidad() != null && !oProveedor.getPublicidad().trim().equals("")){
				ByteArrayOutputStream baosImagen = new ByteArrayOutputStream();
				Bitmap bitmap = getPreview(oProveedor.getPublicidad(), 550, false);
				if(bitmap == null){
					tablaPublicidad.addCell("");
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baosImagen);
					Image imagen = Image.getInstance(baosImagen.toByteArray());
					tablaPublicidad.addCell(imagen); 
				}
			} else {
				tablaPublicidad.addCell("");
			}

			// This replaces the 18 points of spacing set earlier; the value in place when the
			// table is added is the one that applies.
			tablaAlb.setSpacingBefore (20);
			// Tables built earlier are added only here, which fixes their order on the page.
			documento.add(tablaAlb);
			documento.add(tablaAct);

			//TABLA DE Observaciones
			tablaObserv.setSpacingAfter (25);
			tablaObserv.setSpacingBefore (25);
			documento.add(tablaObserv);

			//TABLA DE CLAUSULAS
			documento.add(tablaClau);

			//TABLA DE PUBLICIDAD
			documento.add(tablaPublicidad);

			//FIRMA ALBARAN
			if(FirmaAlbaran != null) {
				// The signature is scaled to 30% and centred. When there is no signature, the
				// literal text "no imagen" is written instead.
				FirmaAlbaran.scalePercent(30f);
				FirmaAlbaran.setAlignment(Element.ALIGN_CENTER);
				documento.add(FirmaAlbaran);
				documento.add(tablaSeparadora);
			} else {
				documento.add(new Paragraph("no imagen"));
			}

		} catch(DocumentException e) {System.err.println(e.getMessage()); uri_pdf = null;
		} catch (IOException e) {System.err.println(e.getMessage()); uri_pdf = null;}

		// The document is closed even after a caught exception, and uri_pdf is null in that case.
		documento.close();
		return uri_pdf;
	}

}
