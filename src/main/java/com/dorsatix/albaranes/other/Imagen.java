/*
 * Plain data holder for one image: a text description, an image URI string and an optional integer
 * id. The accessor names differ from the field names, so getIdalbaran and setIdalbaran read and
 * write idAlbaranImg.
 */
package com.dorsatix.albaranes.other;

public class Imagen {
    private Integer idAlbaranImg;
    private String idmgdescripcion;
    private String imguri;

    public Imagen(){}

    /**
     * The id is left null with this constructor; PreparaparaFirmarImagenes builds its images this
     * way.
     */
    public Imagen(String descripcion, String imagenUri){
        this.idmgdescripcion = descripcion;
        this.imguri = imagenUri;
    }

    public Imagen(Integer idalbaran, String descripcion, String imagenUri){
        this.idAlbaranImg = idalbaran;
        this.idmgdescripcion = descripcion;
        this.imguri = imagenUri;
    }

    public Integer getIdalbaran() {
        return idAlbaranImg;
    }

    public void setIdalbaran(Integer idalbaran) {
        this.idAlbaranImg = idalbaran;
    }

    public String getDescripcion() {
        return idmgdescripcion;
    }

    public void setDescripcion(String descripcion) {
        this.idmgdescripcion = descripcion;
    }

    public String getImagenUri() {
        return imguri;
    }

    public void setImagenUri(String imagenUri) {
        this.imguri = imagenUri;
    }
}
