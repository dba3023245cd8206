package com.dorsatix.albaranesplus.other;

public class Imagen {
  private Integer idAlbaranImg;    //ID del albarán de la imagen
  private String idmgdescripcion;  //Descripcion de la imagen (puede ser nulo)
  private String imguri;           //URI de la imagen

  //constructor mínimo
  public Imagen() {}
  
  /**
   * Constructor formado por la descripcion de la imagen y su uri
   * @param descripcion descripcion de la imagen
   * @param uri uri de la imagen
   */
  public Imagen(String descripcion, String uri) {
    this.idmgdescripcion = descripcion;
    this.imguri = uri;
  }
  
  /**
   * Constructor formado por el id del albaran, la descripcion de la imagen y su uri
   * @param idalbaran id del albaran donde está la imagen
   * @param descripcion descripcion de la imagen
   * @param uri uri de la imagen
   */
  public Imagen(Integer idalbaran, String descripcion, String uri) {
    this.idAlbaranImg=idalbaran;
    this.idmgdescripcion=descripcion;
    this.imguri=uri;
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
