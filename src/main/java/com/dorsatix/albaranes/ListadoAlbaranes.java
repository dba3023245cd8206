/*
 * Shows delivery notes grouped by client in an expandable list, holding only notes whose signed
 * state equals the "firmado" extra. onCreate asks the DAO for every client's notes in that state
 * and adds a group only for clients that have at least one note. It also records each such
 * client's id in IdxNombre, so a group position can be turned back into a client id. Tapping a
 * child re-queries that client's notes to find the note id, then opens the editor. A long press
 * stores the row's "ID" in numid, which the context menu uses to copy or delete that note.
 */
package com.dorsatix.albaranes;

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

import com.dorsatix.albaranes.DAO.AlbaranDAO;
import com.dorsatix.albaranes.DAO.ClienteDAO;
import com.dorsatix.albaranes.DAO.LineaDAO;
import com.dorsatix.albaranes.model.Obj_Albaran;
import com.dorsatix.albaranes.model.Obj_Cliente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ListadoAlbaranes extends ExpandableListActivity {
	
	AlbaranDAO oAlbaranDAO;
	LineaDAO oLineaDAO;
	ClienteDAO oClienteDAO;
	/**
	 * Read from the "firmado" extra; only 0 and 1 select an adapter, so any other value leaves the
	 * list without one.
	 */
	public int cod_firmado;
	public long[] idalbaranes;
	public long[] idalbaranesxnombre;
	public String[] mStrings;
	public String[] fechaalbaran;
	/**
	 * Set by the long-press listener and read by onContextItemSelected; holds the child map's "ID"
	 * string, or null for a group row.
	 */
	protected String numid;
	/**
	 * Client ids in group order: element i is the client shown as group i, which differs from the
	 * client list index whenever a client is skipped.
	 */
	public Vector<Long> IdxNombre;
	private static final String NAME = "NAME"; 
    private static final String IS_EVEN = "IS_EVEN"; 
    private static final String FECHA = "FECHA"; 
    private static final String NUM_ALBARAN = "NUM_ALBARAN"; 
    /**
     * Same key the long-press listener reads literally as "ID", so the two must stay equal.
     */
    private static final String NEW_ID = "ID";
    private ExpandableListAdapter mAdapter;

	    
	    
	    public void onCreate(Bundle savedInstanceState) {
	    	
	        super.onCreate(savedInstanceState);
	        oAlbaranDAO = new AlbaranDAO(this);
	        oLineaDAO = new LineaDAO(this);
	        oClienteDAO = new ClienteDAO(this);
	        ExpandableListView elv = getExpandableListView();
	        elv.setAdapter(mAdapter);
	       
	        // getExtras() must be non-null here; TabsAlbaran always passes "firmado" as 0 for
	        // unsigned and 1 for signed.
	        cod_firmado = getIntent().getExtras().getInt("firmado");
	        
	        ArrayList<Obj_Albaran> vAlbaranes = new ArrayList<Obj_Albaran>();
	        ArrayList<Obj_Cliente> vClientes = oClienteDAO.listAllCliente();
	        //creamos los grupos (clientes)
	        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	        //creamos los hijos (fecha, número de albarán, id)
	        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();        
	       
	        	Map<String, String> curChildMap;
	        	long idcliente;
	        	int longitud = vClientes.size();
	        	IdxNombre = new Vector<Long>(longitud);
	        	
	        		// One DAO query per client; a client with no notes in this state gets no
	        		// group. For example, clients A, B and C where only A and C have notes give
	        		// groups 0 and 1, and IdxNombre [idA, idC].
	        		for (int i=0; i< longitud; i++){
	        			idcliente = vClientes.get(i).getId();
	        			vAlbaranes = oAlbaranDAO.listarAlbaranesPorFirmaCliente(idcliente, cod_firmado);

	        			if(vAlbaranes.size() > 0){
	        			// Added before the group map is appended, so the IdxNombre index and the
	        			// groupData index always move together.
	        			IdxNombre.addElement(vClientes.get(i).getId());
	        			Map<String, String> curGroupMap = new HashMap<String, String>();
	                    groupData.add(curGroupMap);
	                    
		        		curGroupMap.put(NAME, vClientes.get(i).getNombre());
		        		
		        			// Reallocated for every group, so after the loop it holds only the ids
		        			// of the last client that had notes.
		        			idalbaranes = new long[vAlbaranes.size()];
		        			Iterator<Obj_Albaran> totalalbaranes = vAlbaranes.iterator();
		        		   List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		        			int j = 0;
		        				while(totalalbaranes.hasNext()){
		        					Obj_Albaran oAlb = totalalbaranes.next();
		        							curChildMap = new HashMap<String, String>();
		                  	children.add(curChildMap);
		                  				
		                  				curChildMap.put(FECHA, oAlb.getFechaCreacion());
		                  				// The label is the resource string followed directly by
		                  				// the note number, with no separator added here.
		                  				curChildMap.put(NUM_ALBARAN, getString(R.string.list_alb_numero) + oAlb.getNumAlbaran());
		                  				curChildMap.put(NEW_ID,Long.toString(oAlb.getId()));
		                  				idalbaranes[j] = oAlb.getId();
		                  				j++;
		        				}     
		                  	childData.add(children);
	        			}
		            	}
	        		
	        if (cod_firmado == 0){
	            // The "to" array has two view ids, so only the first two keys of each "from" array
	            // are bound. Groups show NAME, and children show FECHA and NUM_ALBARAN.
	            mAdapter = new SimpleExpandableListAdapter(
	                    this,
	                    groupData,
	                    R.layout.listado_albaran_sin_firma,
	                    new String[] { NAME, IS_EVEN },
	                    new int[] { android.R.id.text1, android.R.id.text2 },
	                    childData,
	                    R.layout.listado_albaran_hijo_sin_firma,
	                    new String[] { FECHA, NUM_ALBARAN,  IS_EVEN, NEW_ID },
	                    new int[] { android.R.id.text1, android.R.id.text2 }
	        		);
	            setListAdapter(mAdapter);
	            }

	        if (cod_firmado == 1){
	        	 // Same binding as the unsigned case; only the group and child layouts differ.
	        	 mAdapter = new SimpleExpandableListAdapter(
	                    this,
	                    groupData,
	                    R.layout.listado_abaran,
	                    new String[] { NAME, IS_EVEN },
	                    new int[] { android.R.id.text1, android.R.id.text2 },
	                    childData,
	                    R.layout.listado_albaran_hijo,
	                    new String[] { FECHA, NUM_ALBARAN, IS_EVEN, NEW_ID },
	                    new int[] { android.R.id.text1, android.R.id.text2 }
	        		);
	            setListAdapter(mAdapter);
	            }
	            
	        // With the list registered, a long press that the item listener below does not consume
	        // falls through to onCreateContextMenu.
	        registerForContextMenu(elv);
	            
	        getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		          
		   		 public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {
		         
					 Intent intent = new Intent(ListadoAlbaranes.this,edicionAlbaran.class);
					 Bundle extras = new Bundle();
					 String nom = parent.getItemAtPosition(childPosition).toString();
					 extras.putString("NOMBRE_CLIENTE", nom);
					 
					String nom2 = parent.getItemAtPosition(groupPosition).toString();
					
					nom2 = nom2.substring(6, nom2.length()-1);
					
					// Turns the group position into a client id, then repeats the query used to
					// build the children. The note at childPosition therefore lines up only if the
					// DAO returns the same order. For example, group 1 and child 2 take
					// IdxNombre[1] and that client's third note id.
					long idcliente = IdxNombre.elementAt(groupPosition);
					ArrayList<Obj_Albaran> vAlbaranes = new ArrayList<Obj_Albaran>();
					vAlbaranes = oAlbaranDAO.listarAlbaranesPorFirmaCliente(idcliente, cod_firmado);
					idalbaranesxnombre = new long[vAlbaranes.size()];
	        		Obj_Albaran oAlb;
	        		int j = 0;
	        		Iterator<Obj_Albaran> iterAlbaran = vAlbaranes.iterator();
		    		while(iterAlbaran.hasNext()) {
		    			oAlb = iterAlbaran.next();
						idalbaranesxnombre[j] = oAlb.getId();
						j++;
					}
					
					long aux = idalbaranesxnombre[childPosition];
					extras.putLong("_id", aux);
					intent.putExtras(extras);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ListadoAlbaranes.this);
				    SharedPreferences.Editor editor = prefs.edit();
				    // The value written matches the tab order in TabsAlbaran: 1 when leaving the
				    // unsigned list and 0 when leaving the signed list.
				    int aux4 = 0;
				    if (cod_firmado == 0) {
				    	aux4 = 1;
				    }
				    editor.putInt("tabalbaran" , aux4 );
				    editor.commit();
					startActivity(intent);
					// This list closes; it is rebuilt from the database the next time it is
					// created.
					finish();
			            return true;
			            
		        }
		    });
	        
	    getExpandableListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						
					// Unchecked cast. On a group row the map has no "ID", so numid becomes null. A
					// non-Map item throws, and the catch returns true, which consumes the press so
					// no menu appears and numid keeps its old value.
					try {Map<String, String> curMap = (Map<String, String>) arg0.getItemAtPosition(arg2);
						
					numid = curMap.get("ID");
					
					}catch (Exception e) {
					   return true;
					}
						// Returning false leaves the event unhandled, so the list goes on to show
						// the registered context menu.
						return false;
				}
			});
      }

    
/// *******************menú contextual**********************************
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// A group row's map has no "ID", so numid is null there and no menu is built.
    	if (numid != null) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu, menu);
    	menu.setHeaderTitle(R.string.m_acciones_alb);
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {

    	// numid is parsed as an int, so the note id must fit in int range even though it was
    	// stored as a long string.
    	switch (item.getItemId()) {
    	case R.id.copyAlbaran:	
    		copiarAlbaran(Integer.parseInt(numid));
    		return true; 
    	case R.id.elimAlbaran:
    		eliminarAlbaran(Integer.parseInt(numid));
    		return true;  		
    	default:
    		return super.onContextItemSelected(item);
    	}
    }
    
    /**
     * Opens the editor on the source note with "vienedecopiar" = 1, and always writes tabalbaran =
     * 1 whichever list it came from.
     */
    private void copiarAlbaran(int idalb){
    	
    	Bundle extras = new Bundle();
    	extras.putLong("_id", idalb);
    	extras.putInt("vienedecopiar", 1);
    	
    	Intent intent = new Intent(ListadoAlbaranes.this,edicionAlbaran.class);
    	intent.putExtras(extras);
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = prefs.edit();
    	
	    editor.putInt("tabalbaran" , 1);
	    editor.commit();
    	
    	
    	startActivity(intent);
    	finish();
    }

    /**
     * Non-cancelable confirmation; only the "si" button deletes anything.
     */
    private void eliminarAlbaran(final int idalb){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.pre_albaran_eli)
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                // Deletes the note row first and then its lines, using the same id for
    	                // both.
    	                oAlbaranDAO.deleteByID(idalb);
    	                oLineaDAO.deleteLineas4Albaran(idalb);
    					Toast.makeText(getApplicationContext(), R.string.t_albaran_elim, Toast.LENGTH_SHORT).show();
    	    			
    	    			// This intent carries no extras, so TabsAlbaran finds no bundle and opens
    	    			// tab 0, the signed list.
    	    			Intent accionAlbaran = new Intent(ListadoAlbaranes.this,TabsAlbaran.class);
    	    			startActivity(accionAlbaran);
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
    
}
