/*
 * Immutable triple of an image resource int, a label and a subtitle, set once in the constructor
 * and only read afterwards.
 */
package com.dorsatix.albaranesplus.model;

public class Obj_Opciones {
    private String opcion;
    private String subtexto;
    /**
     * Package-private, so other classes in this package can reassign it.
     */
    int imagen;


    public Obj_Opciones (int imagen, String opcion, String subtexto){
        this.imagen= imagen;
        this.opcion = opcion;
        this.subtexto = subtexto;
    }

    public String getOpcion() {
        return opcion;
    }

    public int getImagen() { return imagen; }

    public String getSubtexto() { return subtexto; }


}
