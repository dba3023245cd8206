/*
 * Builds a delivery-note PDF with iText on Android. generaFicheroPdf makes sure the working folder
 * exists, chooses the file name, opens an A4 Document and passes it to completaFicheroPDF. That
 * method appends sections in a fixed order: provider header, a data/client/signature row, line
 * items, an optional total, observations, optional footer rows and optional photos. The line-item
 * table stores its rounded sum in totalAlbaran, which the total table then prints, so that call
 * order matters. Images go from content URI to bitmap to JPEG bytes to an iText Image, falling
 * back to a path load and then to an empty cell.
 */
package com.dorsatix.albaranesplus.PDF;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dorsatix.albaranesplus.AlbaranesActivity;
import com.dorsatix.albaranesplus.AlbaranesSQLiteHelper;
import com.dorsatix.albaranesplus.R;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.util.UtilFunciones;
import com.dorsatix.util.UtilImagenes;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GeneraPdf extends BasicPDF {

    /**
     * Hands every input to the superclass, then stores the context in myContext, which every
     * string lookup and content-resolver query in this class reads.
     */
    public GeneraPdf(Obj_Cliente oCliente, Obj_Empresa oProveedor, Obj_Albaran oAlbaran, ArrayList<Obj_Linea> vLinea, Image firmaAlbaran, String observaciones, Obj_Configuracion oConf, Context myContext) {
        super(oCliente,oProveedor,oAlbaran,vLinea,firmaAlbaran,observaciones,oConf,myContext);
        this.myContext = myContext;
    }

    /**
     * Returns the name of the file it wrote. It returns null when the working folder cannot be
     * created, or when iText or the stream throws; in that case the message goes only to standard
     * error.
     */
    @Override
    public String generaFicheroPdf() {
        String nombre = null;
        String filename4PDF;
        // A4 page with 20-point margins on all four sides. It is created before the try block so
        // that the finally block can see it and close it.
        Document document = new Document(new Rectangle(PageSize.A4), 20, 20, 20, 20);
        try {
            nombre = null;
            // When the folder cannot be created, a long toast is shown and null is returned before
            // any stream is opened. The finally block still runs, but the document is not open, so
            // nothing is closed.
            if (AlbaranesSQLiteHelper.createFullWorkingFolder(myContext) == false) {
                Toast.makeText(myContext, R.string.t_error_acceso_working_folder, Toast.LENGTH_LONG).show();
                return null;
            } else {
                //Create location and name for the file
                if (FirmaAlbaran == null) {
                    filename4PDF=UtilFunciones.getFilename4PDF(myContext,oAlbaran.getNumAlbaran(),false);
                } else {
                    filename4PDF=UtilFunciones.getFilename4PDF(myContext,oAlbaran.getNumAlbaran(),true);
                }

                // The writer has to be attached to the document before open() is called. Opening
                // the FileOutputStream creates or truncates the file at filename4PDF.
                PdfWriter.getInstance(document, new FileOutputStream(filename4PDF));
                document.open();
                completaFicheroPDF(myContext, document, oCliente, oProveedor, oAlbaran, vLinea, FirmaAlbaran, observaciones, oConf);
                // The return value is fixed before the finally block runs, so the document is
                // closed, and the PDF finished on disk, before the caller receives the name.
                return filename4PDF;
            }
        } catch (DocumentException de) {
            System.err.println(de.getMessage());
        } catch (IOException e) {
            System.err.println(e.getMessage());
        } finally {
            if (document.isOpen()) {
                Log.w("GeneraPDF", "Cerrando...");
                document.close();
                Log.w("GeneraPDF", "Cerrado");
            }
        }
        // Reached only after a caught exception; nombre has stayed null throughout.
        return nombre;
    }

    /**
     * Running total of the line items, rounded to cents. generateTableActuaciones writes it and
     * completaFicheroPDF reads it when economic data are shown. With an empty line list it keeps
     * its previous value, which is 0 on a new instance.
     */
    public float totalAlbaran = 0;


    /**
     * The order of the document.add calls is the order of the sections in the PDF. Each section is
     * a table sized to 95% of the page width.
     */
    private void completaFicheroPDF(Context context, Document document, Obj_Cliente oCliente, Obj_Empresa oProveedor, Obj_Albaran oAlbaran, ArrayList<Obj_Linea> vLinea, Image firmaAlbaran, String observaciones, Obj_Configuracion oConf) throws MalformedURLException, IOException, DocumentException {
        Log.w("GeneraPDF", "Cabecera...");
        document.add(generateTableHeader(oProveedor, oCliente, oAlbaran, 80.0f));
        Log.w("GeneraPDF", "Cuerpo...");
        document.add(generateTableBody(oCliente, oAlbaran));
        Log.w("GeneraPDF", "tabla actuaciones...");
        document.add(generateTableActuaciones(vLinea));
        if (oConf.getVerDatosEconomicos()==1) {
            // totalAlbaran was set by generateTableActuaciones two calls earlier; adding this
            // table before the line items would print a stale value.
            document.add(generateTableTotal(totalAlbaran, oConf.getMoneda()));
        }
        document.add(generateTableObservaciones(oAlbaran));
        // The promotional credit row is added only while the static AlbaranesActivity.FreeAds flag
        // is false.
        if(!AlbaranesActivity.FreeAds) document.add(generateTablePubliEnlaza(oAlbaran));
        // trim() makes whitespace-only clause or advertising text count as empty, so a value such
        // as "   " adds no table.
        if (oProveedor.getClausulas() != null && !oProveedor.getClausulas().trim().equals("")) document.add(generateTableClausulas(oProveedor));
        if (oProveedor.getPublicidad() != null && !oProveedor.getPublicidad().trim().equals("")) document.add(generateTablePublicidad(oProveedor));
        // Up to five photos come from the actuacion1 to actuacion5 fields, and each must be
        // non-null and non-empty. Photo 1 follows the earlier sections directly. Photos 2 to 5
        // each call newPage() first, even when photo 1 was skipped.
        if (oConf.getVerAñadirFoto()) {
            if (oAlbaran.getActuacion1() != null && oAlbaran.getActuacion1().compareTo("") != 0) {
                PdfPTable tFoto1 = generateTableFoto(oAlbaran.getActuacion1(), "1");
                document.add(tFoto1);
            }
            if (oAlbaran.getActuacion2() != null && oAlbaran.getActuacion2().compareTo("") != 0) {
                PdfPTable tFoto2 = generateTableFoto(oAlbaran.getActuacion2(), "2");
                document.newPage();
                document.add(tFoto2);
            }
            if (oAlbaran.getActuacion3() != null && oAlbaran.getActuacion3().compareTo("") != 0) {
                PdfPTable tFoto3 = generateTableFoto(oAlbaran.getActuacion3(), "3");
                document.newPage();
                document.add(tFoto3);
            }
            if (oAlbaran.getActuacion4() != null && oAlbaran.getActuacion4().compareTo("") != 0) {
                PdfPTable tFoto4 = generateTableFoto(oAlbaran.getActuacion4(), "4");
                document.newPage();
                document.add(tFoto4);
            }
            if (oAlbaran.getActuacion5() != null && oAlbaran.getActuacion5().compareTo("") != 0) {
                PdfPTable tFoto5 = generateTableFoto(oAlbaran.getActuacion5(), "5");
                document.newPage();
                document.add(tFoto5);
            }
        }
    }

    @Override
    protected String gStr(int id) {
        return myContext.getString(id);
    }

    private String gs(int id) {
        return myContext.getString(id);
    }

    /**
     * Fills the resource string's format placeholders with arg1, as Context.getString(int,
     * Object...) does.
     */
    private String gs(int id, String arg1) {
        return myContext.getString(id, arg1);
    }

    private Paragraph newParagraph(int id) {
        return new Paragraph(gs(id));
    }

    private PdfPCell newCell(int id) {
        return new PdfPCell(newParagraph(id));
    }

    /**
     * The label is bold and the value plain.
     */
    private void addPair(PdfPTable table, int id_label, String valueStr) {
        // The paragraph's own font is made bold before the cell is created. The value is then
        // added as a plain string, so its cell is built from the table's default cell.
        Paragraph ph = newParagraph(id_label);
        ph.getFont().setStyle(Font.BOLD);
        table.addCell(ph);
        table.addCell(valueStr);
    }

    /**
     * Thick dark-blue bottom border (RGB 42, 80, 120), 2 points wide, with 10 points of vertical
     * padding and 3 points of horizontal padding. When it is applied to a table's default cell,
     * every cell added later through addCell(Phrase) copies these settings.
     */
    private void formatCellSeparator(PdfPCell cell) {
        cell.setBorder(Rectangle.BOTTOM);
        cell.setBorderColor(new BaseColor(42, 80, 120));
        cell.setBorderWidth(2f);
        cell.setPaddingBottom(10f);
        cell.setPaddingTop(10f);
        cell.setPaddingLeft(3f);
        cell.setPaddingRight(3f);
    }

    /**
     * Borderless style with 10 points of top padding only; photo captions and photo cells use it.
     */
    private void formatCellSeparator2(PdfPCell cell) {
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(0f);
        cell.setPaddingTop(10f);
        cell.setPaddingLeft(0f);
        cell.setPaddingRight(0f);
    }

    /**
     * Two columns in a 115:85 ratio: the provider logo on the left and the provider's contact
     * block on the right. size is the logo cell's fixed height in points; completaFicheroPDF
     * passes 80.
     */
    private PdfPTable generateTableHeader(Obj_Empresa p, Obj_Cliente c, Obj_Albaran a, float size) {
        PdfPTable table = new PdfPTable(new float[]{115, 85});
        table.setWidthPercentage(95);
        // The default cell is styled first so that the contact paragraph added later through
        // addCell inherits the separator border.
        PdfPCell cell = table.getDefaultCell();
        formatCellSeparator(cell);
        PdfPCell cellLogo = new PdfPCell();

        try {
            Bitmap bitmap = null;
            //Obtenemos sólo una Imagen BitMap del uri con UtilImagenes.getPreview2()
            bitmap = UtilImagenes.getPreview2(myContext.getContentResolver(), Uri.parse(p.getLogotipo()), 600, true);
            int height = bitmap.getHeight();

            //Pasamos el BitMap a Class Image de iTEXT:
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes the bitmap as JPEG at quality 100 so that Image.getInstance can build an
            // iText image from the raw bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());

            //Imagen;
            cellLogo = new PdfPCell(image, true);
            cellLogo.setFixedHeight(size);
        //se reduce la imagen para imagenes verticales.
            if (height > 500) cellLogo.setFixedHeight(150f);
        } catch (Exception e) {
            // Fallback: the logotipo string is passed to getImage as a file path or URL. If that
            // also fails, an empty cell is used so the header still renders without a logo.
            try {
                Image imageEmp = getImage(p.getLogotipo());
                cellLogo = new PdfPCell(imageEmp, true);
                cellLogo.setFixedHeight(size);
            } catch (DocumentException de) {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nDocumentException: " + de.getMessage());
                cellLogo = new PdfPCell();
            } catch (IOException ioe) {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nIOException: " + ioe.getMessage());
                cellLogo = new PdfPCell();
            } catch (Exception ge) {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nException: " + ge.getMessage());
                cellLogo = new PdfPCell();
            }
        }
        // formatCellSeparator sets 3-point side padding. The next lines override it to 0 on the
        // left and 17 on the right, leaving a gap before the contact column.
        formatCellSeparator(cellLogo);
        cellLogo.setPaddingBottom(10f);
        cellLogo.setPaddingTop(10f);
        cellLogo.setPaddingLeft(0f);
        cellLogo.setPaddingRight(17f);
        table.addCell(cellLogo);

        // Six lines: name, tax id, address and email, then the phone number and the technician,
        // each prefixed with its localized label. A leading multiplier of 1.0 keeps the lines
        // tight.
        Paragraph ph = new Paragraph();
        ph.setMultipliedLeading(1.0f);
        ph.add(new Chunk(p.getNombre()));
        ph.add(Chunk.NEWLINE);
        ph.add(new Chunk(p.getCif()));
        ph.add(Chunk.NEWLINE);
        ph.add(new Chunk(p.getDireccion()));
        ph.add(Chunk.NEWLINE);
        ph.add(new Chunk(p.getEmail()));
        ph.add(Chunk.NEWLINE);
        ph.add(new Chunk(myContext.getResources().getText(R.string.telefono) + " " + p.getTelefono()));
        ph.add(Chunk.NEWLINE);
        ph.add(new Chunk(myContext.getResources().getText(R.string.tecnico) + " " + p.getTrabajador()));

        table.addCell(ph);
        SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        return table;
    }

    /**
     * Genera las tablas de los datos del cliente, y firma del
     * albarán del documento a exportar.
     */
    private PdfPTable generateTableBody(Obj_Cliente c, Obj_Albaran a) {
        // Three columns in a 70:75:55 ratio: delivery-note data, client data and the signature
        // box.
        PdfPTable table = new PdfPTable(new float[]{70, 75, 55}); //establece el numero de columnas y el ancho de cada una
        table.setWidthPercentage(95);
        PdfPCell cell = table.getDefaultCell();
        formatCellSeparator(cell);
        //TODO ASK: ¿Se puede cambiar la secuencia para TODOS los idioma? usar varios juegos de newCell...
        Log.w("GeneraPDF", "Cliente [New]...");
        // Column 1 is built by generateTableDatosAlbaranPR. generateTablaNewDatosAlbaran then
        // receives the same paragraph and returns it without adding anything.
        Paragraph ph = generateTableDatosAlbaranPR(oAlbaran);
        Log.w("GeneraPDF", "Albaran...");

        generateTablaNewDatosAlbaran(a, ph);
        table.addCell(ph);

        // Column 2 holds a bold heading, then the client's name, tax id, address, phone and email.
        // Two newlines leave a gap before the signer line.
        Paragraph column2 = new Paragraph();
        Font bold = new Font();
        bold.setStyle(Font.BOLD);

        String textoCelda = myContext.getResources().getText(R.string.datos_cliente).toString();

        column2.add(new Chunk(textoCelda, bold));
        column2.add(Chunk.NEWLINE);
        column2.add(new Chunk(c.getNombre()));



        column2.add(Chunk.NEWLINE);
        column2.add(new Chunk(myContext.getResources().getText(R.string.cif) + " " +c.getCif()));
        column2.add(Chunk.NEWLINE);
        column2.add(new Chunk(c.getDireccion()));
        column2.add(Chunk.NEWLINE);
        column2.add(new Chunk(myContext.getResources().getText(R.string.telefono) + " " +c.getTelefono()));
        column2.add(Chunk.NEWLINE);
        column2.add(new Chunk(myContext.getResources().getText(R.string.email_cliente) +" " + c.getEmail()));
        column2.add(Chunk.NEWLINE);
        column2.add(Chunk.NEWLINE);
        // The signer's details are stored in the sixth actuacion field. The line is added only
        // when that field is non-null and non-empty.
        if (oAlbaran.getActuacion6() != null && a.getActuacion6().compareTo("") != 0) {
            column2.add(new Chunk(myContext.getResources().getText(R.string.datos_firmante) + ": " + oAlbaran.getActuacion6()));
        }

        table.addCell(column2);

        Log.w("GeneraPDF", "FirmaAlbaran...");
        // The signature is a nested one-column table whose cell is 120 points high with a black
        // box border. The cell is empty when there is no signature image.
        PdfPTable table3 = generateTableFirma(FirmaAlbaran, a, 120);
        // Alignment is set on the default cell before addCell(table3), because addCell(PdfPTable)
        // wraps the nested table in a copy of the default cell. This bottom- and centre-aligns the
        // signature in the third column.
        cell = table.getDefaultCell();
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(table3);
        return table;
    }

    /**
     * Genera la tabla de las actuaciones realizadas del
     * documento a exportar.
     */
    private PdfPTable generateTableActuaciones(ArrayList<Obj_Linea> alLinea) {
        int i;
        PdfPTable table = null;

        for (int iLinea = 0; iLinea < alLinea.size(); iLinea++) {
            Obj_Linea linea = alLinea.get(iLinea);
            Obj_Actuacion actuacion = oActDAO.getById(linea.getIdActuacion());
            actuacion.getCodInterno().equals("");
        }

        if (oConf.getVerDatosEconomicos()==1) {
            if (oConf.getVerReferenciaProducto()) {
                table = new PdfPTable(new float[]{45, 90, 33, 32, 30});
                table.setSpacingBefore(15);
                table.setWidthPercentage(95);
                // Header cells are built by makeCellField with an empty value, so each shows only
                // its bold label, with a gray top border.
                table.addCell(makeCellField(R.string.referencia,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.actuaciones_main,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.cantidad,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.precio,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.total,"", Rectangle.TOP));
            } else {
                table = new PdfPTable(new float[]{105, 33, 32, 30});
                table.setSpacingBefore(15);
                table.setWidthPercentage(95);
                table.addCell(makeCellField(R.string.actuaciones_main,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.cantidad,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.precio,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.total,"", Rectangle.TOP));
            }
        } else {
            if (oConf.getVerReferenciaProducto()) {
                table = new PdfPTable(new float[]{45, 130, 33});
                table.setSpacingBefore(15);
                table.setWidthPercentage(95);
                table.addCell(makeCellField(R.string.referencia,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.actuaciones_main,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.cantidad,"", Rectangle.TOP));
            } else {
                table = new PdfPTable(new float[]{167, 33});
                table.setSpacingBefore(15);
                table.setWidthPercentage(95);
                table.addCell(makeCellField(R.string.actuaciones_main,"", Rectangle.TOP));
                table.addCell(makeCellField(R.string.cantidad,"", Rectangle.TOP));
            }
        }

        // calcula el total conjunto de las actuaciones que están en la lista
        float sumaPrueba = 0;

        // The per-line cells follow the header layout: internal code (only with the reference
        // flag), actuacion type, quantity, then price and quantity × price only when economic data
        // are shown. The sum is accumulated either way, so totalAlbaran is set even when prices
        // are hidden.
        if (oConf.getVerReferenciaProducto()) {
            for (i = 0; i < alLinea.size(); i++) {
                Obj_Linea linea = alLinea.get(i);
                Obj_Actuacion actuacion = oActDAO.getById(linea.getIdActuacion());

                float cantidad = linea.getCantidad();
                float precio = linea.getPrecio();
                float total = cantidad * precio;

                table.addCell(makeCellFieldContenido(actuacion.getCodInterno(), Rectangle.TOP));
                table.addCell(makeCellFieldContenido(actuacion.getTipo(), Rectangle.TOP));
                // Numbers are printed with String.valueOf(float), so two units appear as "2.0" and
                // a price of 12.5 appears as "12.5".
                table.addCell(makeCellFieldContenido(String.valueOf(cantidad), Rectangle.TOP));
                if (oConf.getVerDatosEconomicos()==1) {
                    table.addCell(makeCellFieldContenido(String.valueOf(precio), Rectangle.TOP));
                    table.addCell(makeCellFieldContenido(String.valueOf(total), Rectangle.TOP));
                }
                sumaPrueba = sumaPrueba + total;
                // Multiplying by 100, applying Math.rint and dividing by 100 rounds to the nearest
                // cent; rint sends exact halves to the even neighbour.
                totalAlbaran = (float) (Math.rint((sumaPrueba) * 100) / 100.0);
            }
        } else {
            for (i = 0; i < alLinea.size(); i++) {
                Obj_Linea linea = alLinea.get(i);
                Obj_Actuacion actuacion = oActDAO.getById(linea.getIdActuacion());

                float cantidad = linea.getCantidad();
                float precio = linea.getPrecio();
                float total = cantidad * precio;

                table.addCell(makeCellFieldContenido(actuacion.getTipo(), Rectangle.TOP));
                table.addCell(makeCellFieldContenido(String.valueOf(cantidad), Rectangle.TOP));
                if (oConf.getVerDatosEconomicos()==1) {
                    table.addCell(makeCellFieldContenido(String.valueOf(precio), Rectangle.TOP));
                    table.addCell(makeCellFieldContenido(String.valueOf(total), Rectangle.TOP));
                }

                sumaPrueba = sumaPrueba + total;
                totalAlbaran = (float) (Math.rint((sumaPrueba) * 100) / 100.0);
            }
        }
        return table;
    }

    /**
     * Genera la tabla con el total de las actuaciones realizadas
     */
    private PdfPTable generateTableTotal(float total, String moneda) {
        PdfPTable table = new PdfPTable(1);
        PdfPCell cell = table.getDefaultCell();
        formatCellSeparator(cell);
        table.setSpacingBefore(10);
        table.setWidthPercentage(95);
        // The float constructor sets the paragraph's leading to 1 point; it adds no text.
        Paragraph porNumber = new Paragraph(1);
        porNumber.add(new Chunk(""+myContext.getResources().getText(R.string.Total) + total+moneda));
        table.addCell(porNumber);
        return table;
    }

    /**
     * Genera la tabla con las cláusulas de la empresa
     */
    private PdfPTable generateTableClausulas(Obj_Empresa p) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(95);
        PdfPCell cell = table.getDefaultCell();
        formatCellSeparator(cell);
        Paragraph clausulas = new Paragraph(1);
        // The clause text follows its localized label and a single space.
        clausulas.add(new Chunk(myContext.getResources().getText(R.string.clausulas) + " " + p.getClausulas()));
        table.addCell(clausulas);
        return table;
    }

    /**
     * Añade la publicidad
     */
    private PdfPTable generateTablePublicidad(Obj_Empresa p) {
        // Same image pipeline as the header logo, but reading the publicidad URI, with a fixed
        // height of 100 points and no adjustment for tall images. If both loaders fail, an empty
        // cell keeps the table in place.
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(95);

        PdfPCell cellPublicidad = new PdfPCell();
        try {
            Image image;
            Bitmap bitmap = null;
            //Obtenemos sólo una Imagen BitMap del uri con UtilImagenes.getPreview2()
            bitmap = UtilImagenes.getPreview2(myContext.getContentResolver(), Uri.parse(p.getPublicidad()), 600, true);
            //Pasamos el BitMap a Class Image de iTEXT:
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            image = Image.getInstance(stream.toByteArray());
            //Imagen;
            cellPublicidad = new PdfPCell(image, true);
            cellPublicidad.setFixedHeight(100);
        } catch (Exception e) {
            try {
                Image imageEmp = getImage(p.getPublicidad());
                cellPublicidad = new PdfPCell(imageEmp, true);
                cellPublicidad.setFixedHeight(100);
            } catch (DocumentException de) {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nDocumentException: " + de.getMessage());
                cellPublicidad = new PdfPCell();
            } catch (IOException ioe) {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nIOException: " + ioe.getMessage());
                cellPublicidad = new PdfPCell();
            } catch (Exception ge) {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nException: " + ge.getMessage());
                cellPublicidad = new PdfPCell();
            }
        }
        formatCellSeparator(cellPublicidad);
        cellPublicidad.setPaddingBottom(10f);
        cellPublicidad.setPaddingTop(10f);
        cellPublicidad.setPaddingLeft(0f);
        cellPublicidad.setPaddingRight(17f);
        table.addCell(cellPublicidad);
        return table;
    }

    /**
     * Genera la tabla de las observaciones de las actuaciones realizadas
     */
    private PdfPTable generateTableObservaciones(Obj_Albaran a) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(95);
        PdfPCell c = table.getDefaultCell();
        formatCellSeparator(c);
        table.setSpacingBefore(10);
        Paragraph porNumber = new Paragraph(1);
        porNumber.add(Chunk.NEWLINE);
        // The text comes from the albaran object's observations, preceded by its label and a blank
        // line.
        porNumber.add(new Chunk(myContext.getResources().getText(R.string.observaciones) + " " + a.getObservaciones()));
        table.addCell(porNumber);
        return table;
    }

    /**
     * One-row promotional credit line, styled like the other sections; completaFicheroPDF adds it
     * only when FreeAds is false.
     */
    private PdfPTable generateTablePubliEnlaza(Obj_Albaran a) {
        PdfPTable table = new PdfPTable(1);
        PdfPCell c = table.getDefaultCell();
        formatCellSeparator(c);
        table.setSpacingBefore(10);
        table.setWidthPercentage(95);
        Paragraph porNumber = new Paragraph(1);
        //TODO ASK: porque salen dos textos ??????
        porNumber.add(new Paragraph("powered by www.vendor.example - powered by www.vendor.example "));
        table.addCell(porNumber);
        return table;
    }

    /**
     * Genera la tabla de la imagen a incluir
     *
     * @return table Foto
     */
    private PdfPTable generateTableFoto(String imageUri, String numFoto) {
        // One-column table with the caption "label N:" on the first row and the image on the
        // second. numFoto is the slot number from 1 to 5.
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(95);
        PdfPCell c = new PdfPCell();
        formatCellSeparator2(table.getDefaultCell());
        Paragraph foto = new Paragraph(1);
        foto.add(new Chunk(myContext.getResources().getText(R.string.fotografia) + " " + numFoto + ":"));
        table.addCell(foto);

        PdfPCell cellimage = new PdfPCell();
        try {
            Bitmap bitmap = null;
            //Obtenemos sólo una Imagen BitMap del uri con UtilImagenes.getPreview2()
            bitmap = UtilImagenes.getPreview2(myContext.getContentResolver(), Uri.parse(imageUri), 700, true);
            int height = bitmap.getHeight();
            //Pasamos el BitMap a Class Image de iTEXT:
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            //Imagen
            cellimage = new PdfPCell(image, true);
            cellimage.setFixedHeight(280);
            if (height > 900) cellimage.setFixedHeight(400f);
        } catch (DocumentException de) {
            Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nDocumentException: " + de.getMessage());
            cellimage = new PdfPCell();
        } catch (IOException ioe) {
            Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nIOException: " + ioe.getMessage());
            cellimage = new PdfPCell();
        } catch (Exception ge) {
            Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo" + "\r\nException: " + ge.getMessage());
            cellimage = new PdfPCell();
        }

        formatCellSeparator2(cellimage);
        cellimage.setPaddingTop(10f);
        table.addCell(cellimage);
        return table;
    }

    /**
     * Para las celdas de los albaranes sin etiqueta, es decir, solo
     * el campo rellenado con los datos.
     *
     * @param valor
     * @param isBorder
     * @return
     */
    protected PdfPCell makeCellFieldContenido(String valor, int isBorder) {
        // The value is drawn in the default font. The border mask comes from isBorder
        // (Rectangle.TOP in the item table) and is drawn in gray.
        Paragraph paragraph = new Paragraph();
        Font bold = new Font();
        bold.setStyle(Font.BOLD);
        Phrase texto = new Phrase(valor);
        paragraph.add(texto);

        PdfPCell cell = new PdfPCell(paragraph);
        cell.setBorder(isBorder);
        cell.setBorderColor(BaseColor.GRAY);
        return cell;
    }

    /**
     * Para todas las celdas que se repiten en cada uno de los documentos
     * añadiendo el identificador de cada uno.
     *
     * @param id
     * @param valor
     * @param isBorder
     * @return
     */

    protected PdfPCell makeCellField(int id, String valor, int isBorder) {

        // The label is the resource string plus a space, in bold, followed by the plain value. For
        // example, the quantity header with "" shows only the bold label and a trailing space.
        Paragraph paragraph = new Paragraph();
        Font bold = new Font();
        bold.setStyle(Font.BOLD);
        Phrase etiqueta = new Phrase(gs(id) + " ", bold);
        Phrase texto = new Phrase(valor);
        paragraph.add(etiqueta);
        paragraph.add(texto);
        PdfPCell cell = new PdfPCell(paragraph);
        cell.setBorder(isBorder);
        cell.setBorderColor(BaseColor.GRAY);
        return cell;
    }

    protected PdfPCell makeCellField(int id, int resourceValor, int isBorder) {
        // The int and float overloads convert the value with String.valueOf, so 3 becomes "3" and
        // 2.5f becomes "2.5".
        return makeCellField(id, String.valueOf(resourceValor), isBorder);
    }

    protected PdfPCell makeCellField(int id, float resourceValor, int isBorder) {
        return makeCellField(id, String.valueOf(resourceValor), isBorder);
    }

    /**
     * Genera la tabla que incluye la firma del cliente
     */
    private PdfPTable generateTableFirma(Image imageFirma, Obj_Albaran a, float h) {
        // A single cell of fixed height h. With a null image the cell is still drawn as a black
        // box, which leaves a blank area to sign.
        PdfPTable table = new PdfPTable(1);
        PdfPCell cell = new PdfPCell();
        if (imageFirma != null) {
            cell = new PdfPCell(imageFirma, true);
        }
        cell.setFixedHeight(h);
        cell.setBorder(Rectangle.BOX);
        cell.setBorderColor(BaseColor.BLACK);
        table.addCell(cell);
        return table;
    }


    private Paragraph generateTableDatosAlbaranPR(Obj_Albaran a) {
        // Column 1 holds the delivery-note number and creation date. When getVerHoraInicioFinPdf
        // is true, it adds a blank line, then the start and end times (the no-time string if
        // either is missing), then the total duration.
        Paragraph column1 = new Paragraph();
        column1.add(new Chunk(myContext.getResources().getText(R.string.Num_albaran) + ": " + a.getNumAlbaran()));
        column1.add(Chunk.NEWLINE);
        column1.add(new Chunk(myContext.getResources().getText(R.string.fecha) + " " + a.getFechaCreacionWithFormat()));
        column1.add(Chunk.NEWLINE);
        if (oConf.getVerHoraInicioFinPdf() == true) {
            String hi;
            String hf;
            String t;

            if (a.tieneHoraInicio()) {
                hi = a.formatHoraInicio();
            } else hi = gStr(R.string.nohora);
            if (a.tieneHoraFin()) {
                hf = a.formatHoraFin();
            } else hf = gStr(R.string.nohora);
            column1.add(Chunk.NEWLINE);

            column1.add(new Chunk(myContext.getResources().getText(R.string.hora_inicio) + " " + hi));
            column1.add(Chunk.NEWLINE);
            column1.add(new Chunk(myContext.getResources().getText(R.string.hora_fin) + " " + hf));
            column1.add(Chunk.NEWLINE);
            // getTiempoTotal is formatted as minutes: hours unpadded and minutes as two digits.
            // For example, 135 becomes "2:15", and 0 or less prints "00:00".
            int total = a.getTiempoTotal();
            if (total > 0) {
                t = String.format("%d", total / 60) + ":" + String.format("%02d", total % 60);
                column1.add(new Chunk(myContext.getResources().getText(R.string.tiempo) + ": " + t));
            } else {
                column1.add(new Chunk(myContext.getResources().getText(R.string.tiempo) + ": " + "00:00"));
            }
        }

        return column1;
    }

    /**
     * Queries the media provider's DATA column for the URI and returns the value in the first row.
     * The finally block closes the cursor on every path, including exceptions.
     */
    protected String getpathUri(String image_uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = myContext.getContentResolver().query(Uri.parse(image_uri), proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Reads the ORIENTATION column of the first row. It returns 0 when the query gives no cursor,
     * has no rows or throws anything, and it closes the cursor in each case.
     */
    protected long getRotation(String image_uri) {
        long imgNumber = 0;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = myContext.getContentResolver().query(Uri.parse(image_uri), proj, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    imgNumber = cursor.getLong(0);
                }
                cursor.close();
            }

            return imgNumber;
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            return imgNumber;
        }

    }


    protected Image getImage(String ruta) throws DocumentException, IOException {
        Image image;
        // A null or blank path returns null instead of throwing. Otherwise Image.getInstance loads
        // the string as a file name or URL.
        if (ruta == null || ruta.trim().isEmpty()) return null;
        image = Image.getInstance(ruta);

        return image;

    }

    protected Image getImage(String ruta, float width, float height) throws DocumentException, IOException {
        Image image = getImage(ruta);
        if (image == null) return null;

        // scaleToFit keeps the aspect ratio inside width × height. For example, a 200 × 100 image
        // fitted into 100 × 100 becomes 100 × 50.
        image.scaleToFit(width, height);
        return image;
    }

    /**
     * With isBorder set, the image gets a 3-point gray border, and a red-bordered rectangle of
     * exactly width × height at (x, y) is added first. A blank or null path adds neither.
     */
    protected void addImageToDocument(Document document, String ruta, float width, float height, float x, float y, boolean isBorder, boolean isCentered) throws DocumentException, IOException {
        Image image = getImage(ruta, width, height);
        if (image == null) return;

        if (isBorder) {
            image.setBorder(Rectangle.BOX);
            image.setBorderColor(BaseColor.GRAY);
            image.setBorderWidth(3F);

            // ojo que la imagen con el relleno queda al mismo tamaño
            Rectangle rect = new Rectangle(x , y , x + width , y + height);
            rect.setBorder(Rectangle.BOX);
            rect.setBorderColor(BaseColor.RED);
            rect.setBorderWidth(3F);

            document.add(rect);
        }
        if (isCentered) {
            // Centres the scaled image in the box. For example, a width of 100 and a scaled width
            // of 60 place it at x + 20. Absolute positioning means the image does not take part in
            // the text flow.
            image.setAbsolutePosition(x + ((width - image.getScaledWidth()) / 2), y + ((height - image.getScaledHeight()) / 2));
        } else {
            image.setAbsolutePosition(x, y);
        }
        document.add(image);

    }

    /**
     * Flow variant: no position is set, so iText places the scaled image at the current position
     * in the document. A blank path silently adds nothing.
     */
    protected void addImageToDocument(Document document, String ruta, float width, float height, boolean isBorder) throws DocumentException, IOException {
        Image image = getImage(ruta, width, height);
        if (image == null) return;

        if (isBorder) {
            image.setBorder(Rectangle.BOX);
            image.setBorderColor(BaseColor.GRAY);
            image.setBorderWidth(3F);
        }
        document.add(image);

    }

    /**
     * Receives column 1 and returns the same paragraph unchanged.
     */
    private Paragraph generateTablaNewDatosAlbaran(Obj_Albaran a, Paragraph column1) {
        //TODO ASK: campos pdf-handlingapp a generar.

        return column1;
    }

}
