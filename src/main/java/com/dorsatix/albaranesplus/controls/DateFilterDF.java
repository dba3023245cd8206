/*
 * Shows a dialog with two buttons for picking the start and end of a date range. Each button opens
 * a date picker whose result is copied into the matching calendar and shown on that button. Both
 * calendars start at the current date and time. Accepting passes the two calendars to the done
 * listener and closes the dialog, while cancelling only closes it. The listener comes from
 * setOnDoneListener or, if none was set, from the host activity when the fragment attaches, and it
 * is cleared on detach.
 */
package com.dorsatix.albaranesplus.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorsatix.albaranesplus.R;
import com.dorsatix.albaranesplus.model.Obj_Configuracion;
import com.dorsatix.util.DatePickerDF;

import java.util.Calendar;
import java.util.Locale;

public class DateFilterDF extends DialogFragment {
    /**
     * Read once when the class loads and passed to every date picker this dialog opens.
     */
    static final int FORMATO_FECHA = Obj_Configuracion.obtainShortDateFormat();
    
	/**
	 * The pickers update these calendar instances in place, and the same instances are handed to
	 * the listener, so the listener receives this fragment's own objects.
	 */
	private Calendar mcIni = Calendar.getInstance(Locale.getDefault());
	private Calendar mcFin = Calendar.getInstance(Locale.getDefault());
	private OnDialogDoneListener mListenerNew;
	
	/**
	 * A listener set here takes precedence over the host activity in onAttach.
	 */
	public void setOnDoneListener(OnDialogDoneListener listener) {
		mListenerNew = listener;
	}
	
	/**
	 * Receives the selected start and end dates when the dialog is accepted.
	 */
	public interface OnDialogDoneListener {
	   void onDone(Calendar mcIni, Calendar mcFin);
	}

    /**
     * Used only to build distinct fragment tags, dateTagID_1 and dateTagID_2, for the two pickers.
     */
    static final int DATEBEGIN_DIALOG_ID = 1;
    static final int DATEEND_DIALOG_ID = 2;
	
	/**
	 * Creates a new instance of the dialog.
	 */
	public static DateFilterDF newInstance() {
		return new DateFilterDF();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
	    .setTitle(R.string.selec_elemento)
	    .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // onDone runs before the dismiss, so the listener gets the final calendars while
	            // the dialog is still showing.
	            onDone(mcIni, mcFin);
	            dialog.dismiss();
	        }
	    })
	    .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    
	    View vista = inflater.inflate(R.layout.filtro_fecha, null);
	    
	    // Capturar la interfaz
	    alertDialogBuilder.setView(vista);
	    final Button btoFechaInicio = (Button)vista.findViewById(R.id.btoFechaInicio);
	    final Button btoFechaFin = (Button)vista.findViewById(R.id.btoFechaFin);
	    
        // The labels are filled before any picking, so both buttons start out showing the initial
        // dates.
        updateDisplayFecha(btoFechaInicio, mcIni);
        updateDisplayFecha(btoFechaFin, mcFin);
	    
        // Lanzar los dialogos corespondientes de selección de la fecha
        btoFechaInicio.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DatePickerDF fragment = DatePickerDF.newInstance(FORMATO_FECHA);
                fragment.show(getActivity().getFragmentManager(), "dateTagID_"+DATEBEGIN_DIALOG_ID);
                fragment.setOnFinishListener(new DatePickerDF.DatePickedDFListener() {
                    
                    @Override
                    public void onFinishDialog(Calendar cal) {
                        // Copies the picked instant instead of keeping the picker's calendar, so
                        // the field keeps its own instance.
                        mcIni.setTimeInMillis(cal.getTimeInMillis());
                        updateDisplayFecha(btoFechaInicio, mcIni);
                    }
                });
            }
        });
        
        btoFechaFin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DatePickerDF fragment = DatePickerDF.newInstance(FORMATO_FECHA);
                fragment.show(getActivity().getFragmentManager(), "dateTagID_"+DATEEND_DIALOG_ID);
                fragment.setOnFinishListener(new DatePickerDF.DatePickedDFListener() {
                    
                    @Override
                    public void onFinishDialog(Calendar cal) {
                        mcFin.setTimeInMillis(cal.getTimeInMillis());
                        updateDisplayFecha(btoFechaFin, mcFin);
                    }
                });
            }
        });
	    
	    return alertDialogBuilder.create();
	}

	/**
	 * Shows the date of the calendar on the button.
	 */
	private void updateDisplayFecha(Button btnFecha, Calendar mCal)
	{
		btnFecha.setText(Obj_Configuracion.DateToIU(mCal.getTime()));
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the listener so we can send events to the host (if the handler is not provided)
			if (mListenerNew == null) {
				// Next call will throw a ClassCastException if the host does not
				// implement the interface
				mListenerNew = (OnDialogDoneListener) activity;
			}

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement OnDialogDoneListener" +
					" or asociate a previous one");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference on detach means a later attach casts the new host activity,
		// unless a listener is set again first.
		mListenerNew = null;
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * With no listener the dates are simply discarded and the dialog still closes.
	 */
	private void onDone(Calendar inicio, Calendar fin) {
		// Return the selected dates to the listener
		if (null != mListenerNew) {
			mListenerNew.onDone(inicio, fin);
		}
		dismiss();
	}
}
