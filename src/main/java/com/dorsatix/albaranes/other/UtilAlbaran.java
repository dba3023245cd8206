/*
 * Static helpers that read a container LinearLayout whose children are row LinearLayouts and turn
 * each row into one array element, in child order. In action rows, child 0 is a Spinner whose
 * selected text is looked up through ActuacionDAO.getByTipo, and child 1 is a Button whose text is
 * a quantity. In image rows, child 0 is an EditText holding the description and child 1 is an
 * EditText holding the URI. Arrays built from the same container line up by index, so element i of
 * each describes row i.
 */
package com.dorsatix.albaranes.other;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dorsatix.albaranes.DAO.ActuacionDAO;
import com.dorsatix.albaranes.model.Obj_Actuacion;

public class UtilAlbaran {


    /**
     * The private constructor blocks instances, since every member is static.
     */
    private UtilAlbaran (){}

    /**
     * Returns one action id per row. Element i matches element i of PreparaparaFirmarCantidades
     * and PreparaparaFirmarPrecios when they are called on the same container. Every child must be
     * a LinearLayout whose first child is a Spinner with a selected item.
     */
    public static long[] PreparaparaFirmarIdActuaciones(LinearLayout lmasActu, ActuacionDAO oActDAO){

        int numActuaciones = lmasActu.getChildCount();
        long[] idActuacion = new long[numActuaciones];
        for (int i = 0; i < numActuaciones; i++) {
            LinearLayout lActu = (LinearLayout) lmasActu.getChildAt(i);
            Spinner s3 = (Spinner) lActu.getChildAt(0);

            //Datos de cada uno de los spinner seleccionados
            String txtActuacion=s3.getSelectedItem().toString();
            System.out.println("txtActuacion"+txtActuacion);
            // The lookup uses the spinner's displayed text, so the label must equal a type the DAO
            // knows.
            Obj_Actuacion oAct = oActDAO.getByTipo(txtActuacion);
            idActuacion[i] = oAct.getId();
            System.out.println("idActuacion: "+idActuacion[i]);
        }
        return idActuacion;
    }

    /**
     * Reads the quantity shown on each row's Button at child index 1, with no DAO lookup needed.
     */
    public static float[] PreparaparaFirmarCantidades(LinearLayout lmasActu){

        int numeroactuaciones = lmasActu.getChildCount();
        float[] vectorcantidades=new float[numeroactuaciones];
        String[] txtcantidades=new String[numeroactuaciones];
        for (int i = 0; i < numeroactuaciones; i++) {
            LinearLayout lActu = (LinearLayout) lmasActu.getChildAt(i);
            Button cantidad=(Button)lActu.getChildAt(1);
            txtcantidades[i]=cantidad.getText().toString();
            // Text that parses as a float is used as is, so "2.5" gives 2.5f. Any text that does
            // not parse, such as "" or "abc", falls to the catch below and counts as a quantity of
            // 1.
            try {
                vectorcantidades[i]=Float.parseFloat(txtcantidades[i]);
            } catch (NumberFormatException e) {
                vectorcantidades[i] = 1;
            }
        }
        return vectorcantidades;
    }

    /**
     * Same row walk and lookup as PreparaparaFirmarIdActuaciones, but it keeps each action's
     * price, so both arrays stay aligned by row.
     */
    public static float[] PreparaparaFirmarPrecios(LinearLayout lmasActu, ActuacionDAO oActDAO){

        int numActuaciones = lmasActu.getChildCount();
        float[] precioActuacion = new float[numActuaciones];
        for (int i = 0; i < numActuaciones; i++) {
            LinearLayout lActu = (LinearLayout) lmasActu.getChildAt(i);
            Spinner s3 = (Spinner) lActu.getChildAt(0);

            //Datos de cada uno de los spinner seleccionados
            String txtActuacion=s3.getSelectedItem().toString();
            System.out.println("txtActuacion"+txtActuacion);
            Obj_Actuacion oAct = oActDAO.getByTipo(txtActuacion);
            precioActuacion[i] = oAct.getPrecio();
            System.out.println("precioActuacion: "+precioActuacion[i]);
        }
        return precioActuacion;
    }

    /**
     * Collects the text of child 0 of each image row, giving one description per row in child
     * order.
     */
    public static String[] PreparaparaFirmarDescripcion(LinearLayout lmasImg){

        int numeroimagenes = lmasImg.getChildCount();
        String[] descripcionImagen=new String[numeroimagenes];
        for (int i = 0; i < numeroimagenes; i++) {
            LinearLayout lImg = (LinearLayout) lmasImg.getChildAt(i);
            EditText textoDescripcionImagen = (EditText) lImg.getChildAt(0);
            descripcionImagen[i] = textoDescripcionImagen.getText().toString();
            System.out.println("txtdescripcion"+descripcionImagen[i]);
        }
        return descripcionImagen;
    }

    /**
     * Collects the text of child 1 of each image row. Its index matches the description array from
     * PreparaparaFirmarDescripcion.
     */
    public static String[] PreparaparaFirmarUri(LinearLayout lmasImg){

        int numeroimagenes = lmasImg.getChildCount();
        String[] UriImagen=new String[numeroimagenes];
        for (int i = 0; i < numeroimagenes; i++) {
            LinearLayout lImg = (LinearLayout) lmasImg.getChildAt(i);
            EditText textoUri = (EditText) lImg.getChildAt(1);
            UriImagen[i] = textoUri.getText().toString();
            System.out.println("txtdescripcion"+UriImagen[i]);
        }
        return UriImagen;
    }

    /**
     * Combines the description and URI of each image row into one Imagen, rather than the two
     * parallel arrays returned by the methods above.
     */
    public static Imagen[] PreparaparaFirmarImagenes(LinearLayout lmasImg){

        int numeroimagenes = lmasImg.getChildCount();
        // The array is sized to every image row, and slot i is written from row i below. An empty
        // layout returns an empty array.
        Imagen[] vImagenesPrepara=new Imagen[numeroimagenes];

        System.out.println("numeroimagenes guardarrr:"+numeroimagenes);

        // Se guardan todas las imagenes, una por fila
        if(numeroimagenes>0){
            for (int i = 0; i < numeroimagenes; i++) {
                LinearLayout lImagen = (LinearLayout) lmasImg.getChildAt(i);
                EditText textoDEscripcion = (EditText) lImagen.getChildAt(0);
                System.out.println("txtdescripcion para guardar:"+textoDEscripcion.getText().toString());

                EditText textoUri = (EditText) lImagen.getChildAt(1);
                System.out.println("txturi para guardar:"+textoUri.getText().toString());
                // The two-argument constructor leaves the image id null, so only the description
                // and URI are filled in from the row.
                Imagen imagen = new Imagen(textoDEscripcion.getText().toString(), textoUri.getText().toString());
                vImagenesPrepara[i] = imagen;
                System.out.println("txtdescripcion guardado:"+vImagenesPrepara[i].getDescripcion().toString());
            }
        }
        return vImagenesPrepara;
    }
}
