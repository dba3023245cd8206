/*
 * Shows the stored albarán records in a RecyclerView fed by a cursor from AlbaranDAO, and lets the
 * user search, sort, filter by signed state, open, copy, delete or view the PDF of one. Every list
 * refresh calls getCursor with three pieces of shared state together (filter_firmado, orderBy and
 * the current SearchView text) and swaps the new cursor into the adapter. A long press stores the
 * albarán's id in albID and its signed code in cod_firmado before the context menu is built, and
 * the context-menu actions and the PDF logic then read those two fields. Opening, copying or
 * creating an albarán starts another activity and finishes this one.
 */
package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsatix.albaranesplus.Contracts.AlbaranAdapter;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.ConfiguracionDAO;
import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.GoogleDrive.DriveServiceHelper;
import com.dorsatix.albaranesplus.GoogleDrive.GoogleValidateServiceHelper;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.util.UtilFunciones;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListadoAlbaranesNew extends Activity {

    private static final String NEW_ID = "ID";
    private static final String IS_EVEN = "IS_EVEN";
    AlbaranDAO oAlbaranDAO;
    LineaDAO oLineaDAO;
    ClienteDAO oClienteDAO;
    /**
     * Signed code of the most recently long-pressed albarán, copied from getEsFirmado.
     * openPdfAlbaran branches on its values 1 and 0, and the row click derives the tabalbaran
     * preference from it. It keeps its value between presses and is 0 until the first long press.
     */
    public int cod_firmado;

    private static final String NAME = "NAME";
    private static final String FECHA = "FECHA";
    private static final String CLIENTE = "CLIENTE";
    private static final String NUM_ALBARAN = "NUM_ALBARAN";

    private boolean onTestFiltro = true;
    /**
     * Id of the long-pressed albarán. The value -1 means no press has stored one yet, and in that
     * case onCreateContextMenu adds no items.
     */
    protected int albID = -1;

    /**
     * Sort clause handed to getCursor, kept in the form "field DIRECTION". setOrder rewrites it,
     * and it starts with the newest creation date first.
     */
    private String orderBy = "fecha_creacion DESC";
    private int filter_firmado = -1;
    private static final String TAG = "ListadoAlbaranesNew";
    private RecyclerView recyclerView;
    private AlbaranAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        oAlbaranDAO = new AlbaranDAO(this);
        oLineaDAO = new LineaDAO(this);
        oClienteDAO = new ClienteDAO(this);
        oLineaDAO = new LineaDAO(this);

        setContentView(R.layout.recycler_activity);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The first cursor uses the default filter and order with empty search text, which matches
        // what the SearchView holds at start.
        mAdapter = new AlbaranAdapter(this, oAlbaranDAO.getCursor(filter_firmado, orderBy, "") );
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tapped albarán in the editor, passing its id under the _id key.
                long id = mAdapter.getIDFromView(v);
                Bundle bundle = new Bundle();
                bundle.putLong("_id", id);
                Intent intent = new Intent(ListadoAlbaranesNew.this, edicionAlbaran.class);
                intent.putExtras(bundle);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ListadoAlbaranesNew.this).edit();
                // tabalbaran is 1 when cod_firmado is 0 and 0 otherwise, where cod_firmado holds
                // the value from the most recent long press. commit() writes it synchronously, so
                // the value is stored before the editor starts.
                editor.putInt("tabalbaran", cod_firmado== 0 ? 1 : 0);
                editor.commit();
                startActivity(intent);
                // Finishing removes this list from the back stack, so it has to be started again
                // to be shown.
                finish();
            }
        });

        // Guarda el id del albarán pulsado largo para el menú contextual
        mAdapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so Android goes on to build
                // the context menu registered on the RecyclerView. If getIDFromView or getById
                // throws, true consumes the press and no menu appears, although albID may already
                // hold the new id.
                boolean ret = true;
                try {
                    albID = mAdapter.getIDFromView(v);
                    cod_firmado = oAlbaranDAO.getById(albID).getEsFirmado();
                    ret = false;
                } catch (Exception e) {
                    // ante cualquier excepción se devuelve true
                    ;
                }
                return ret;
            }
        });
        if(onTestFiltro) {
            SearchView sv = (SearchView)findViewById(R.id.searchView1);
            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.w(TAG, "onQueryTextSubmit");
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.w(TAG, "onQueryTextChange");
                    if(mAdapter != null) {
                        // Each text change rebuilds the cursor with the current filter and order
                        // plus the new text, so search, sort and filter always combine.
                        mAdapter.swapCursor(oAlbaranDAO.getCursor(filter_firmado, orderBy, newText) );
                    }
                    return false;
                }
            });

            ImageView botonOrder = (ImageView)findViewById(R.id.orderIcon);
            botonOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.w(TAG, "btoOrder.click");
                    // Sort dialog: each of the three options updates orderBy through setOrder,
                    // queries again with the current filter and search text, and closes the
                    // dialog.
                    final Dialog d = new Dialog(ListadoAlbaranesNew.this);
                    d.setContentView(R.layout.frg_bottomsheet_order_albaran);
                    d.setTitle(R.string.Ordenar_por);

                    // opciones de ordenación
                    LinearLayout llFchalb = (LinearLayout)d.findViewById(R.id.ll_fecha);
                    LinearLayout llClienteAlb = (LinearLayout)d.findViewById(R.id.ll_cliente);
                    LinearLayout llNumAlb = (LinearLayout)d.findViewById(R.id.ll_num_albaran);

                    llFchalb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.w(TAG, "llFecha.click");
                            // Choosing the order already in use flips its direction. For example,
                            // the default fecha_creacion DESC becomes fecha_creacion ASC.
                            setOrder("fecha_creacion", "DESC");
                            if(mAdapter != null) {
                                mAdapter.swapCursor(oAlbaranDAO.getCursor(filter_firmado, orderBy, sv.getQuery().toString()) );
                            }
                            d.cancel();
                        }
                    });

                    llClienteAlb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.w(TAG, "llCliente.click");
                            // From any other order this starts at nombre ASC, and a second tap
                            // gives nombre DESC.
                            setOrder("nombre", "ASC");
                            if(mAdapter != null) {
                                mAdapter.swapCursor(oAlbaranDAO.getCursor(filter_firmado, orderBy, sv.getQuery().toString()) );
                            }
                            d.cancel();
                        }
                    });

                    llNumAlb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.w(TAG, "llNumAlbaran.click");
                            setOrder("num_albaran", "ASC");
                            if(mAdapter != null) {
                                mAdapter.swapCursor(oAlbaranDAO.getCursor(filter_firmado, orderBy, sv.getQuery().toString()) );
                            }
                            d.cancel();
                        }
                    });
                    // mostramos el diálogo
                    d.show();
                }
            });

            ImageView botonFiltro = (ImageView)findViewById(R.id.filterIcon);
            botonFiltro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.w(TAG, "btoFilter.click");
                    // Filter dialog: each option sets filter_firmado, keeps orderBy and the search
                    // text, queries again and closes the dialog.
                    final Dialog d = new Dialog(ListadoAlbaranesNew.this);
                    d.setContentView(R.layout.frg_bottomsheet_filter_albaran);
                    d.setTitle(R.string.Filtro);

                    // opciones de filtro
                    LinearLayout llTodos = (LinearLayout)d.findViewById(R.id.ll_todos);
                    LinearLayout llFirmados = (LinearLayout)d.findViewById(R.id.ll_firmados);
                    LinearLayout llNoFirmados = (LinearLayout)d.findViewById(R.id.ll_nofirmados);
                    llTodos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.w(TAG, "llTodos.click");
                            filter_firmado = -1;
                            if(mAdapter != null) {
                                mAdapter.swapCursor(oAlbaranDAO.getCursor(filter_firmado, orderBy, sv.getQuery().toString()) );
                            }
                            d.cancel();
                        }
                    });

                    llFirmados.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.w(TAG, "llFirmados.click");
                            filter_firmado = 1;
                            if(mAdapter != null) {
                                mAdapter.swapCursor(oAlbaranDAO.getCursor(filter_firmado, orderBy, sv.getQuery().toString()) );
                            }
                            d.cancel();
                        }
                    });

                    llNoFirmados.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.w(TAG, "llNoFirmados.click");
                            filter_firmado = 0;
                            if(mAdapter != null) {
                                mAdapter.swapCursor(oAlbaranDAO.getCursor(filter_firmado, orderBy, sv.getQuery().toString()) );
                            }
                            d.cancel();
                        }
                    });

                    // mostramos el diálogo
                    d.show();
                }
            });
        }

        // añadimos un menú contextual
        registerForContextMenu(recyclerView);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the action bar menu; its action_new item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_list_albaran, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Creating an albarán opens NuevoAlbaran and finishes this list.
            case R.id.action_new: {
                Intent intent = new Intent(this, NuevoAlbaran.class);
                startActivity(intent);
                finish();
                return true;
            }
            case android.R.id.home: {
                // The up arrow enabled in onCreate behaves like the back button.
                this.onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is built only after a long press has stored an id. While albID is -1 the menu
        // gets no items.
        if (albID > -1) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu, menu);
            menu.setHeaderTitle(R.string.m_acciones_alb);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every action works on albID, the id stored by the latest long press.
        int id = item.getItemId();
        switch (id) {
            case R.id.elimAlbaran:
                eliminarAlbaran(albID);
                return true;
            case R.id.copyAlbaran:
                copiarAlbaran(albID);
                return true;

            case R.id.open_pdf:
                openPdfAlbaran(albID);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }


// Métodos auxiliares

    private void copiarAlbaran(int idAlbaran) {
        // Opens the editor on the chosen albarán with vienedecopiar set to 1. It forces tabalbaran
        // to 1 through a synchronous commit and then finishes this list.
        Bundle bundle = new Bundle();
        bundle.putLong("_id", idAlbaran);
        bundle.putInt("vienedecopiar", 1);
        Intent intent = new Intent(this, edicionAlbaran.class);
        intent.putExtras(bundle);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("tabalbaran", 1);
        editor.commit();
        startActivity(intent);
        finish();
    }

    /**
     * Asks for confirmation before deleting. The dialog cannot be cancelled, so only the Si or No
     * button closes it.
     */
    private void eliminarAlbaran(final int idalb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.pre_albaran_eli)
                .setCancelable(false)
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The albarán row is removed first and then its lines. The activity then
                        // restarts itself and finishes, so the list is rebuilt from a fresh
                        // cursor.
                        oAlbaranDAO.deleteByID(idalb);
                        oLineaDAO.deleteLineas4Albaran(idalb);
                        Toast.makeText(getApplicationContext(), R.string.t_albaran_elim, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ListadoAlbaranesNew.this, ListadoAlbaranesNew.class);
                        startActivity(intent);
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

    private void openPdfAlbaran(int idAlbaran) {
        // A signed albarán (cod_firmado 1) only displays its existing signed PDF, which
        // findPDFFilename locates using the signed-path flag. If that file is missing, an error
        // dialog is shown and the method returns.
        if (cod_firmado== 1) {

            Obj_Albaran albaran = oAlbaranDAO.getById(idAlbaran);
            File file_firmado = new File( UtilFunciones.findPDFFilename(getApplicationContext(), albaran.getNumAlbaran(), true/*ruta_firmado*/) );
            if( file_firmado.exists() == false )
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                return;
            }
            UtilFunciones.CallIntent_ViewPDF(getApplicationContext(), file_firmado);
        }


        // For an unsigned albarán (cod_firmado 0), the data needed to build the PDF is loaded up
        // front into final locals so the dialog's listener can use it. Any cod_firmado other than
        // 0 or 1 makes the method do nothing.
        if (cod_firmado == 0 ) {
            final Obj_Albaran oAlbaran = oAlbaranDAO.getById(idAlbaran);
            final Obj_Configuracion oConf = ConfiguracionDAO.getConfiguracion(getApplicationContext());
            final Obj_Cliente oCliente = oClienteDAO.getById(oAlbaran.getIdCliente());
            final Obj_Empresa oProveedor = EmpresaDAO.getEmpresa(this);
            final ArrayList vLinea = oLineaDAO.consultaLineas4Albaran(oAlbaran.getId());

            // Se pregunta siempre antes de generar el PDF sin firma, exista o no
            File file_sin_firmar = new File( UtilFunciones.findPDFFilename(getApplicationContext(), oAlbaran.getNumAlbaran(), false/*ruta_firmado*/) );
            if (file_sin_firmar.exists() == false || (file_sin_firmar.exists() == true  )) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Add the buttons
                builder.setMessage(R.string.info_albaran_sin_firma)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // savePDFtoFile receives null in place of signature data. A null
                                // Uri means saving failed, and then only a toast is shown.
                                Uri uri = oAlbaran.savePDFtoFile(getApplicationContext(), null/*oSignData*/, oConf, oCliente, oProveedor, vLinea);
                                if ( uri == null) {
                                    Toast.makeText(getApplicationContext(), R.string.t_error_guardar_pdf, Toast.LENGTH_LONG).show();

                                } else {
                                    // Uploading to Drive needs both configuration flags to be true
                                    // and a sign-in client already set in
                                    // GoogleValidateServiceHelper. Otherwise the PDF is only
                                    // opened locally.
                                    if (oConf.getActivarGoogleDrive() && oConf.getGoogleDriveActivado()) {

                                        if (GoogleValidateServiceHelper.mGoogleSignInClient == null) {
                                            Log.e("Validarse con google", "No estoy validado mGoogleSignInCLient vacia");
                                        } else {
                                            Log.e("Validarse con google", "Estoy validado mGoogleSignInCLient no nula");
                                            Log.d(TAG, "Cojo el id de Drive de la tabla Configuracion: " + oConf.getIdFolderGoogleDrive());
                                            File archivoAEnviar = new File(uri.getPath());
                                            // When no folder id is configured, the one in
                                            // TabsConf_Drive.Folder_Drive_id is copied in and
                                            // saved, so later uploads reuse it.
                                            if (oConf.getIdFolderGoogleDrive().isEmpty()) {
                                                oConf.setIdFolderGoogleDrive(TabsConf_Drive.Folder_Drive_id);
                                                ConfiguracionDAO.saveConfiguracion(ListadoAlbaranesNew.this, oConf);
                                            }
                                            // The uploaded file is built from the path of the Uri
                                            // returned by the save.
                                            DriveServiceHelper.mDriveHelper.uploadFile(archivoAEnviar, "application/pdf", oConf.getIdFolderGoogleDrive());
                                            Log.d(TAG, "onSuccess: subido archivo");
                                        }
                                    }

                                    // The viewer opens the path computed before saving, not the
                                    // returned Uri.
                                    UtilFunciones.CallIntent_ViewPDF(getApplicationContext(), file_sin_firmar);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }//abrir pdf albaran

    /*
   Método utilizado para ordenar los albaranes en base al valor de uno de los
   campos de la base de datos y a un orden asc/desc
    */
    private void setOrder(String field, String arrow) {
        // Flips the direction when field already appears in orderBy; otherwise it starts fresh
        // with the requested direction. The ASC test runs first, and DESC does not contain ASC. So
        // nombre ASC becomes nombre DESC, nombre DESC becomes nombre ASC, and choosing num_albaran
        // while the order is nombre DESC gives num_albaran ASC. The field test is a substring
        // match on the whole clause.
        boolean done = false;
        if (orderBy.contains(field)) {
            if (orderBy.contains("ASC")) {
                orderBy = field + " " + "DESC";
                done = true;
            }
            else if (orderBy.contains("DESC")) {
                orderBy = field + " " + "ASC";
                done = true;
            }
        }
        if (! done) {
            orderBy = field + " " + arrow;
        }
    }

   /**
    * Expandable-list adapter that passes all its data straight to SimpleExpandableListAdapter and
    * only replaces the group row.
    */
   private class selaCustom extends SimpleExpandableListAdapter
   {
	   private Context context;
	   public selaCustom(Context context,List<? extends Map<String, ?>> groupData,
               int expandedGroupLayout,
	    				String[] groupFrom,
	    				int[] groupTo,
	    				List<? extends List<? extends Map<String, ?>>> childData,
	    				int childLayout,
	    				String[] childFrom,
	    				int[] childTo )
	   {
		   super(context,groupData,expandedGroupLayout,groupFrom,groupTo,childData,childLayout,childFrom,childTo);
		   this.context=context;
	   }

	   @Override
	   public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
      {
    	 // Each group row is a new empty FrameLayout built on the stored context, and convertView
    	 // is not reused.
    	 FrameLayout toReturn = new FrameLayout(context);
    	 String groupname = getGroup(groupPosition).toString();

    	 return toReturn;
      }
   }
}
