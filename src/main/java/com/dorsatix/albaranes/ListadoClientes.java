/*
 * Lists all clients from ClienteDAO and, while the list scrolls, shows the first letter of the
 * topmost visible client in a small floating TextView. That view is added to the window manager by
 * a posted runnable after onCreate and is not focusable or touchable. Each scroll event
 * reschedules a RemoveWindow runnable that hides it 3 seconds later. onPause only hides it, while
 * onDestroy removes it from the window manager. Tapping a row opens the client editor with that
 * client's name and id.
 */
package com.dorsatix.albaranes;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsatix.albaranes.DAO.ClienteDAO;
import com.dorsatix.albaranes.controls.AdapterCliente;
import com.dorsatix.albaranes.model.Obj_Cliente;

import java.util.ArrayList;

public class ListadoClientes extends ListActivity implements AbsListView.OnScrollListener  {
	
	ClienteDAO oCliDAO;
	ArrayList<Obj_Cliente> vClientes;
	/**
	 * Gates onScroll; true after the posted runnable or onResume, false after onPause or
	 * onDestroy.
	 */
	private boolean mReady;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	/**
	 * Tracks whether the letter view is visible, so removeWindow only hides it once.
	 */
	private boolean mShowing;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();
    /**
     * Starts at MIN_VALUE so the first letter seen always counts as a change.
     */
    private char mPrevLetter = Character.MIN_VALUE;
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.listview_default);
	   	oCliDAO = new ClienteDAO(this);
		obtenClientes(this);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        // Inflated with no parent because it is attached to the window manager directly, not to
        // the activity layout.
        mDialogText = (TextView) inflate.inflate(R.layout.listadoclientes, null);
        mDialogText.setVisibility(View.INVISIBLE);
        
        // Runs once the main thread's queue reaches this message, after onCreate has returned.
        mHandler.post(new Runnable() {

            public void run() {       
            	mReady = true;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
  
                // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key input pass through
                // to the list underneath.
                mWindowManager.addView(mDialogText, lp);
            }
            
        });
	}
   
   protected void onResume(){		
 	   super.onResume();
 	   mReady = true;
	   // Reloads and rebinds on every resume, so changes made in the client editor show when
	   // returning.
	   obtenClientes(this);
     	mostrarClientes();
	}
   protected void onPause(){		
 	   super.onPause();
        removeWindow();
        mReady = false;
		
 		} 
   protected void onDestroy(){		
 	   super.onDestroy();
        mWindowManager.removeView(mDialogText);
        mReady = false;
		
 		} 
			 
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Guards against an empty client list before position is used as an index.
		if (!vClientes.isEmpty()) {
		
		super.onListItemClick(l, v, position, id);
		int backgroundColor = Color.rgb(189, 191, 198);

		v.setBackgroundColor(backgroundColor);
			
		Intent intent = new Intent(ListadoClientes.this,edicionClientes.class);
		Bundle b = new Bundle();
		b.putString("NOMBRE", l.getItemAtPosition(position).toString());
		// position indexes vClientes directly, the same list the adapter was built from in
		// mostrarClientes.
		b.putLong("_id", vClientes.get(position).getId());
		intent.putExtras(b);
		startActivity(intent);
		
		} //If
	} // onListItemClick

	public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The bound check skips positions past the loaded list. charAt(0) still needs a non-empty
        // name.
        if (mReady && firstVisibleItem<vClientes.size()) {
        	char firstLetter = vClientes.get(firstVisibleItem).getNombre().charAt(0);
            // Visibility only turns on when the view is hidden and the letter changed, but the
            // text is updated on every call.
            if (!mShowing && firstLetter != mPrevLetter) {
                mShowing = true;
                mDialogText.setVisibility(View.VISIBLE);
            }
            mDialogText.setText(((Character)firstLetter).toString());
            // Cancels any pending hide and posts a new one, so the view disappears 3000 ms after
            // the last scroll callback.
            mHandler.removeCallbacks(mRemoveWindow);
            mHandler.postDelayed(mRemoveWindow, 3000);
            mPrevLetter = firstLetter;
        }
    }

	public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
	
	 public final class RemoveWindow implements Runnable {
	        public void run() {
	            removeWindow();
	        }
	    }

    private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }
    
    
	/**
	 * On failure it logs and shows a toast, leaving vClientes unchanged, which is still null if
	 * the first load fails.
	 */
	private void obtenClientes(Context context){
		try {
		ClienteDAO myCliDAO = new ClienteDAO(context);
		vClientes = myCliDAO.listAllCliente();
		
		} catch (Exception e) {
            e.printStackTrace();
            
            Log.v("log_tag", e.toString());
            Toast.makeText(getApplicationContext(), R.string.noclientes, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void mostrarClientes(){
		
		AdapterCliente adapter = new AdapterCliente(this, R.layout.estilo_listado, vClientes );
		
	    // Passes the list's empty view to the adapter so it can set that view's text.
	    adapter.applyEmptyText((TextView) getListView().getEmptyView());
		setListAdapter(adapter);
		getListView().setOnScrollListener(this);
		
	}

}
