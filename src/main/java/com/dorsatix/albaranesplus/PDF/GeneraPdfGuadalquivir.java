/*
 * Writes an A4 PDF for one Obj_Albaran using the client, supplier, line and configuration data
 * held by the BasicPDF base class, plus a bitmap logo given to the constructor. generaFicheroPdf
 * opens the file named by UtilFunciones.getFilename4PDF and writes, in order: the logo, a
 * number/date/worker row, the supplier email, the client details, the line table, a rounded grand
 * total (only when verDatosEconomicos is 1), observations, clauses and the signature. Each line's
 * type is looked up through oActDAO, and the running total is also stored in the inherited
 * totalAlbaran field. A DocumentException or IOException makes the method return null instead of
 * the file path.
 */
package com.dorsatix.albaranesplus.PDF;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorsatix.albaranesplus.R;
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
import java.net.MalformedURLException;
import java.util.ArrayList;

public class GeneraPdfGuadalquivir extends BasicPDF {

    /**
     * Set once by the constructor and compressed at the top of generaFicheroPdf without a null
     * check, so it must be non-null before that method is called.
     */
    Bitmap logo;

    /**
     * Everything except img_logo is handed to BasicPDF; the bitmap is kept only in logo.
     */
    public GeneraPdfGuadalquivir(Obj_Cliente oCliente, Obj_Empresa oProveedor, Obj_Albaran oAlbaran, ArrayList<Obj_Linea> vLinea, Image firma, String imagen, Obj_Configuracion oConf, Context ctx, Bitmap img_logo) {
        super(oCliente, oProveedor, oAlbaran, vLinea, firma, imagen, oConf, ctx);
        this.logo = img_logo;
    }

    /**
     * Genera un fichero PDF con los datos de Proveedor, Cliente y Albaran.
     * @return uri_pdf devuelve un String con la ubicación en disco del PDF.
     */
    @Override
    public String generaFicheroPdf() {

        // Margins of one point on every side, so the page content uses almost the whole A4 area.
        Document Documento = new Document(PageSize.A4, 1f, 1f, 1f, 1f);
        try {

            // uri_pdf is the inherited field that is returned at the end; it is assigned before
            // writing so the success path returns the same path the writer used.
            uri_pdf = UtilFunciones.getFilename4PDF(myContext, oAlbaran.getNumAlbaran(), true);


            // The writer has to be bound to the document before open(), or nothing added later
            // reaches the file.
            PdfWriter.getInstance(Documento, new FileOutputStream(uri_pdf));

            Documento.open();
            //Se crea una tabla de 1 columna para posicionar en ella el logotipo
            PdfPTable tablaLogo = new PdfPTable(1);


            PdfPCell celdaLogo = new PdfPCell();
            celdaLogo.setBorderWidth(0);
            // Zero width plus Rectangle.UNDEFINED keeps the logo cell free of visible lines.
            celdaLogo.setBorder(Rectangle.UNDEFINED);

            //Conversión del logotipo a imagen.
            Image logoAlbaran = null;
            ByteArrayOutputStream stream_logoAlb = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect; the resulting bytes are what
            // Image.getInstance decodes below.
            logo.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, stream_logoAlb);

            try {
                // If decoding fails the exception is only printed and logoAlbaran is still null
                // when it reaches addElement.
                logoAlbaran = Image.getInstance(stream_logoAlb.toByteArray());
            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
            celdaLogo.addElement(logoAlbaran);
            tablaLogo.addCell(celdaLogo);
            // The logo table is the first element added, so it appears at the top of the first
            // page.
            Documento.add(tablaLogo);

            /********************************************
             * Tabla para introducir el número de albarán, fecha y tecnico
             *******************************************/
            float[] medidaEmpresa = {0.1f, 0.1f, 0.1f};
            // Three equal relative widths, so each of the number, date and worker cells gets one
            // third of the table width.
            PdfPTable tablaEmpresa = new PdfPTable(medidaEmpresa);
            tablaEmpresa.setHorizontalAlignment(Element.ALIGN_CENTER);


            //Línea de la tabla

            tablaEmpresa.addCell(oAlbaran.getNumAlbaran());
            // The newline puts each label above its value inside the same cell.
            tablaEmpresa.addCell(new Paragraph(gStr(R.string.fecha_gualdalquivir) + "\n" + oAlbaran.getFechaCreacionWithFormat()));
            tablaEmpresa.addCell(new Paragraph(gStr(R.string.tecnico) + "\n" + oProveedor.getTrabajador()));

            //Tabla para el email del proveedor

            PdfPTable tablaEmailProveedor = new PdfPTable(1);
            tablaEmailProveedor.setHorizontalAlignment(Element.ALIGN_CENTER);

            tablaEmailProveedor.addCell(new Paragraph(gStr(R.string.email_proveedor) + "\n" + oProveedor.getEmail()));

            //TABLA PARA AÑADIR EL NOMBRE, CIF, DIRECCIÓN, TELEFONO
            // Y EMAIL DEL CLIENTE.


            float[] medidaDatosEmpresa = {0.1f, 0.1f};
            // Two equal columns: the four label/value cells fill two rows, and the email cell
            // below spans both columns to form a third row.
            PdfPTable tablaDatosEmpresa = new PdfPTable(medidaDatosEmpresa);
            tablaDatosEmpresa.addCell(new Paragraph(gStr(R.string.nombre_cli) + "\n" + oCliente.getNombre()));
            tablaDatosEmpresa.addCell(new Paragraph(gStr(R.string.cif) + "\n" + oCliente.getCif()));
            tablaDatosEmpresa.addCell(new Paragraph(gStr(R.string.direccion_gualdalquivir) + "\n" + oCliente.getDireccion()));
            tablaDatosEmpresa.addCell(new Paragraph(gStr(R.string.telefono_gualdalquivir) + "\n" + oCliente.getTelefono()));
            PdfPCell celdaVacia = new PdfPCell(new Paragraph(gStr(R.string.email_cliente) + "\n" + oCliente.getEmail()));
            celdaVacia.setColspan(2);
            tablaDatosEmpresa.addCell(celdaVacia);

            PdfPTable tablaV = new PdfPTable(1);
            PdfPCell celdaV = new PdfPCell(new Paragraph(""));
            celdaV.setBorderWidth(0);
            tablaV.addCell(celdaV);



            // Relative widths 0.004 and 0.01 give the label column 0.004/0.014, about 29% of the
            // width, and the value column the rest.
            float[] medidaColumnasDatosCliente = {0.004f, 0.01f};
            PdfPTable tablaDatosCliente = new PdfPTable(medidaColumnasDatosCliente);

            // The header spans both columns, so the five label/value pairs that follow each start
            // on a fresh row.
            PdfPCell celdaDatosCliente = new PdfPCell(new Paragraph(gStr(R.string.datos_cliente)));
            celdaDatosCliente.setColspan(2);
            tablaDatosCliente.addCell(celdaDatosCliente);

            tablaDatosCliente.addCell(new Paragraph(gStr(R.string.nombre_cli)));
            tablaDatosCliente.addCell(oCliente.getNombre());
            tablaDatosCliente.addCell(new Paragraph(gStr(R.string.direccion)));
            tablaDatosCliente.addCell(oCliente.getDireccion());
            tablaDatosCliente.addCell(new Paragraph(gStr(R.string.telefono)));
            tablaDatosCliente.addCell(oCliente.getTelefono());
            tablaDatosCliente.addCell(new Paragraph(gStr(R.string.email)));
            tablaDatosCliente.addCell(oCliente.getEmail());
            tablaDatosCliente.addCell(new Paragraph(gStr(R.string.cif)));
            tablaDatosCliente.addCell(oCliente.getCif());

            float[] dimensiones = {0.1f, 0.01f, 0.1f};
            // Relative widths 10:1:10 out of 21; the first cell spans all three columns as a
            // borderless spacer row with 18 points of bottom padding.
            PdfPTable N_albaranCliente = new PdfPTable(dimensiones);


            PdfPCell celdaN_albaran = new PdfPCell();
            PdfPCell celdaN_clientes = new PdfPCell();

            celdaN_albaran.setColspan(3);
            celdaN_albaran.setPaddingBottom(18);
            celdaN_albaran.setBorderWidth(0);
            celdaN_albaran.setBorder(Rectangle.UNDEFINED);
            celdaN_clientes.setBorderWidth(0);
            celdaN_clientes.setBorder(Rectangle.UNDEFINED);

            N_albaranCliente.addCell(celdaN_albaran);
            N_albaranCliente.addCell(new Paragraph(oAlbaran.getNumAlbaran()));
            N_albaranCliente.addCell(celdaN_clientes);

            //*********LOGOTIPO********//
            if (oProveedor.getLogotipo() != null) {
                // Exactly one logo cell is added in every case: an empty text when the logo value
                // is null, blank after trimming, or gives no preview, and the image otherwise.
                if (!oProveedor.getLogotipo().trim().equals("")) {
                    ByteArrayOutputStream stream_logotipo = new ByteArrayOutputStream();
                    Bitmap bitLogo = getPreview(oProveedor.getLogotipo(), 300, false);

                    if (bitLogo == null) {
                        N_albaranCliente.addCell("");
                    } else {
                        // Image.getInstance can throw IOException here, which the outer catch
                        // turns into a null return.
                        bitLogo.compress(Bitmap.CompressFormat.JPEG, 100, stream_logotipo);
                        Image logotipo = Image.getInstance(stream_logotipo.toByteArray());
                        N_albaranCliente.addCell(logotipo);
                    }

                } else {
                    N_albaranCliente.addCell("");

                }
            }

            // Handles the null case left out of the block above, so the two blocks together always
            // add a single cell.
            if (oProveedor.getLogotipo() == null) {
                N_albaranCliente.addCell("");


            }

/***********************************************
 * Añadiendo las tablas al documento.
 ***********************************************/

            tablaEmpresa.setSpacingBefore(20);
            // Each table gets 20 points of space above it, and they are added in the order they
            // appear on the page.
            Documento.add(tablaEmpresa);

            tablaEmailProveedor.setSpacingBefore(20);
            Documento.add(tablaEmailProveedor);

            tablaDatosEmpresa.setSpacingBefore(20);
            Documento.add(tablaDatosEmpresa);

            float[] dimensionesAux = {0.1f, 0.01f, 0.1f};
            // Same 10:1:10 layout as N_albaranCliente: a spacer row across all columns, then the
            // client table in the first column and a borderless cell next to it.
            PdfPTable tablaAux = new PdfPTable(dimensionesAux);

            PdfPCell celdaVacia1 = new PdfPCell();
            PdfPCell celdaVacia2 = new PdfPCell();

            celdaVacia1.setColspan(3);
            celdaVacia1.setPaddingBottom(18);
            celdaVacia1.setBorderWidth(0);
            celdaVacia1.setBorder(Rectangle.UNDEFINED);

            celdaVacia2.setBorderWidth(0);
            celdaVacia2.setBorder(Rectangle.UNDEFINED);


            tablaAux.addCell(celdaVacia1);

            tablaAux.addCell(tablaDatosCliente);
            tablaAux.addCell(celdaVacia2);
            tablaDatosCliente.setSpacingAfter(18);

            /**
             * Creación de las columnas para albaran
             */

            float[] columnas = {0.3f, 0.1f, 0.1f, 0.1f};
            // Four columns at 0.3:0.1:0.1:0.1, so the description column takes half the width (0.3
            // of 0.6).
            PdfPTable tabla = new PdfPTable(columnas);
            tabla.setSpacingAfter(18);
            tabla.setSpacingBefore(18);

            PdfPCell columna_empresa = new PdfPCell(
                    new Paragraph(gStr(R.string.actuaciones_gualdalquivir)));
            PdfPCell columna_cantidad = new PdfPCell(
                    new Paragraph(gStr(R.string.cantidad)));
            PdfPCell columna_precio = new PdfPCell(new Paragraph(gStr(R.string.precio)));
            PdfPCell columna_total = new PdfPCell(new Paragraph(gStr(R.string.total_gualdalquivir)));


            // verDatosEconomicos is inherited; 1 shows the price and total headers, 0 puts blanks
            // in their place so the header row still has four cells, and any other value adds no
            // header row.
            if (verDatosEconomicos == 1) {
                tabla.addCell(columna_empresa);
                tabla.addCell(columna_cantidad);
                tabla.addCell(columna_precio);
                tabla.addCell(columna_total);
            }

            if (verDatosEconomicos == 0) {
                tabla.addCell(columna_empresa);
                tabla.addCell(columna_cantidad);
                tabla.addCell("");
                tabla.addCell("");
            }

            float totalGeneral = 0;
            // For 0 and 1 each line adds four cells (type, quantity, price or blank, total or
            // blank), so rows stay aligned with the header.
            for (int i = 0; i < vLinea.size(); i++) {

                Obj_Linea linea = vLinea.get(i);
                // Each line's idActuacion must resolve through oActDAO, since getTipo is called
                // directly on the result.
                String tipoActuacion = oActDAO.getById(linea.getIdActuacion()).getTipo();

                Float cantidad = linea.getCantidad();
                Float precio = linea.getPrecio();
                // Both Float values are unboxed here, so a line with a null quantity or price
                // throws NullPointerException.
                Float total = precio * cantidad;

                tabla.addCell(tipoActuacion);

                if (verDatosEconomicos == 1)
                    tabla.addCell(String.valueOf(cantidad));
                if (verDatosEconomicos == 0)
                    tabla.addCell(String.valueOf(cantidad));


                if (verDatosEconomicos == 1) {
                    tabla.addCell(precio + moneda);
                    // Rounded to two decimals for display: price 3.333 and quantity 3 give 9.999,
                    // times 100 is 999.9, rint gives 1000, divided by 100 shows 10.0 followed by
                    // moneda.
                    tabla.addCell(String.valueOf((float) (Math.rint(total * 100) / 100)) + " " + moneda);
                    totalGeneral = totalGeneral + total;
                    // After each line totalAlbaran holds the rounded running sum, so after the
                    // loop it equals the rounded grand total; it is only updated in mode 1.
                    totalAlbaran = (float) (Math.rint(totalGeneral * 100) / 100);
                }


                if (verDatosEconomicos == 0) {
                    tabla.addCell("");
                    tabla.addCell("");
                    // The unrounded sum keeps growing in mode 0 too, even though no total is
                    // printed in that mode.
                    totalGeneral = totalGeneral + total;
                }

            }


            tabla.addCell(" ");
            tabla.addCell(" ");


            float[] columnas1 = {0.3f, 0.1f, 0.1f, 0.1f};
            PdfPTable tablaTotalGeneral = new PdfPTable(columnas1);

            PdfPCell columnaTotal = new PdfPCell(new Paragraph(""));
            columnaTotal.setBorderWidth(0);
            columnaTotal.setBorder(Rectangle.UNDEFINED);

            if (verDatosEconomicos == 1) {

                PdfPCell columnaEtiquetaTotal = new PdfPCell(new Paragraph(gStr(R.string.total)));
                PdfPCell columnasTotal = new PdfPCell(new Paragraph(""));
                float totalRedondeado = ((float) (Math.rint(totalGeneral * 100) / 100));
                PdfPCell columnasTotalG = new PdfPCell(new Paragraph(String.valueOf(totalRedondeado) + " " + moneda));

            }


            if (verDatosEconomicos == 0) {

                PdfPCell columnaCeroUno = new PdfPCell(new Paragraph(""));
                PdfPCell columnaCeroDos = new PdfPCell(new Paragraph(""));
                PdfPCell columnaCeroTres = new PdfPCell(new Paragraph(""));
            }


            float[] columnas2 = {0.3f, 0.1f, 0.1f, 0.1f};
            // One row that places the rounded total under the Total column of the line table, with
            // a borderless blank first cell and the label in the second.
            PdfPTable tablaTotalGeneral2 = new PdfPTable(columnas2);
            tablaTotalGeneral2.setSpacingAfter(18);

            PdfPCell columnaTotal2 = new PdfPCell(new Paragraph(""));
            columnaTotal2.setBorderWidth(0);
            columnaTotal2.setBorder(Rectangle.UNDEFINED);

            PdfPCell columnaEtiquetaTotal2 = new PdfPCell(new Paragraph(gStr(R.string.total)));

            PdfPCell columnasTotal2 = new PdfPCell(new Paragraph(""));
            // Math.rint rounds halves to the even neighbour: a total of 2.125 gives 212.5, rint
            // gives 212, and 2.12 is shown.
            float totalRedondeado2 = ((float) (Math.rint(totalGeneral * 100) / 100));
            PdfPCell columnasTotalG2 = new PdfPCell(new Paragraph(String.valueOf(totalRedondeado2) + " " + moneda));

            tablaTotalGeneral2.addCell(columnaTotal2);
            tablaTotalGeneral2.addCell(columnaEtiquetaTotal2);
            tablaTotalGeneral2.addCell(columnasTotal2);
            tablaTotalGeneral2.addCell(columnasTotalG2);


            //Tabla para observaciones
            PdfPTable tablaAux2 = new PdfPTable(1);
            tablaAux2.setSpacingAfter(18);
            tablaAux2.setSpacingBefore(18);
            // The text of observaciones must be at least 14 characters long, since substring(14)
            // throws otherwise and neither catch block handles that exception.
            PdfPCell solitaria = new PdfPCell(new Paragraph(gStr(R.string.observaciones) + "\n" + observaciones.toString().substring(14)));
            tablaAux2.addCell(solitaria);

            //Tabla para las clausulas
            PdfPTable tablaClausulas = new PdfPTable(1);
            tablaClausulas.setSpacingAfter(18);
            tablaClausulas.setSpacingBefore(18);
            PdfPCell solitariaClausulas = new PdfPCell(new Paragraph(gStr(R.string.clausulas) + "\n" + oProveedor.getClausulas()));
            tablaClausulas.addCell(solitariaClausulas);

            // The line table is written after the header tables, followed by the total,
            // observations, clauses and signature in that order.
            Documento.add(tabla);
            // These calls replace the 18-point spacing set when the table was created, so the
            // observations get 25 points above and below.
            tablaAux2.setSpacingAfter(25);
            tablaAux2.setSpacingBefore(25);

            // The grand total row is written only in mode 1; in mode 0 the computed total never
            // appears on the page.
            if (verDatosEconomicos == 1)
                Documento.add(tablaTotalGeneral2);

            Documento.add(tablaAux2);
            Documento.add(tablaClausulas);

            if (FirmaAlbaran != null) {

                PdfPTable tableFirmaCliente = new PdfPTable(1);
                // The signature is drawn at 20% of its size, aligned left inside a one-column
                // table below its label.
                FirmaAlbaran.scalePercent(20);
                FirmaAlbaran.setAlignment(Image.ALIGN_LEFT);
                PdfPCell cell1 = new PdfPCell(new Paragraph(gStr(R.string.firma_cliente)));
                cell1.setBorder(Rectangle.NO_BORDER);
                tableFirmaCliente.addCell(cell1);

                PdfPCell cell2 = new PdfPCell(FirmaAlbaran);
                cell2.setPadding(15f); //Padding para que la firma no pegue con las lineas
                tableFirmaCliente.addCell(cell2);

                Documento.add(tableFirmaCliente);
            } else {
                // Without a signature image the literal text no imagen is written in place of the
                // signature table.
                Paragraph fichero_firma = new Paragraph("no imagen");
                Documento.add(fichero_firma);
            }


        } catch (DocumentException e) {
            System.err.println(e.getMessage());
            // The path is cleared so callers can tell a failed build from a successful one; the
            // document is still closed below.
            uri_pdf = null;
        } catch (IOException e2) {
            System.err.println(e2.getMessage());
            uri_pdf = null;
        }

        // Placed after the try block so it runs both on success and after either caught exception,
        // flushing what was added to the file.
        Documento.close();

        // After a caught exception the file may hold only part of the document, so null is
        // returned instead of its path.
        return uri_pdf;
    }


}
