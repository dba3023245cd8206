/*
 * Reads and writes rows of the "albaran" table as Obj_Albaran objects on top of BasicDAO. It can
 * list every row, the rows of one client, or one client's rows filtered by the signed flag. It
 * deletes a batch of rows together with their lines through LineaDAO, and derives the next id from
 * the last stored _id. The list methods open and close the connection themselves.
 * findLastId4Albaran calls queryComplex directly, so it opens the connection first.
 */
package com.dorsatix.albaranes.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.albaranes.model.Obj_Albaran;

import java.util.ArrayList;
import java.util.Iterator;

public class AlbaranDAO extends IdentifiedDAO<Obj_Albaran>
{
    public static final String idalbaran = "_id";

    public static final String Cliente = "cliente";

    public static final String horaInicio = "hora_inicio";
    public static final String horaFin = "hora_fin";
    public static final String fechaCreacion = "fecha_creacion";
    public static final String idCliente = "id_cliente";
    public static final String esfirma = "es_firmado";
    public static final String totalHoras = "total_horas";
    public static final String act1 = "actu1";
    public static final String act2 = "actu2";
    public static final String act3 = "actu3";
    public static final String act4 = "actu4";
    public static final String act5 = "actu5";
    public static final String act6 = "actu6";
    public static final String numAlbaran = "num_albaran";

    public static final String campoObservaciones = "observaciones";

    public AlbaranDAO(Context context)
    {
        super(context, "albaran", "_id");
    }

    /**
     * Positions 0 to 15 must match getAllFieldsInDBOrder exactly, e.g. index 13 is _id and 15 is
     * num_albaran. Reordering one array without the other shifts every value into the wrong field.
     */
    protected Obj_Albaran pReadInstanceFromCursor(Cursor c)
    {
        Obj_Albaran oAlbaran = new Obj_Albaran();

        oAlbaran.setActuacion6(c.getString(0));
        oAlbaran.setActuacion5(c.getString(1));
        oAlbaran.setActuacion4(c.getString(2));
        oAlbaran.setActuacion3(c.getString(3));
        oAlbaran.setActuacion2(c.getString(4));
        oAlbaran.setActuacion1(c.getString(5));
        oAlbaran.setEsFirmado(c.getInt(6));
        oAlbaran.setTotalHoras(c.getInt(7));
        oAlbaran.setIdCliente(c.getInt(8));
        oAlbaran.setCliente(c.getString(9));
        oAlbaran.setHoraFin(c.getInt(10));
        oAlbaran.setHoraInicio(c.getInt(11));
        oAlbaran.setFechaCreacion(c.getString(12));
        oAlbaran.setId(c.getInt(13));

        oAlbaran.setObservaciones(c.getString(14));

        oAlbaran.setNumAlbaran(c.getString(15));
        return oAlbaran;
    }

    /**
     * The actu1 to actu6 columns and _id are read but never put here, so writes built from these
     * values do not set them.
     */
    protected ContentValues pGenerarContentValue4Instance(Obj_Albaran item)
    {
        // Assign values for each column.
        ContentValues newValues = new ContentValues();
        newValues.put(esfirma, item.getEsFirmado());
        newValues.put(totalHoras, item.getTotalHoras());
        newValues.put(idCliente, item.getIdCliente());
        newValues.put(Cliente, item.getCliente());
        newValues.put(horaInicio, item.getHoraInicio());
        newValues.put(horaFin, item.getHoraFin());
        newValues.put(fechaCreacion, item.getFechaCreacion());
        newValues.put(campoObservaciones, item.getObservaciones());

        newValues.put(numAlbaran, item.getNumAlbaran());
        return newValues;
    }

    protected String[] getAllFieldsInDBOrder()
    {
        // Create an array to specify the fields we want
        return new String[]{act6,
                            act5,
                            act4,
                            act3,
                            act2,
                            act1,
                            esfirma,
                            totalHoras,
                            idCliente,
                            Cliente,
                            horaFin,
                            horaInicio,
                            fechaCreacion,
                            idalbaran,
                            campoObservaciones,
                            numAlbaran};
    }

    protected void setId(Obj_Albaran oItem, int newId)
    {
        oItem.setId(newId);
    }

    /**
     * For each row, its lines are deleted before the row itself, so no line is left referring to a
     * removed row. The result is true whatever the deletes do, including for an empty list, where
     * nothing is deleted.
     */
    public boolean eliminarListadoAlbaranes(ArrayList<Obj_Albaran> vAlb)
	{
		LineaDAO oLineaDAO = new LineaDAO(myContext);

        //ELIMINAR TODOS LOS ALBARANES PASADOS
		Iterator<Obj_Albaran> iterAlbaran = vAlb.iterator();
		while (iterAlbaran.hasNext())
		{
			Obj_Albaran oAlb = iterAlbaran.next();
			long idAlbaran = oAlb.getId();

			//ELIMINAR SUS LINEAS ASOCIADAS
            oLineaDAO.deleteLineas4Albaran(idAlbaran);

			//ELIMINAR EL ALBARAN
            delete(oAlb);
		}

		return true;
	}

    public ArrayList<Obj_Albaran> listAll()
    {
        // With no filter and no order, every row is returned in the order SQLite yields them.
        ArrayList<Obj_Albaran> vItem = super.list(null, null);

        return vItem;
    }

    public ArrayList<Obj_Albaran> listarAlbaranesPorFirmaCliente(long idCli, int firmado)
    {
        // For client 12 and signed rows, this builds the filter "id_cliente=12 AND es_firmado=1".
        ArrayList<Obj_Albaran> vItem = super.list(idCliente + "=" + idCli+ " AND " + esfirma+ "="+firmado, null);

        return vItem;
    }

    public ArrayList<Obj_Albaran> listarAlbaranesPorCliente(long idCli)
    {
        ArrayList<Obj_Albaran> vItem = super.list(idCliente + "=" + idCli, null);

        return vItem;
    }

    public long findLastId4Albaran()
    {
        // MANUAL VERSION
        String[] campos = new String[] { idalbaran };
        // queryComplex uses the connection without opening it, so it is opened here and closed
        // afterwards only if this call opened it.
        boolean recienAbierto = open();
        Cursor c = super.queryComplex(campos, null, null);
        int id = 0;
        // No ORDER BY is given, so the last row is whichever one SQLite yields last. An empty
        // table leaves id at 0.
        if (c.moveToLast()) id = c.getInt(0);
        c.close();
        tryClose(recienAbierto);

        return id;
    }

    /**
     * Adds one to the last id, e.g. 7 gives 8 and an empty table gives 1. Nothing reserves the
     * value, so two calls before an insert return the same number.
     */
    public long findNextId4Albaran()
    {
        long res = findLastId4Albaran();
        res++;
        return res;
    }
}
