/*
 * Builds an A4 delivery-note PDF with iText from a client, a supplier, a note and its lines, and
 * writes it to the working folder under the note number. The constructor passes the shared data to
 * BasicPDF and keeps one header bitmap. generaFicheroPdf then adds tables to the page in order:
 * header image, note number with date and technician, supplier email, client details, the lines,
 * the total, observations, clauses and signature. The verDatosEconomicos flag chooses whether
 * prices and totals are printed (1) or left blank (0).
 */
package com.dorsatix.albaranes.PDF;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorsatix.albaranes.AlbaranesSQLiteHelper;
import com.dorsatix.albaranes.R;
import com.dorsatix.albaranes.model.Obj_Albaran;
import com.dorsatix.albaranes.model.Obj_Cliente;
import com.dorsatix.albaranes.model.Obj_Empresa;
import com.dorsatix.albaranes.model.Obj_Linea;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * BasicPDF variant whose only extra state is a header bitmap supplied by the caller.
 */
public class GeneraPdfGuadalquivir extends BasicPDF {

	/**
	 * Drawn full width at the top of the first page; it must be non-null, because generaFicheroPdf
	 * calls compress on it.
	 */
	Bitmap logo;
	public GeneraPdfGuadalquivir(Obj_Cliente oCliente,
			Obj_Empresa oProveedor, Obj_Albaran oAlbaran,
			ArrayList<Obj_Linea> vLinea, Image firmaAlbaran,String observaciones,Integer verDatosEconomicos, String moneda, Context context,Bitmap logo) {
		// The fields read later in this class (oCliente, oProveedor, oAlbaran, vLinea,
		// FirmaAlbaran, observaciones, verDatosEconomicos, moneda) are inherited, so this call
		// must run before generaFicheroPdf.
		super(oCliente, oProveedor, oAlbaran, vLinea, firmaAlbaran, observaciones, verDatosEconomicos, moneda, context);
		
		this.logo = logo;
		
	}
	/**
	 * Returns the path stored in uri_pdf; the one-point margins let the content run almost to the
	 * page edges.
	 */
	@Override
	public String generaFicheroPdf() {
				/* Creo el documento. */
		Document documento = new Document(PageSize.A4,
				1.f,
				1.f,
				1.f,
				1.f);
		try {

			/* Indico donde lo voy a guardar. */
			uri_pdf = AlbaranesSQLiteHelper.getFullWorkingFolder() + File.separator + oAlbaran.getNumAlbaran() + ".pdf";

			// Opening the stream creates the file or truncates an existing one with the same note
			// number; a missing folder throws an IOException, which the outer catch handles.
			PdfWriter.getInstance(documento, new FileOutputStream(uri_pdf));
			/* Lo abro. */
			documento.open();
			
			// A one-column table wraps the header image so that it is scaled to the full content
			// width.
			PdfPTable tableDatosGuadalquivir = new PdfPTable(1);
			PdfPCell celldatosGuadalquivir = new PdfPCell();
			celldatosGuadalquivir.setBorderWidth(0);
			celldatosGuadalquivir.setBorder(Rectangle.UNDEFINED);
			
			

        	/*CARGO EL LOGO DE CABECERA*/
        	ByteArrayOutputStream ImagenDatosGuadalquivir = new ByteArrayOutputStream();
	        // PNG is lossless, so Android ignores the quality value of 100 for this format.
	        logo.compress(Bitmap.CompressFormat.PNG, 100, ImagenDatosGuadalquivir);
	        com.itextpdf.text.Image banerImagenDatos=null;
			// A failure to decode the bytes is only printed, and the layout continues past it.
			try {
				banerImagenDatos = com.itextpdf.text.Image.getInstance(ImagenDatosGuadalquivir.toByteArray());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			celldatosGuadalquivir.addElement(banerImagenDatos);
			tableDatosGuadalquivir.addCell(celldatosGuadalquivir);
			documento.add(tableDatosGuadalquivir);
			

			float  bparcial = 0.1f;
			float[] widthsalbaran = new float[] {bparcial, bparcial,bparcial};
			// PdfPTable widths are relative, so three values of 0.1 give three equal columns:
			// number, date and technician.
			PdfPTable tableNumalbaran = new PdfPTable(widthsalbaran);
			tableNumalbaran.setHorizontalAlignment(Element.ALIGN_CENTER);
			tableNumalbaran.addCell(oAlbaran.getNumAlbaran());
			
			// Each labelled cell holds a string resource, a line break, then the value, so the
			// label sits above the data.
			Paragraph cellfechalbaran = new Paragraph(gStr(R.string.fecha_gualdalquivir) +
		    		  "\n" +
		    		  oAlbaran.getFechaCreacion());
			tableNumalbaran.addCell(cellfechalbaran);
			
			
			Paragraph cellTecnicoAlbaran = new Paragraph(gStr(R.string.tecnico) +
		    		  "\n" +
		    		  oProveedor.getTrabajador());
			tableNumalbaran.addCell(cellTecnicoAlbaran);

			PdfPTable tablerEmailProveedor= new PdfPTable(1);
			tablerEmailProveedor.setHorizontalAlignment(Element.ALIGN_CENTER);
			Paragraph cellEmailProveedor = new Paragraph(gStr(R.string.email_proveedor) +
		    		  "\n" +
		    		  oProveedor.getEmail());
			tablerEmailProveedor.addCell(cellEmailProveedor);
			
			// Two equal columns; name and CIF fill row one, address and phone fill row two, and
			// the email cell spans both columns to complete row three.
			float[] widthsCli = new float[] {bparcial, bparcial};
			PdfPTable tableCliente= new PdfPTable(widthsCli);
			
			Paragraph cellnomcliente = new Paragraph(gStr(R.string.nombre_cli) +
		    		  "\n" +
		    		  oCliente.getNombre());
			tableCliente.addCell(cellnomcliente);
			
			Paragraph celldirecciongualda = new Paragraph(gStr(R.string.cif) +
		    		  "\n" +
		    		  oCliente.getCif());
			tableCliente.addCell(celldirecciongualda);
			
			Paragraph celldireccogualda2 = new Paragraph(gStr(R.string.direccion_gualdalquivir) +
		    		  "\n" +
		    		   oCliente.getDireccion());
			tableCliente.addCell(celldireccogualda2);
			
			Paragraph cellemailsgualda3 = new Paragraph(gStr(R.string.telefono_gualdalquivir) +
		    		  "\n" +
		    		   oCliente.getTelefono());
			tableCliente.addCell(cellemailsgualda3);
			
			PdfPCell cellemailsgualda4 = new PdfPCell(new Paragraph(gStr(R.string.email_cliente) + "\n" +
		    		   oCliente.getEmail()));
			cellemailsgualda4.setColspan(2);
			tableCliente.addCell(cellemailsgualda4);
			
			// One column holding a single borderless, empty cell.
			PdfPTable tablePublicidad= new PdfPTable(1);
			PdfPCell cellpubli = new PdfPCell(new Paragraph(""));
			cellpubli.setBorderWidth(0);
			tablePublicidad.addCell(cellpubli);
			
			// The ratio 0.004 to 0.01 is 2 to 5, so the label column gets 2/7 of the width (about
			// 29%); the heading cell spans both columns, and label/value pairs follow.
			float[] widths = new float[] {0.004f, 0.01f};
			PdfPTable table = new PdfPTable(widths);
			PdfPCell cellDatosCliente = new PdfPCell(new Paragraph(gStr(R.string.datos_cliente)));
			cellDatosCliente.setColspan(2);
			table.addCell(cellDatosCliente);
			table.addCell(new Paragraph(gStr(R.string.nombre_cli)));
			table.addCell(oCliente.getNombre());
			table.addCell(new Paragraph(gStr(R.string.direccion)));
			table.addCell(oCliente.getDireccion());
			table.addCell(new Paragraph(gStr(R.string.telefono)));
			table.addCell(oCliente.getTelefono());
			table.addCell(new Paragraph(gStr(R.string.email)));
			table.addCell(oCliente.getEmail());
			table.addCell(new Paragraph(gStr(R.string.cif)));
			table.addCell(oCliente.getCif());
			
			// Widths 0.1, 0.01 and 0.10 give a 10:1:10 split; the first cell spans all three
			// columns as a borderless spacer with 18 points of padding below it.
			float[] widthsLogo = new float[] {0.1f, 0.01f, 0.10f};
			PdfPTable tableLogo = new PdfPTable(widthsLogo);
			PdfPCell celgolo = new PdfPCell();
			PdfPCell celgolo2 = new PdfPCell();

			celgolo.setColspan(3);
			celgolo.setPaddingBottom(18);
			celgolo.setBorderWidth(0);
			celgolo.setBorder(Rectangle.UNDEFINED);
			celgolo2.setBorderWidth(0);
			celgolo2.setBorder(Rectangle.UNDEFINED);

			tableLogo.addCell(celgolo);
			tableLogo.addCell(new Paragraph(oAlbaran.getNumAlbaran()));
			tableLogo.addCell(celgolo2);
			
			// Genero un objeto Image a partir del campo Logotipo.
			if (oProveedor.getLogotipo()!= null && !oProveedor.getLogotipo().trim().equals("")){
				ByteArrayOutputStream imagen = new ByteArrayOutputStream();
				
				// A null preview still adds an empty cell, so every branch below leaves the row
				// with exactly three cells.
				Bitmap bitmap = this.getPreview(oProveedor.getLogotipo(), 300, false);
				if (bitmap==null)
					tableLogo.addCell("");
	    		else {
	    			// The supplier logo is encoded as JPEG at maximum quality before iText reads
	    			// the bytes.
	    			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imagen);
	    			com.itextpdf.text.Image logo = com.itextpdf.text.Image.getInstance(imagen.toByteArray());
	    			tableLogo.addCell(logo);
	    		}
			}
			else
			    tableLogo.addCell("");
			
			// Tables appear on the page in the order they are added, each separated by 20 points
			// above it.
			tableNumalbaran.setSpacingBefore(20);
			documento.add(tableNumalbaran);
			tablerEmailProveedor.setSpacingBefore(20);
			documento.add(tablerEmailProveedor);
			tableCliente.setSpacingBefore(20);
			documento.add(tableCliente);
			
			float[] widthsclientes = new float[] {0.1f, 0.01f, 0.10f};
			PdfPTable table2 = new PdfPTable(widthsclientes);
			PdfPCell cellCabecera = new PdfPCell();
			PdfPCell celblanco1 = new PdfPCell();
			
			cellCabecera.setColspan(3);
			cellCabecera.setPaddingBottom(18);
			cellCabecera.setBorderWidth(0);
			cellCabecera.setBorder(Rectangle.UNDEFINED);
			celblanco1.setBorderWidth(0);
			celblanco1.setBorder(Rectangle.UNDEFINED);
			// The heading cell spans all three columns, so the client table and blank cell begin
			// the next row.
			table2.addCell(cellCabecera);                                                    // fila 1
			table2.addCell(table);
			table2.addCell(celblanco1);
			table.setSpacingAfter(18);

			// Widths 0.3, 0.1, 0.1 and 0.1 give the description column half the width (0.3 of
			// 0.6).
			float []  widthsactu = new float[] { 0.3f , 0.1f , 0.1f, 0.1f};
			PdfPTable tableactu = new PdfPTable(widthsactu);
			tableactu.setSpacingAfter(18);
			tableactu.setSpacingBefore(18);
			
			
			 // ----------------------------- div actuaciones ---------------------------
			//La cabecera de actuaciones son cuatro celdas
			PdfPCell cellalbaranactu = new PdfPCell(new Paragraph(gStr(R.string.actuaciones_gualdalquivir)));
			PdfPCell cellalbarancantidad = new PdfPCell(new Paragraph(gStr(R.string.cantidad)));
			PdfPCell cellalbaranprecio = new PdfPCell(new Paragraph(gStr(R.string.precio)));
			PdfPCell total = new PdfPCell(new Paragraph(gStr(R.string.total_gualdalquivir)));
			
			// With 0 the price and total headings are replaced by empty cells so that the four
			// columns still line up; any value other than 0 or 1 adds no header row.
			if (verDatosEconomicos==1){
				tableactu.addCell(cellalbaranactu);
				tableactu.addCell(cellalbarancantidad);
				tableactu.addCell(cellalbaranprecio);
				tableactu.addCell(total);
				}
			if (verDatosEconomicos==0){
				tableactu.addCell(cellalbaranactu);
				tableactu.addCell(cellalbarancantidad);
				tableactu.addCell("");
				tableactu.addCell("");
				}
	

			
			// Holds the sum of unrounded line amounts; rounding is applied only to the values that
			// are printed.
			float totalCosteAlabaran = (float) 0.0;
			// Lineas de albaran info albaran
			for (int i = 0; i < vLinea.size(); i++) {
				// fila i
				Obj_Linea oLin = vLinea.get(i);
				// Each line's activity is looked up by its id, and its type is printed as the
				// description.
				String actuacion = oActDAO.getById(oLin.getIdActuacion()).getTipo();
				Float cantidad = oLin.getCantidad();
				Float precio = oLin.getPrecio();
				// Line amount, for example 2.5 units at 3.0 gives 7.5.
				Float cantidadParcial = precio*cantidad;
				
				tableactu.addCell(actuacion);
				
				// The quantity is printed for both 1 and 0; only price and amount depend on the
				// flag.
				if (verDatosEconomicos==1) tableactu.addCell(String.valueOf(cantidad));
				
				if (verDatosEconomicos==0) tableactu.addCell(String.valueOf(cantidad));
				
				if (verDatosEconomicos==1) {
					tableactu.addCell(String.valueOf(precio)+ moneda);
	
					// Rounds to two decimals: 7.456 becomes 745.6, rint gives 746, and the result
					// is 7.46; rint rounds half to even, so 0.125 gives 12.5, then 12, then 0.12.
					float precio_parcial = (float)(Math.rint(cantidadParcial*100)/100);
					tableactu.addCell(String.valueOf(precio_parcial) + " " + moneda);
					
					totalCosteAlabaran += cantidadParcial;
					float total_albaran = (float)(Math.rint(totalCosteAlabaran*100)/100);
					// Updated after each line, so after the loop it holds the rounded total of all
					// lines; with 0 or with no lines this loop leaves it unchanged.
					this.totalAlbaran = total_albaran;
				}
				if (verDatosEconomicos==0) {
					tableactu.addCell(String.valueOf(""));
					tableactu.addCell(String.valueOf(""));
					// The total is still accumulated when prices are hidden, but it is printed
					// only when the flag is 1.
					totalCosteAlabaran += cantidadParcial;
				}
			}
						
			// celdas en blanco tras las lineas
			String vacio = " ";
			// Two single-space cells are added after the last line.
			tableactu.addCell(vacio);
			tableactu.addCell(vacio);
			

			// ----------------- div totales -------------------------
			float  bparcialtotal = 0.3f;
			float  bparcialtot = 0.1f;
			float[] widthstotales = new float[] {bparcialtotal, bparcialtot, bparcialtot, bparcialtot};
			PdfPTable tablesgualda= new PdfPTable(widthstotales);
			String tableblanco = "";
			
			PdfPCell cellblanco1tablatotal = new PdfPCell(new Paragraph(tableblanco));
			cellblanco1tablatotal.setBorderWidth(0);
			cellblanco1tablatotal.setBorder(Rectangle.UNDEFINED);
			if (verDatosEconomicos==1){
				PdfPCell celltotalgualda1 = new PdfPCell(new Paragraph(gStr(R.string.total)));
				PdfPCell celltotalgualda2 = new PdfPCell(new Paragraph(tableblanco));
				float total_albaran_gual = (float)(Math.rint(totalCosteAlabaran*100)/100);
				PdfPCell celltotalgualda3 = new PdfPCell(new Paragraph(String.valueOf(total_albaran_gual) + " " + this.moneda));
			}
			if (verDatosEconomicos==0){
				PdfPCell celltotalgualda1 = new PdfPCell(new Paragraph(tableblanco));
				PdfPCell celltotalgualda2 = new PdfPCell(new Paragraph(tableblanco));
				PdfPCell celltotalgualda3 = new PdfPCell(new Paragraph(tableblanco));
			}
			
			// totales 
			PdfPTable tabletotales= new PdfPTable(widthstotales);
			tabletotales.setSpacingAfter(18);
			
			PdfPCell cblancotot = new PdfPCell(new Paragraph(tableblanco));
			cblancotot.setBorderWidth(0);
			cblancotot.setBorder(Rectangle.UNDEFINED);
			PdfPCell celltot1 = new PdfPCell(new Paragraph(gStr(R.string.total)));
			PdfPCell celltot2 = new PdfPCell(new Paragraph(tableblanco));
			// Rounded in the same way as the line amounts; with no lines the sum stays 0.0 and
			// prints as 0.0 followed by the currency.
			float total_albaran_gual = (float)(Math.rint(totalCosteAlabaran*100)/100);
			PdfPCell celltot4 = new PdfPCell(new Paragraph(String.valueOf(total_albaran_gual) + " " + this.moneda));
			
			// The row reads: borderless blank under the description column, the label, a blank,
			// and the amount.
			tabletotales.addCell(cblancotot);
			tabletotales.addCell(celltot1);
			tabletotales.addCell(celltot2);
			tabletotales.addCell(celltot4);
			
			PdfPTable tableobs= new PdfPTable(1);
			tableobs.setSpacingAfter(18);
			tableobs.setSpacingBefore(18);
			PdfPCell cellobs = new PdfPCell(new Paragraph(gStr(R.string.observaciones) +
	    		  "\n" +
	    		  observaciones.toString().substring(14)));
			// The cell text drops the first 14 characters of observaciones, so it must be at least
			// 14 characters long, or substring throws an unchecked exception that is not caught
			// here.
			tableobs.addCell(cellobs);
			
			// añado las clausulas
			PdfPTable tableclausulas= new PdfPTable(1);
			tableclausulas.setSpacingAfter(18);
			tableclausulas.setSpacingBefore(18);
			PdfPCell cellclausulas = new PdfPCell(new Paragraph(gStr(R.string.clausulas) +
	    		  "\n" +
	    		  oProveedor.getClausulas()));
			tableclausulas.addCell(cellclausulas);

			// Page order from here is lines, total (only when the flag is 1), observations,
			// clauses, and then the signature block.
			documento.add(tableactu);
			// These calls replace the 18-point spacing set earlier, because they run before the
			// table is added.
			tableobs.setSpacingAfter(25);
			tableobs.setSpacingBefore(25);
			if (verDatosEconomicos==1) documento.add(tabletotales);
			documento.add(tableobs);
			documento.add(tableclausulas);
			
			// -------------------------------- Firmas -------------------------
			// firma del cliente solo si hay imagen de firma
			if (FirmaAlbaran !=null){
				PdfPTable tablefirma= new PdfPTable(1);
				// The signature image is drawn at 20% of its own size and aligned left inside a
				// 15-point padded cell.
				FirmaAlbaran.scalePercent(20);
				FirmaAlbaran.setAlignment(PdfPTable.ALIGN_LEFT);
				PdfPCell cellTextoFirma = new PdfPCell(new Paragraph(gStr(R.string.firma_cliente)));
				cellTextoFirma.setBorder(PdfPCell.NO_BORDER);
				tablefirma.addCell(cellTextoFirma);
				PdfPCell cfirma = new PdfPCell(FirmaAlbaran);
				cfirma.setPadding(15);
				// La añado a la tabla
				tablefirma.addCell(cfirma);
				// añado la tabla al documento
				documento.add(tablefirma);
			}
			else {
				// With no signature image, a short plain-text paragraph takes the place of the
				// signature block.
				documento.add(new Paragraph("no imagen"));
			}
			

		} catch (DocumentException de) {
			// Only the message is printed; the method still closes the document and returns the
			// path.
			System.err.println(de.getMessage());
		} catch (IOException ioe) {
			System.err.println(ioe.getMessage());
		} finally {
		// The document is closed after any exception, which finishes the file.
		documento.close();
		}
		// The path is returned even after a caught error, so the file there may hold only the
		// content added before the failure.
		return this.uri_pdf;

	}

}
