/*
 * Lists the stored delivery notes in an expandable list and routes taps on them. A tap opens the
 * note in edicionAlbaran and closes this screen. A long press records the note's id in albaranID
 * so the context menu can delete it, copy it or show its PDF. onCreate builds the DAOs and fills
 * the list with listarPorFecha, which puts every note under one group whose header selaCustom
 * draws empty; listarPorCliente instead groups notes by client for the signature state in
 * cod_firmado. Each row keeps the note id as a string under the ID key, and the tap and copy paths
 * write the tabalbaran preference before starting the editor.
 */
package com.dorsatix.albaranesplus;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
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
import com.dorsatix.util.UtilFunciones;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ListadoAlbaranesBNew extends ExpandableListActivity { 
	/* PARA EXPANDIBLE LIST */
    private static final String NAME = "NAME"; 
    
    /**
     * Map keys shared by the row maps and the adapters' from arrays; a key appears on screen only
     * when its place in a from array has a matching view id in the paired to array.
     */
    private static final String NUM_ALBARAN = "NUM_ALBARAN";
    private static final String FECHA = "FECHA"; 
    private static final String CLIENTE = "CLIENTE"; 
    /**
     * Its value ID is also read back as the literal "ID" in both child-click handlers, so the two
     * must stay equal or the lookup returns null and Long.parseLong throws.
     */
    private static final String NEW_ID = "ID"; 
    private static final String IS_EVEN = "IS_EVEN";
    
    AlbaranDAO oAlbaranDAO;
    LineaDAO oLineaDAO;
    ClienteDAO oClienteDAO;
	private ExpandableListAdapter mAdapter;
	
	/**
	 * Id of the last long-pressed row, as a string; it is null when the pressed row was a group,
	 * and the context menu actions parse it.
	 */
	protected String albaranID;
	  
	/**
	 * Selects the unsigned (0, paired with the sin_firma layouts) or signed (1) branch in
	 * listarPorCliente, the PDF action and the tap handlers; any other value matches neither
	 * branch.
	 */
	public int cod_firmado;

    
	/**
	 * Builds one group per client that has notes for the current cod_firmado, with one child per
	 * note. For example, with clients A, B and C where only B has two notes, the list gets a
	 * single group B with two children.
	 */
	private void listarPorCliente (ExpandableListView el) { 
    
    	List<Map<String, String>> groupData; 
    	
    	ArrayList<Obj_Cliente> vectorClientes = new  ArrayList<Obj_Cliente>();
        vectorClientes = oClienteDAO.listAllCliente();
    	
        groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData2 = new ArrayList<List<Map<String, String>>>(); 
        
        Iterator it;

        int numero_de_clientes = vectorClientes.size(); 

        Vector<Long> ids = new Vector<Long>(numero_de_clientes);
        
        long cliente_id;
        for(int i=0; i < numero_de_clientes; i++) { 
        	cliente_id = vectorClientes.get(i).getId();
        	 // One query runs per client, so the work grows with the number of clients.
        	 ArrayList<Obj_Albaran> myList = oAlbaranDAO.listarAlbaranesPorFirmaCliente(cliente_id, cod_firmado);
             
        	 // Clients with no matching note are skipped, so no empty group is shown; groupData
        	 // and childData2 are appended together here, keeping group i and child list i on the
        	 // same client.
        	 if(myList.size() > 0){
            	 ids.addElement(vectorClientes.get(i).getId()); 
            	 
            	 Map<String, String> curGroupMap = new HashMap<String, String>();        	 
	        	 groupData.add(curGroupMap);        	 
	    		 curGroupMap.put(NAME, vectorClientes.get(i).getNombre()); 
	    		 
	    		 long[] albaranes = new long[myList.size()];
	    			  
	    		 it = myList.iterator();
	    	     List<Map<String, String>> children = new ArrayList<Map<String, String>>();
	    		 
	    		 int p = 0;
	    		 while(it.hasNext()){
	         		Obj_Albaran alb = (Obj_Albaran)it.next();
	         		Map<String, String> curChildMap = new HashMap<String, String>(); 	         		
	         		children.add(curChildMap); 	         			
	         		curChildMap.put(FECHA, alb.getFechaCreacionWithFormat() ); 
	         		curChildMap.put(NUM_ALBARAN, getString(R.string.list_alb_numero) + alb.getNumAlbaran() ); 
	         		curChildMap.put(NEW_ID, Long.toString(alb.getId()));
	         		albaranes[p++]= alb.getId();
	         	} 
	         	childData2.add(children); 
        	 }       	
        }
        
        
        // The two branches differ only in layouts. Each child map carries four keys but the to
        // array has two ids, so only date and number are bound and the ID key rides along as
        // hidden data for the click handlers.
        if(cod_firmado==0)
        {
	        mAdapter = new SimpleExpandableListAdapter( 
	                this, 
	                groupData, 
	                R.layout.listado_albaran_sin_firma, 
	                new String[] { NAME, IS_EVEN }, 
	                new int[] { android.R.id.text1, android.R.id.text2 },
	                childData2,
	                R.layout.listado_albaran_hijo_sin_firma,
	                new String[] { FECHA, NUM_ALBARAN, IS_EVEN, NEW_ID},
	                new int[] { android.R.id.text1, android.R.id.text2 }
	                ); 
        
	        	 setListAdapter(mAdapter); 
        }
          
        // If cod_firmado is neither 0 nor 1, no adapter is set and the list keeps whatever adapter
        // it had.
        if(cod_firmado==1)
        {
        
	        mAdapter = new SimpleExpandableListAdapter( 
	                this, 
	                groupData, 
	                R.layout.listado_abaran, 
	                new String[] { NAME, IS_EVEN }, 
	                new int[] { android.R.id.text1, android.R.id.text2 },
	                childData2,
	                R.layout.listado_albaran_hijo,
	                new String[] { FECHA, NUM_ALBARAN, IS_EVEN, NEW_ID },
	                new int[] { android.R.id.text1, android.R.id.text2 }
	                );
	        setListAdapter(mAdapter); 
        }
        // Registering the list lets a long press reach onCreateContextMenu once the long-click
        // listener returns false.
        registerForContextMenu (el); 
        
        this.getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// getChild returns the map built above, so the id comes back as the decimal string
				// written by Long.toString.
				Map<String, String> alb = (Map<String, String>)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				
				String cid_alb_num = alb.get("ID");
				long idAlbaran = Long.parseLong(cid_alb_num);
				Bundle bundle = new Bundle();
				bundle.putLong("_id", idAlbaran);
				Intent i=new Intent(ListadoAlbaranesBNew.this, edicionAlbaran.class);
				i.putExtras(bundle);
				
				SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(ListadoAlbaranesBNew.this);
				SharedPreferences.Editor editor = preferencias.edit(); 
				
				// The stored value inverts cod_firmado: 0 stores 1, anything else stores 0; commit
				// writes synchronously, so the value is saved before the editor starts.
				int codtab = cod_firmado==0 ? 1 : 0;
					
				editor.putInt("tabalbaran", codtab );			
				editor.commit(); 
 
				startActivity(i);	
				
				// Finishing removes this list from the back stack, so going back from the editor
				// does not return here.
				ListadoAlbaranesBNew.this.finish();
				return true;
			}});
        
        getExpandableListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	public boolean onItemLongClick(AdapterView<?> parent, View itemClicked, int position, long id) {
        		boolean consumida = true;
    			try {
    				// At a flat position the item is either a group map or a child map; a group
    				// map has no ID key, so albaranID becomes null.
    				Map<String, String> cListaAlb = (Map<String, String >) parent.getItemAtPosition(position);
    				albaranID = cListaAlb.get(NEW_ID);
    				// Returning false lets the press go on to the context menu; if the cast
    				// throws, true consumes the press and no menu opens.
    				consumida = false;
    			} catch (Exception e) { 
    				
    			} 
    			return consumida;
        	}
        });
    }

	/**
	 * Puts every note from listAllPorFecha, in the order the DAO returns them, into a single group
	 * labelled GRUPO UNICO; with no notes both lists stay empty and nothing is shown.
	 */
	private void listarPorFecha(ExpandableListView el) { 
        
    	List<Map<String, String>> groupData; 
    	
    	Iterator it;
    	
    	ArrayList<Obj_Albaran> albaranes = oAlbaranDAO.listAllPorFecha();
    	
    	groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData2 = new ArrayList<List<Map<String, String>>>(); 
    	
    	int numero_de_albaranes = albaranes.size();
    		
    	if(numero_de_albaranes>0)
    	{ 	 
    		Map<String, String> curGroupMap = new HashMap<String, String>();        	 
        	groupData.add(curGroupMap);        	 
    		curGroupMap.put(NAME, "GRUPO UNICO"); 
    		 
    		it = albaranes.iterator();
    	    List<Map<String, String>> childrenAlb = new ArrayList<Map<String, String>>();
    		 
    		while(it.hasNext()){
    			Obj_Albaran alb = (Obj_Albaran)it.next();
    			Map<String, String> curChildMap = new HashMap<String, String>(); 	         		
    			childrenAlb.add(curChildMap); 	         			
    			curChildMap.put(NUM_ALBARAN, getString(R.string.list_alb_numero) + alb.getNumAlbaran() ); 
    			curChildMap.put(FECHA, alb.getFechaCreacionWithFormat() ); 
    			// Only this view adds the client, bound to R.id.text3 as the third column; NEW_ID
    			// is the fourth key with no view id, so it is carried but not shown.
    			curChildMap.put(CLIENTE, alb.getCliente() ); 
    			curChildMap.put(NEW_ID, Long.toString(alb.getId()));
    		} 
    		childData2.add(childrenAlb); 
        }
 
    	mAdapter = new selaCustom( 
                this, 
                groupData, 
                R.layout.listado_albaran_fecha_grupo, 
                new String[] { NAME }, 
                new int[] { android.R.id.text1 },
                childData2,
                R.layout.listado_albaran_fecha_hijo,
                new String[] { NUM_ALBARAN, FECHA, CLIENTE, NEW_ID },
                new int[] { android.R.id.text1, android.R.id.text2, R.id.text3 }
                );
    	
    	
    	
        
	    setListAdapter(mAdapter); 
	    // Same registration as in listarPorCliente, needed for the context menu on long press.
	    registerForContextMenu (el); 
	        
	    this.getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Map<String, String> alb = (Map<String, String>)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				
				String cid_alb_num = alb.get("ID");
				long idAlbaran = Long.parseLong(cid_alb_num);
				Bundle bundle = new Bundle();
				bundle.putLong("_id", idAlbaran);
				Intent i=new Intent(ListadoAlbaranesBNew.this, edicionAlbaran.class);
				i.putExtras(bundle);
				
				SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(ListadoAlbaranesBNew.this);
				SharedPreferences.Editor editor = preferencias.edit(); 
				
				// Same inversion as in listarPorCliente; the handler reads cod_firmado when
				// tapped, not when the list is built.
				int codtab = cod_firmado==0 ? 1 : 0;
					
				editor.putInt("tabalbaran", codtab );			
				editor.commit(); 
 
				startActivity(i);	
				
				ListadoAlbaranesBNew.this.finish();
				return true;
			}});
       
	    getExpandableListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	       	public boolean onItemLongClick(AdapterView<?> parent, View itemClicked, int position, long id) {
	       		boolean consumida = true;
	   			try {
	   				Map<String, String> cListaAlb = (Map<String, String >) parent.getItemAtPosition(position);
	   				albaranID = cListaAlb.get(NEW_ID);
	   				consumida = false;
	   			} catch (Exception e) { 
	   				
	   			} 
	   			return consumida;
	       	}
	    });
	    // The only group is opened because its header is empty and could not be tapped to expand.
	    // With no notes there is no group to open.
	    if (numero_de_albaranes>0) getExpandableListView().expandGroup(0);
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
		oAlbaranDAO = new AlbaranDAO(this);
		oLineaDAO = new LineaDAO(this); 
		oClienteDAO = new ClienteDAO(this);
		oLineaDAO = new LineaDAO(this);
	    // The list is built before cod_firmado is assigned; the listeners read the field only when
	    // a row is pressed, by which time it holds 0.
	    listarPorFecha(this.getExpandableListView());
	    cod_firmado=0;		
	}
	
// Menu	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo); 
		// After a group long press albaranID is null, so nothing is inflated and the menu has no
		// items to show.
		if(albaranID!= null){
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.menu, menu);
			menu.setHeaderTitle(R.string.m_acciones_alb);}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

        // Each action parses albaranID with Integer.parseInt, so it relies on the long press
        // having stored a numeric id.
        switch (item.getItemId()) {
        case R.id.elimAlbaran:
        	eliminarAlbaran(Integer.parseInt(albaranID));
			return true; 
        case R.id.copyAlbaran:  
        	copiarAlbaran(Integer.parseInt(albaranID));
			return true; 
        case R.id.open_pdf:
        	openPdfAlbaran(Integer.parseInt(albaranID));
        	return true; 
        }

        return super.onContextItemSelected(item);
	}	

/********************************
 * Open pdf selected	
 ********************************/
	private void openPdfAlbaran(int id) {
		
		// For signed notes the existing file is opened as is; if it is missing only an error
		// dialog appears and nothing is regenerated.
		if(cod_firmado==1){
			Obj_Albaran albaran = oAlbaranDAO.getById(id);
			 
			// Abrimos el fichero generado y firmado previamente 			
			String outputFilename = UtilFunciones.findPDFFilename(getApplicationContext(),albaran.getNumAlbaran(),true);
			final File file = new File(outputFilename);  
			if (!file.exists()){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.fichero_pdf_error);
				builder.setMessage(R.string.fichero_pdf_error_mensaje);
				builder.setCancelable(true);
				builder.setNeutralButton(android.R.string.ok,
				    	  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) { 
									dialog.cancel(); 
							}  
				      }); 
				 AlertDialog alert = builder.create(); 
				 alert.show(); 
			} else {	
				UtilFunciones.CallIntent_ViewPDF(getApplicationContext(), file);
			} 
		}
		
		if(cod_firmado==0){
			final Obj_Albaran oAlbaran = oAlbaranDAO.getById(id);
			// Everything the PDF needs is loaded before the dialog and held in final locals, so
			// the Yes callback can use it after this method returns.
			final Obj_Configuracion oConf = ConfiguracionDAO.getConfiguracion(getApplicationContext());
			final Obj_Cliente oCliente = oClienteDAO.getById(oAlbaran.getIdCliente());
			final Obj_Empresa oProveedor = EmpresaDAO.getEmpresa(this);
			final ArrayList vLinea = oLineaDAO.consultaLineas4Albaran(oAlbaran.getId());
			 
			String outputFilename = UtilFunciones.findPDFFilename(getApplicationContext(),oAlbaran.getNumAlbaran(),false);
			final File file_sin_firmar = new File(outputFilename);
			// The condition is true whether or not the file exists, so the regenerate confirmation
			// is shown every time.
			if (!file_sin_firmar.exists() || file_sin_firmar.exists() ){
				// SHOW An Alert ask if you want to recreate!!
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.info_albaran_sin_firma)
				       .setCancelable(false)
				       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				        	   // The returned Uri is only checked for null; the viewer is then
				        	   // opened on file_sin_firmar, the path found before the dialog.
				        	   android.net.Uri file_tmp = oAlbaran.savePDFtoFile(getApplicationContext(),null, oConf, oCliente, oProveedor, vLinea);
				        	   if (file_tmp == null){
				        		   Toast.makeText(getApplicationContext(), R.string.t_error_guardar_pdf, Toast.LENGTH_LONG).show();
				        	   } else { 
				        	     UtilFunciones.CallIntent_ViewPDF(getApplicationContext(), file_sin_firmar);  
				        	   }
				          }
				       })
				       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				                dialog.cancel();
				           }
				       });
				final AlertDialog alert = builder.create();
				alert.show();     
			}
		}
		
	}
	
	/**
	 * Opens the editor on the chosen note with vienedecopiar set to 1, stores tabalbaran as 1
	 * whatever cod_firmado holds, then closes this list.
	 */
	private void copiarAlbaran(int id) {
		Bundle mBundleInfo = new Bundle();
		mBundleInfo.putLong("_id", id);
		mBundleInfo.putInt("vienedecopiar", 1);
		
		Intent i = new Intent(this, edicionAlbaran.class);
		
		i.putExtras(mBundleInfo);
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferencias.edit(); 
		int codtab = 1;
		editor.putInt("tabalbaran", codtab );			
		editor.commit(); 
		startActivity(i);	
		
		this.finish();
		
	}

	/********************************
	 * Delete selected	
	 ********************************/
	private void eliminarAlbaran(final int idalb) {
		// Deletion runs only after the user confirms; the dialog is not cancelable, so back does
		// not dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.pre_albaran_eli)
		       .setCancelable(false)
		       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		        	// Eliminamos albarán seleccionado:
		   			oAlbaranDAO.deleteByID(idalb);
		   			// The note's lines are deleted by the same id right after the note itself.
		   			oLineaDAO.deleteLineas4Albaran(idalb);
		   			Toast.makeText(getApplicationContext(), R.string.t_albaran_elim, Toast.LENGTH_SHORT).show();
		   			// Rather than rebuilding the adapter in place, the tab screen is started and
		   			// this activity finishes.
		   			Intent intent = new Intent(ListadoAlbaranesBNew.this, TabsAlbaran.class);
		   	  		startActivity(intent);
		   	  		finish();  
		           }
		       })
		       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                dialog.cancel();
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	
 
	
	/**
	 * Adapter used by listarPorFecha; it changes only the group header, and children keep the
	 * standard SimpleExpandableListAdapter binding.
	 */
	private class selaCustom extends SimpleExpandableListAdapter {
		
		private Context context;
		 
		
		public selaCustom(Context context, List<? extends Map<String, ?>> groupData,
				int groupLayout, String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData,
					childLayout, childFrom, childTo);
			// Kept for creating the header views.
			this.context = context;
		}
		
		
		// Group headers are rendered as an empty view
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new FrameLayout is made on every call and convertView is ignored; no group data is
			// bound to it.
			FrameLayout layout = new FrameLayout(context); 
		
			 String order = getGroup(groupPosition).toString();
		
 				return layout;
		}
		 
	}
	
}
