/*
 * Builds an A4 delivery-note PDF with iText and writes it to the app working folder, named after
 * the note number. generaFicheroPdf first builds tables for the note number and provider logo,
 * client and provider data, note date and hours, line actions with optional prices, observations,
 * contract clauses and an advertising banner. It adds them in that order and ends with the
 * signature image. Each line's description comes from the ActuacionDAO created in BasicPDF, and
 * verDatosEconomicos decides whether prices and totals are printed.
 */
package com.dorsatix.albaranes.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorsatix.albaranes.AlbaranesSQLiteHelper;
import com.dorsatix.albaranes.R;
import com.dorsatix.albaranes.model.Obj_Actuacion;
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
import java.util.ArrayList;

/**
 * Genera un PDF con un albaran
 */
public class GeneraPdf extends BasicPDF {
	
	public GeneraPdf(Obj_Cliente oCliente, Obj_Empresa oProveedor,
					 Obj_Albaran oAlbaran, ArrayList<Obj_Linea> vLinea,
					 Image FirmaAlbaran, 
					 String observaciones,
					 Integer verDatosEconomicos,
					 String moneda,
					 Context context){
	
		super(oCliente,
				  oProveedor,
				  oAlbaran,				  
				  vLinea,
				  FirmaAlbaran, 
				  observaciones, 
				  verDatosEconomicos,
				  moneda,
				  context		);		
	}
	
	/**
	 * Returns the path stored in uri_pdf. DocumentException and IOException are printed to
	 * standard error rather than thrown, so for those failures the caller receives the path and no
	 * exception.
	 */
	@Override
	public String generaFicheroPdf() {
		//Iniciamos Documento iText
		Document document = new Document(PageSize.A4, 1, 1 , 1, 1);
		try {	
			

			// An existing file with the same note number is overwritten, because FileOutputStream
			// truncates it on opening.
			uri_pdf = AlbaranesSQLiteHelper.getFullWorkingFolder()+File.separator+oAlbaran.getNumAlbaran()+".pdf";

			PdfWriter.getInstance(document, new FileOutputStream(uri_pdf));
			// open() must follow attaching the writer and precede every add call.
			document.open();

			//Espacio de publicidad en el pdf
			PdfPTable tablePublicidad = new PdfPTable(1);
	        // A single empty, borderless cell; this table is added only after the signature, as
	        // trailing space.
	        PdfPCell cellpubli = new PdfPCell(new Paragraph(""));
	        cellpubli.setBorderWidth(0);	        
		 	tablePublicidad.addCell(cellpubli);
			
			// These are relative widths: the label column gets 0.004 of 0.014, about 29%, and the
			// value column about 71%.
			float[] widths ={ 0.004f, 0.01f};

			PdfPTable table = new PdfPTable( widths );
			PdfPCell cell1 = new PdfPCell(new Paragraph(gStr(R.string.datos_cliente)));
			// The header spans both columns, so each following label and value pair fills exactly
			// one row.
			cell1.setColspan(2);			
			table.addCell(cell1);			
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
			
			//TABLA DE LA EMPRESA A LA QUE PERTENECEMOS
			float[] widths3 ={ 0.004f, 0.01f};

			PdfPTable tableproveedor = new PdfPTable( widths3 );
			PdfPCell cellproveedor = new PdfPCell(new Paragraph(gStr(R.string.proveedor)));
			cellproveedor.setColspan(2);
			tableproveedor.addCell(cellproveedor);			
			tableproveedor.addCell(new Paragraph(gStr(R.string.nom_empresa)));
			tableproveedor.addCell(oProveedor.getNombre());			
			tableproveedor.addCell(new Paragraph(gStr(R.string.cif)));
			tableproveedor.addCell(oProveedor.getCif());
			tableproveedor.addCell(new Paragraph(gStr(R.string.direccion)));
			tableproveedor.addCell(oProveedor.getDireccion());
			tableproveedor.addCell(new Paragraph(gStr(R.string.telefono)));
			tableproveedor.addCell(oProveedor.getTelefono());
			tableproveedor.addCell(new Paragraph(gStr(R.string.email)));
			tableproveedor.addCell(oProveedor.getEmail());	
			tableproveedor.addCell(new Paragraph(gStr(R.string.trabajador)));
			tableproveedor.addCell(oProveedor.getTrabajador());
			
			
			// SE INCLUYE EL LOGOTIPO DEL PROVEEDOR EN EL ALBARAN PDF			
			float[] widths1 ={ 0.1f, 0.01f, 0.1f};
			PdfPTable tableLogo = new PdfPTable( widths1 );
			
			
			PdfPCell cellogo = new PdfPCell();
			PdfPCell cellogo2 = new PdfPCell();
			// Spanning all three columns, this borderless cell fills the first row alone and adds
			// 18 points of padding before the note-number and logo row.
			cellogo.setColspan(3);
			cellogo.setPaddingBottom(18);			
			cellogo.setBorderWidth(0);
			cellogo.setBorder(Rectangle.UNDEFINED);
			cellogo2.setBorderWidth(0);
			cellogo2.setBorder(Rectangle.UNDEFINED);
			
			tableLogo.addCell( cellogo );	
			tableLogo.addCell(new Paragraph( gStr(R.string.list_alb_numero) + oAlbaran.getNumAlbaran()));
			tableLogo.addCell( cellogo2 );	
			
			// Logotipo holds a file path. When it is null or blank, an empty cell is added so the
			// three-column row stays complete.
			if (oProveedor.getLogotipo() != null && !oProveedor.getLogotipo().trim().equals("")){
				
				ByteArrayOutputStream imagen = new ByteArrayOutputStream();
				// The logo is downscaled to roughly 300 pixels per side before it is embedded.
				Bitmap bitmap = getPreview(oProveedor.getLogotipo(), 300, false );
				if (bitmap == null) {

					tableLogo.addCell("");

				} else {					
					// Re-encoded as JPEG at quality 100 so iText can build an Image from the
					// bytes.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imagen);
					Image logo = Image.getInstance(imagen.toByteArray());
					tableLogo.addCell(logo);
			}
					
			}else{			
				tableLogo.addCell("");
			}
			document.add(tableLogo);
			
			float[] widths2 ={ 0.1f, 0.01f, 0.1f};

			PdfPTable table2 = new PdfPTable( widths2 );
			PdfPCell cell2 = new PdfPCell();
			PdfPCell cell3 = new PdfPCell();
			cell2.setColspan(3);
			cell2.setPaddingBottom(18);			
			cell2.setBorderWidth(0);
			cell2.setBorder(Rectangle.UNDEFINED);
			cell3.setBorderWidth(0);
			cell3.setBorder(Rectangle.UNDEFINED);

			// Row one is the spacer. Row two holds the client table, an empty gap cell and the
			// provider table, so the two sit side by side.
			table2.addCell( cell2 );			
			table2.addCell( table );	
			table2.addCell( cell3 );	
			table2.addCell(tableproveedor);	

			table.setSpacingAfter( 18 );
			document.add(table2);
			

			// INICIO DE CREACION DE TABLA
			PdfPTable tablealbaran = new PdfPTable(2);
			tablealbaran.setHorizontalAlignment(Element.ALIGN_CENTER);
			
			PdfPCell cellalbaran = new PdfPCell(new Paragraph(gStr(R.string.datos_albaran)));			
			cellalbaran.setColspan(2);
			cellalbaran.setHorizontalAlignment(Element.ALIGN_CENTER);
			tablealbaran.addCell(cellalbaran);			
			tablealbaran.addCell(new Paragraph(gStr(R.string.fecha)));			
			tablealbaran.addCell(oAlbaran.getFechaCreacion());
			
			// SE AÑADEN LAS HORAS DE ENTRADA Y SALIDA
			
			String horaEntrada = null;
			String horaSalida = null;
			
			// A missing start or end hour prints the nohora string instead of a formatted time.
			if (oAlbaran.tieneHoraInicio()) {
				horaEntrada = oAlbaran.formatHoraInicio();
			} else {
				horaEntrada = gStr(R.string.nohora);
			}
			
			if (oAlbaran.tieneHoraFin()) {
				horaSalida = oAlbaran.formatHoraFin();
			} else {
				horaSalida = gStr(R.string.nohora);
			}
			
			tablealbaran.addCell(new Paragraph(gStr(R.string.h_entrada)));
			tablealbaran.addCell(horaEntrada);
			tablealbaran.setSpacingBefore( 18 );
			
			tablealbaran.addCell(new Paragraph(gStr(R.string.h_salida)));			
			tablealbaran.addCell(horaSalida);
			
			//AÑADIR EL TIEMPO TOTAL QUE SE DESCRIBA EN EL ALBARAN
			tablealbaran.addCell(new Paragraph(gStr(R.string.tiempo)));
			int totalMin = oAlbaran.getTiempoTotal();
			if( totalMin > 0 ) {
				// Hours are not padded but minutes are: 125 minutes gives "2:05" and 600 gives
				// "10:00".
				String tiempoTotal =  String.valueOf( totalMin / 60 ) + ":" + ( totalMin % 60 < 10 ? "0" : "" ) + String.valueOf( totalMin % 60 );
				tablealbaran.addCell(tiempoTotal);
			}
			else {
				// Both zero and negative totals print 00:00.
				tablealbaran.addCell("00:00");
			}
			
			float[] widths4 ={ 0.2f, 0.1f, 0.1f, 0.1f};
			
			PdfPTable tableactu = new PdfPTable(widths4);			
			tableactu.setSpacingAfter( 18 );
			tableactu.setSpacingBefore( 18 );
			
			PdfPCell cellalbaranactu = new PdfPCell(new Paragraph(gStr(R.string.actuaciones)));			
			PdfPCell cellalbarancantidad = new PdfPCell(new Paragraph(gStr(R.string.cantidad)));			
			PdfPCell cellalbaranprecio = new PdfPCell(new Paragraph(gStr(R.string.precio)));			
			PdfPCell total = new PdfPCell(new Paragraph(gStr(R.string.total)));
			// In the header row, 1 prints all four titles. 0 prints only description and quantity
			// and puts empty cells under the two price columns.
			if(verDatosEconomicos==1)
			{
			    	tableactu.addCell(cellalbaranactu);			
			    	tableactu.addCell(cellalbarancantidad);
			    	tableactu.addCell(cellalbaranprecio);			
			    	tableactu.addCell(total);
			}
			if(verDatosEconomicos==0)
			{
				tableactu.addCell(cellalbaranactu);				
			    tableactu.addCell(cellalbarancantidad);			    
			    tableactu.addCell("");			
			    tableactu.addCell("");				    
			}
			float totalCosteAlabaran = 0;
			float total_parcial =00;
			float total_albaran = 00;
			float TOTAL = 00;
			
			for(int i = 0; i < vLinea.size(); i++){
				Obj_Linea oLin = vLinea.get(i);
				Log.e("GeneraPDF",  "ID Actuacion: " + oLin.getIdActuacion() + " ["+ i +"]");
				// Each line's description is looked up by its action id in the database, one query
				// per line.
				Obj_Actuacion oAct  = this.oActDAO.getById(oLin.getIdActuacion());
				
				float cantidad = oLin.getCantidad();
				float precio = oLin.getPrecio();
				// Computed in both modes, so totalCosteAlabaran accumulates either way.
				float cantidadParcial = precio * cantidad;
				
				// In modes 0 and 1, each pass adds four cells, which is one full row of the
				// four-column table.
				tableactu.addCell(oAct.getTipo());
				
				
				    switch (verDatosEconomicos) {

				    case 0: 
				    	tableactu.addCell(String.valueOf(cantidad));
					    tableactu.addCell(String.valueOf(""));
					    tableactu.addCell(String.valueOf(""));
					
						totalCosteAlabaran += cantidadParcial;
						break;

					case 1:
						tableactu.addCell(String.valueOf(cantidad));
					    tableactu.addCell(String.valueOf(precio)+moneda);
					    
					    // Rounds to cents with rint, which rounds halves to even. For example,
					    // 12.3456 becomes 1234.56, then 1235, then 12.35.
					    total_parcial = (float) (Math.rint (100.0f*cantidadParcial)/100.0);
					    tableactu.addCell(String.valueOf(total_parcial)+" "+moneda);
					    
					    totalCosteAlabaran += cantidadParcial;
					    TOTAL = (float) (Math.rint (100.0f*totalCosteAlabaran)/100.0);
					    // After the last line, the field totalAlbaran holds the rounded running
					    // total; mode 0 leaves the field unchanged.
					    totalAlbaran = TOTAL;						
						break;
					}
			}
				// AQUI VAMOS A AÑADIR EL TOTAL DEL ALBARAN DE ACTUACIONES
				
					String vacio = " ";
					String totalalbaran = gStr(R.string.total);
							
					// The total row also has four cells: two blanks, then either the label and
					// rounded sum in mode 1 or two more blanks in mode 0.
					tableactu.addCell(vacio);					
					tableactu.addCell(vacio);					
					
					  switch (verDatosEconomicos) {

					  case 0: 
					      tableactu.addCell(vacio);
				    	  tableactu.addCell(vacio);
						break;

					  case 1:
					    	tableactu.addCell(totalalbaran);
					    	// Rounded from the unrounded sum of line amounts, so it can differ by
					    	// a cent from adding up the printed per-line figures.
					    	total_albaran =  (float) (Math.rint (100.0f*totalCosteAlabaran)/100.0);
					    	tableactu.addCell(String.valueOf(total_albaran)+" "+moneda);
						break;						
					}
			// SE AÑADEN OBSERVACIONES PREDEFINIDAS	
	
			PdfPTable tableobs = new PdfPTable(1);
			 tableobs.setSpacingAfter( 18 );
			 tableobs.setSpacingBefore( 18 );
			 PdfPCell cellobs = new PdfPCell(new Paragraph(gStr(R.string.observaciones))); 
			 tableobs.addCell(cellobs);
			 // Only the text after the first 14 characters of observaciones is printed.
			 tableobs.addCell(observaciones.toString().substring(14));
			
			
			// SE AÑADEN CONDICIONES GENERALES DE CONTRATACION EN LA PREFERENCIAS DE LA EMPRESA
			
			PdfPTable tableclausulas = new PdfPTable(1);	
			 tableclausulas.setSpacingAfter( 18 );
			 tableclausulas.setSpacingBefore( 18 );
			 PdfPCell cellclausulas= new PdfPCell(new Paragraph(gStr(R.string.clausulas))); 
			 tableclausulas.addCell(cellclausulas);
			 tableclausulas.addCell(oProveedor.getClausulas());
			 
			 // AQUI SE AÑADE LA IMAGEN DE PUBLICIDAD 
			 
			 PdfPTable tablebaner = new PdfPTable(1);
			 tablebaner.setSpacingBefore(18);		

			 
			  
				// Handled like the logo, as a file path, but with a 550-pixel limit; a blank or
				// undecodable path adds an empty cell.
				if (oProveedor.getPublicidad() != null && !oProveedor.getPublicidad().trim().equals("")){
					
					ByteArrayOutputStream baner = new ByteArrayOutputStream();
					Bitmap bitmap = getPreview(oProveedor.getPublicidad(), 550, false );
					if (bitmap == null) {

						tablebaner.addCell("");

					} else {					
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baner);
						Image banerImagen = Image.getInstance(baner.toByteArray());
						tablebaner.addCell(banerImagen);
				}
						
				}else{			
					tablebaner.addCell("");
				}
			
			// SE IMPRIME LA TABLA DE HORAS DE ENTRADA Y SALIDA
			tablealbaran.setSpacingBefore( 20 );
			document.add(tablealbaran);
			
			// SE AÑADEN LA TABLAS DE ACTUACIONES
			document.add(tableactu);
			
			// SE AÑADE LA TABLA DE OBSERVACIONES
			tableobs.setSpacingAfter( 25 );
			 // Spacing is raised to 25 points above and below just before the table is added.
			 tableobs.setSpacingBefore( 25 );		 
			 document.add(tableobs);
			 
			// SE AÑADE LA TABLA DE CLAUSULAS
			document.add(tableclausulas);
			
			// SE IMPRIME LA IMAGEN DEL ESPACIO DE PUBLICIDAD
			document.add(tablebaner);
			
			// SE AÑADE LA FIRMA DEL ALBARAN SI EXISTE

			if(FirmaAlbaran!=null)
			{
					// The signature is scaled to 30% of its size and centered; the empty
					// tablePublicidad is added only in this branch.
					FirmaAlbaran.scalePercent(30f);
					FirmaAlbaran.setAlignment(Element.ALIGN_CENTER);
					document.add(FirmaAlbaran);
					
					document.add(tablePublicidad);					
			}
			else
			{
				// Without a signature, a plain "no imagen" text line takes its place.
				document.add(new Paragraph("no imagen"));					
			}

		} catch (DocumentException de) {
			// Errors are only printed. The finally block still closes the document, and the method
			// returns uri_pdf.
			System.err.println(de.getMessage());
		} catch (IOException ioe) {
			System.err.println(ioe.getMessage());
		} finally {
		// Runs after any exception too, caught or unchecked such as the substring or unboxing
		// failures.
		document.close();
		}
		
		return uri_pdf;
	}

	
}
