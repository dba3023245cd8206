/*
 * Shows one signing state of records, chosen by the int extra "firmado" (0 or 1), as an expandable
 * list grouped by client, and acts on the rows the user picks. onCreate reads every client, asks
 * the DAO for that client's records in this state, and adds a group only for clients that have at
 * least one. A child click queries that client again, opens the editor on the record at the
 * clicked index and closes this list. A long click stores the child's id in numid, which the
 * context menu then uses to delete, copy or open a PDF. Opening a PDF shows the stored file when
 * the state is 1, and builds the file first when it is 0.
 */
package com.dorsatix.albaranesplus;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.util.UtilFunciones;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The list entries are built from plain string maps, so a row carries only text: labels for
 * display plus the record id kept as a decimal string.
 */
public class ListadoAlbaranes extends ExpandableListActivity {
	
	/**
	 * Map keys shared by the group and child maps and the adapter's from-arrays. Each to-array
	 * holds two view ids, so only the first two keys of each from-array reach a view. NEW_ID stays
	 * in the child map only so that the long-click handler can read it back.
	 */
	private static final String NAME = "NAME";
	private static final String FECHA = "FECHA";
	private static final String NUM_ALBARAN = "NUM_ALBARAN";
	private static final String IS_EVEN = "IS_EVEN";
	private static final String NEW_ID = "ID";
	private ExpandableListAdapter mAdapter;	
	public String[] mStrings;
	public String[] fechaalbaran;
	public long[] idalbaranes;
	/**
	 * Group position to client id: entry k is the id of the client shown as group k, in the order
	 * listClientes returned them.
	 */
	public Vector<Long> IdxNombre;
	public long[] idalbaranesxnombre;
	/**
	 * 0 or 1 as read from the intent; the adapter setup, the child-click query and openPdfAlbaran
	 * all branch on it.
	 */
	public int cod_firmado;
	/**
	 * Decimal id of the last long-pressed child, or null; the context-menu callbacks read it and
	 * parse it with Integer.parseInt.
	 */
	protected String numid;
	public File file_sin_firmar;
	
	AlbaranDAO oAlbaranDAO;
	LineaDAO oLineaDAO;
	ClienteDAO oClienteDAO;
	LineaDAO oLinDAO;
	ClienteDAO oCliDAO;
	
	Obj_Cliente oCliente;
	Obj_Empresa oProveedor;
	ArrayList<Obj_Linea> vLinea;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		oAlbaranDAO = new AlbaranDAO(ListadoAlbaranes.this);
		oLineaDAO = new LineaDAO(ListadoAlbaranes.this);
		oClienteDAO = new ClienteDAO(ListadoAlbaranes.this);
		oLinDAO = new LineaDAO(ListadoAlbaranes.this);
		ExpandableListView list = getExpandableListView();
	    list.setAdapter(mAdapter);
	    
	    // Bundle.getInt returns 0 when "firmado" is absent, so a missing key lists state 0. Having
	    // no extras at all throws instead.
	    int cod_firmado = getIntent().getExtras().getInt("firmado");
	    	    
	    this.cod_firmado = cod_firmado;
	    
	    ArrayList<Obj_Albaran> vAlb = new ArrayList<Obj_Albaran>();
	    
	    ArrayList<Obj_Cliente> vCliente = oClienteDAO.listAllCliente();
	    

	    List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	    List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	    int tamagrupo = vCliente.size();
	    
	    IdxNombre = new Vector<Long>(tamagrupo);
	    
	    // Example: clients A with 2 records, B with none and C with 1 give groups [A, C],
	    // IdxNombre [idA, idC] and childData [[2 maps], [1 map]].
	    for (int i = 0; i < tamagrupo; i++) {
	    	long id = vCliente.get(i).getId();
	    	ArrayList<Obj_Albaran> vAlbaranes = oAlbaranDAO.listarAlbaranesPorFirmaCliente(id, cod_firmado);
	    	// Skipping clients with no records keeps groupData, childData and IdxNombre the same
	    	// length and aligned by index.
	    	if (vAlbaranes.size() > 0){
	    		IdxNombre.addElement(vCliente.get(i).getId());
	    		Map<String, String> curGroupMap = new HashMap<String, String>();
	    		groupData.add(curGroupMap);
	    		curGroupMap.put(NAME, vCliente.get(i).getNombre());
	    	
	    		idalbaranes = new long[vAlbaranes.size()];
	    	
	            Iterator<Obj_Albaran> it = vAlbaranes.iterator();
	            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
	            int j = 0;
	            
	            while (it.hasNext()) {
	            	Obj_Albaran oAlbaran = it.next();
	                Map<String, String> curChildMap = new HashMap<String, String>();
		            children.add(curChildMap);
		            curChildMap.put(FECHA, oAlbaran.getFechaCreacionWithFormat());
		            // The visible label is the localized prefix directly followed by the record
		            // number, with no separator added here.
		            curChildMap.put(NUM_ALBARAN, getString(R.string.list_alb_numero) + oAlbaran.getNumAlbaran());
		            curChildMap.put(NEW_ID, Long.toString(oAlbaran.getId()));
		            idalbaranes[j] = oAlbaran.getId();
		            j++;
	            }
	            childData.add(children);
	    	}
	    	        
	    }
	    
	    // Set up our adapter
	    
	    if(cod_firmado == 0){
		    // Signed and unsigned lists differ only in their group and child layouts. A code other
		    // than 0 or 1 sets no adapter.
		    setListAdapter(mAdapter = new SimpleExpandableListAdapter(
		                    //Contexto actual
		    				this,
		                    groupData,
		                    R.layout.listado_albaran_sin_firma,
		                    new String[] {NAME, IS_EVEN},
		                    new int[] { android.R.id.text1, android.R.id.text2 },
		                    childData,
		                    R.layout.listado_albaran_hijo_sin_firma,
		                    new String[] {FECHA, NUM_ALBARAN, IS_EVEN, NEW_ID},
		                    new int[] { android.R.id.text1, android.R.id.text2 }));
		    }
		if(cod_firmado == 1){
		    setListAdapter(mAdapter = new SimpleExpandableListAdapter(
		                    this,
		                    groupData,
		                    R.layout.listado_abaran,
		                    new String[] {NAME, IS_EVEN},
		                    new int[] { android.R.id.text1, android.R.id.text2 },
		                    childData,
		                    R.layout.listado_albaran_hijo,
		                    new String[] {FECHA, NUM_ALBARAN, IS_EVEN, NEW_ID},
		                    new int[] { android.R.id.text1, android.R.id.text2 }));
		    }
	    
	    // A long press on the list now ends in onCreateContextMenu, after the long-click listener
	    // below has run.
	    this.registerForContextMenu(list);
	    
		getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	    public boolean onChildClick(ExpandableListView parent, View v,
	      int groupPosition, int childPosition, long id) {
	    	
	    	Intent i = new Intent(ListadoAlbaranes.this, edicionAlbaran.class);
		    Bundle b = new Bundle();
		    b.putString("NOMBRE_CLIENTE", parent.getItemAtPosition(childPosition).toString() );
		    String ngroup = parent.getItemAtPosition(groupPosition).toString();
		    //Nombre limpio
		    String ngroup_limpio = ngroup.substring(6, ngroup.length()-1);
		    
		    // groupPosition indexes IdxNombre directly, which works because groups were added in
		    // the same order as its entries.
		    long idcliente = IdxNombre.elementAt(groupPosition);
	    	// This repeats the query from onCreate with the same client and state. childPosition
	    	// picks the right id only if the DAO returns the rows in the same order and nothing
	    	// changed in between.
	    	ArrayList<Obj_Albaran> vAlbaranesxNombre = oAlbaranDAO.listarAlbaranesPorFirmaCliente(idcliente, cod_firmado);
	    	idalbaranesxnombre = new long[vAlbaranesxNombre.size()];
	    	 Iterator<Obj_Albaran> it = vAlbaranesxNombre.iterator();
	    	   int j = 0;
	    	    while (it.hasNext()) {
	    	      Obj_Albaran oAlbaran = it.next();
	    	      idalbaranesxnombre[j] = oAlbaran.getId();	    	      
	    	      j++;
	    	    }
	    	
	    	// The editor receives the record id under "_id"; with no "vienedecopiar" flag set
	    	// here, the record is opened as itself.
	    	b.putLong("_id", idalbaranesxnombre[childPosition]);
		    i.putExtras(b);
		    
		    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ListadoAlbaranes.this);
	        SharedPreferences.Editor editor = pref.edit();
	        //preguntar caso de firmados
	        int codfirmado = 0;
	        // "tabalbaran" is stored as the opposite of cod_firmado: 1 when this list shows state
	        // 0, and 0 when it shows state 1.
	        if(cod_firmado == 0) codfirmado = 1;
	        editor.putInt("tabalbaran", codfirmado);
	        editor.commit();
		    
		    startActivity(i);
		    // finish() takes this list off the back stack, so the list is built again from the
		    // database when it is next opened.
		    finish();
	      return true;
	    }
	  });
	    
		getExpandableListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// Both group and child items are string maps. A group map has no NEW_ID, so
					// numid becomes null and the menu stays empty; a child map yields its record
					// id.
					Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
					numid = map.get(NEW_ID);
				} catch(Exception ex)
				{
					// Returning true consumes the long press, so no context menu follows when the
					// item cannot be read as a map.
					return true;
				}
			  
			  // Returning false lets the long press go on to open the context menu built from
			  // numid.
			  return false;
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu,v,menuInfo);		
		// The action menu is inflated only when the long-pressed row was a child; for a group row
		// the menu has no items.
		if(numid != null){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
			menu.setHeaderTitle(R.string.m_acciones_alb);
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.elimAlbaran:		
			// numid holds a long in text form, but here it is parsed as an int, so ids must fit in
			// an int.
			int idalb = Integer.parseInt(numid);
			eliminarAlbaran(idalb);
			return true;
		case R.id.copyAlbaran:
			int idcopiar = Integer.parseInt(numid);
			copiarAlbaran(idcopiar);
			return true;
		case R.id.open_pdf:
			int idpdf = Integer.parseInt(numid);
			openPdfAlbaran(idpdf);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	
	/**
	 * Opens the editor on the chosen record with "vienedecopiar" set to 1. Unlike a child click,
	 * "tabalbaran" is always stored as 1 here.
	 */
	private void copiarAlbaran(int idcopiar) {
		Bundle b = new Bundle();
	    b.putLong("_id", idcopiar);
	    b.putInt("vienedecopiar",1);
	    Intent i = new Intent(ListadoAlbaranes.this, edicionAlbaran.class);	    	    
	    i.putExtras(b);	    
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ListadoAlbaranes.this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("tabalbaran", 1);
        editor.commit();
        		
		startActivity(i);
		finish();
		
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside tap; only "si" deletes, while "no" just
	 * closes it.
	 */
	private void eliminarAlbaran(final int idalb) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.pre_albaran_eli)
        	       .setCancelable(false)
        	       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   
        	        	   // The record row is deleted first and then its lines, both keyed by the
        	        	   // same id, with no transaction joining the two calls.
        	        	   oAlbaranDAO.deleteByID(idalb);
        	        	   oLineaDAO.deleteLineas4Albaran(idalb);
        	        	   Toast.makeText(getApplicationContext(), R.string.t_albaran_elim, Toast.LENGTH_SHORT).show();
        	        	   //Volver a listar los albaranes
        	        	   Intent i = new Intent(ListadoAlbaranes.this, TabsAlbaran.class);
        	        	   // TabsAlbaran is started again so the lists are rebuilt without the
        	        	   // deleted record, and this instance is closed.
        	        	   startActivity(i);
        	        	   finish();

        	           }
        	           
        	       })
        	       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	           }
        	       });
        	AlertDialog alert = builder.create();
        	alert.show();
	}	
	
	/**
	 * Exactly one branch runs, chosen by cod_firmado; for any other value nothing happens.
	 */
	private void openPdfAlbaran(int idalb) {
		//buscar id del albaran ---> nombre, para buscar pdf
		if(cod_firmado == 1){
			Obj_Albaran oAlbaran = oAlbaranDAO.getById(idalb);
			// The record number and the flag true select the signed file's name; nothing is
			// generated in this branch.
			File pdf = new File(UtilFunciones.findPDFFilename(getApplicationContext(), oAlbaran.getNumAlbaran(), true));
			// If the signed file is missing, a dismissible dialog with a single OK button is shown
			// and no viewer is opened.
			if (!pdf.exists()){
				AlertDialog.Builder builder = new AlertDialog.Builder(ListadoAlbaranes.this);
				builder.setTitle(R.string.fichero_pdf_error);
				builder.setMessage(R.string.fichero_pdf_error_mensaje);
				builder.setCancelable(true);
				builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}
			else{				
				UtilFunciones.CallIntent_ViewPDF(getApplicationContext(), pdf);					
			}
		}
		if(cod_firmado == 0){
			// The record, configuration, client, company and lines are loaded before the dialog is
			// shown, because its callback reads them from fields and finals.
			final Obj_Albaran oAlbaran = oAlbaranDAO.getById(idalb);
			//Obtenemos la configuración para visualizar el PDF
			final Obj_Configuracion oConf = ConfiguracionDAO.getConfiguracion(getApplicationContext());
			oCliente = oClienteDAO.getById(oAlbaran.getIdCliente());
			oProveedor = EmpresaDAO.getEmpresa(ListadoAlbaranes.this);
			//Obtenemos las lineas que tiene el albarán actual.
			vLinea = oLinDAO.consultaLineas4Albaran(oAlbaran.getId());
			//Si el albaran no tiene firma, recuperamos el nombre del fichero pdf.
			file_sin_firmar = new File(UtilFunciones.findPDFFilename(getApplicationContext(), oAlbaran.getNumAlbaran(), false));
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(ListadoAlbaranes.this);
        	builder.setMessage(R.string.info_albaran_sin_firma)
        	       .setCancelable(false)
        	       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   
        	        	   android.net.Uri file = oAlbaran.savePDFtoFile(getApplicationContext(), null, oConf, oCliente, oProveedor, vLinea);
        	        	   // A null Uri is treated as a failed save: a toast is shown and no
        	        	   // viewer is opened.
        	        	   if (file == null){
        	        		   Toast.makeText(getApplicationContext(), R.string.t_error_guardar_pdf, Toast.LENGTH_LONG).show();        	        		   
        	        	   }
        	        	   else{
        	        		   UtilFunciones.CallIntent_ViewPDF(getApplicationContext(), file_sin_firmar);
        	        	   }
        	        	   
        	           }
        	           
        	       })
        	       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	           }
        	       });
        	AlertDialog alert = builder.create();
        	alert.show();
						
		}
		
	}
	
	
}
