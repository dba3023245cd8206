/*
 * Builds one XML string from a list of albaranes: each becomes an Albaran element with its own
 * fields, the company's worker name and one Linea element per stored line, read through LineaDAO.
 * All output goes into a single StringBuilder owned by a throwaway instance, so generate is the
 * only entry point and each call starts from an empty buffer. Free-text fields pass through
 * escapar, while ids, numbers, dates and times are appended as their plain string form.
 */
package com.dorsatix.albaranesplus.other;

import android.content.Context;
import android.text.TextUtils;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.albaranesplus.model.Obj_Linea;

import java.util.ArrayList;

public class ExportadorAlbaran {
  private Context ctx = null;
  /**
   * The three export methods all append to this buffer in call order, so that order is what nests
   * Linea inside Albaran and Albaran inside the root element.
   */
  private StringBuilder sb = new StringBuilder();
  

  private ExportadorAlbaran(Context ctx) {
    this.ctx=ctx;
  }
  
  /**
   * A new instance is made for every call, so the buffer never carries text from an earlier
   * export.
   */
  public static String generate(Context ctx, ArrayList<Obj_Albaran> aAlbaranes) {
    ExportadorAlbaran oEA = new ExportadorAlbaran(ctx);
    return oEA.exportar(aAlbaranes);
  }
  
  private String exportar(ArrayList<Obj_Albaran> aAlbaranes) {
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    sb.append("<AlbaranesPlus>");
    //exportamos los albaranes
    for (Obj_Albaran oA : aAlbaranes) {
      exportarAlbaran(oA);
    }
    // With an empty list the result is just the declaration followed by
    // <AlbaranesPlus></AlbaranesPlus>; no whitespace is written between elements.
    sb.append("</AlbaranesPlus>");
    return sb.toString();
  }

  
  private void exportarAlbaran(Obj_Albaran oAlbaran) {
    // The company record is read again for every albarán, but only its worker name is used, so
    // each Albaran element gets the same Trabajador value.
    Obj_Empresa oMiEmpresa = EmpresaDAO.getEmpresa( this.ctx );
    sb.append("<Albaran>");
      sb.append("<IdAlbaran>").append(oAlbaran.getId()).append("</IdAlbaran>");
      sb.append("<NumAlbaran>").append(escapar(oAlbaran.getNumAlbaran())).append("</NumAlbaran>");
      sb.append("<IdCliente>").append(oAlbaran.getIdCliente()).append("</IdCliente>");
      sb.append("<Cliente>").append(escapar(oAlbaran.getCliente())).append("</Cliente>");
      sb.append("<Fecha>").append(oAlbaran.getFechaCreacion()).append("</Fecha>");
      sb.append("<HoraInicio>").append(oAlbaran.formatHoraInicio()).append("</HoraInicio>");
      sb.append("<HoraFin>").append(oAlbaran.formatHoraFin()).append("</HoraFin>");
      sb.append("<Observaciones>").append(escapar(oAlbaran.getObservaciones())).append("</Observaciones>");
      sb.append("<NotaInterna>").append(escapar(oAlbaran.getNotaInterna())).append("</NotaInterna>");
      sb.append("<EsFirmado>").append(oAlbaran.getEsFirmado()).append("</EsFirmado>");
      sb.append("<TotalHoras>").append(oAlbaran.getTiempoTotal()).append("</TotalHoras>");
      sb.append("<Trabajador>").append(escapar(oMiEmpresa.getTrabajador())).append("</Trabajador>");
      //Exportamos las líneas del albarán
      LineaDAO oLDAO = new LineaDAO(ctx);
      // The lines are fetched from storage by the albarán id, so their Linea elements are written
      // before this Albaran's closing tag.
      for (Obj_Linea oL : oLDAO.consultaLineas4Albaran(oAlbaran.getId())) {
        exportarLinea(oL);
      }
    sb.append("</Albaran>");
  }
  
  private void exportarLinea(Obj_Linea oLinea) {
    ActuacionDAO oADAO = new ActuacionDAO(ctx);
    Obj_Actuacion oA = oADAO.getById(oLinea.getIdActuacion());
    sb.append("<Linea>");
      sb.append("<FkAlbaran>").append(oLinea.getIdAlbaran()).append("</FkAlbaran>");
      // IdActuacion comes from the record looked up by the line's actuación id, and Actuacion
      // holds that record's tipo.
      sb.append("<IdActuacion>").append(oA.getId()).append("</IdActuacion>");
      sb.append("<Actuacion>").append(escapar(oA.getTipo())).append("</Actuacion>");
      sb.append("<Cantidad>").append(oLinea.getCantidad()).append("</Cantidad>");
      sb.append("<Precio>").append(oLinea.getPrecio()).append("</Precio>");
    sb.append("</Linea>");
  }

  // Texto escrito por el usuario: &, < y > (y las comillas) como entidades XML; null sigue siendo "null".
  private static String escapar(String texto) {
    return TextUtils.htmlEncode(String.valueOf(texto));
  }
}
