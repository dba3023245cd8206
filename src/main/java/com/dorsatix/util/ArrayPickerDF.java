/*
 * Shows a filterable list of clients or active actuaciones in a dialog and hands the picked row's
 * id and name to a listener. newInstance packs the start value, the list kind and the new-button
 * flag into arguments. onCreate reads them, lets saved state override them, and then builds the
 * adapter from a DAO. onCreateDialog wires that same adapter to the list, the filter box, the item
 * click and the optional new button. onAttach falls back to the host activity for any listener not
 * set beforehand. onDone and onDoNew notify their listener and then dismiss the dialog.
 */
package com.dorsatix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsatix.albaranes.R;
import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class ArrayPickerDF extends DialogFragment {

	private static final String TAG = "ArrayPickerDF";
	/**
	 * The same keys serve both the arguments and the saved state, so values written in
	 * onSaveInstanceState come back under the names onCreate reads.
	 */
	private static final String ARG_initValue = "initValue";
	private static final String ARG_ObjPeticion = "objPeticion";
	private static final String ARG_showNewButton = "showNewButton";
	/**
	 * Starts as the initValue argument, takes the chosen id in onDone, and is saved across
	 * recreation.
	 */
	private long currentValue;
	/**
	 * Chooses the data source; only "clientes" and "actuaciones" produce an adapter.
	 */
	private String currentPeticion;
	private Boolean showNewButton;
	private OnDialogDoneListener mListenerDone;
	private OnDialogDoNewListener mListenerDoNew;
	/**
	 * Shared by the list, the filter watcher and the click listener, so click positions are looked
	 * up in the same filtered data the list shows.
	 */
	private ArrayPickerAdapter agentAdapter;
	private ListView listSeleccion;

	public interface OnDialogDoneListener {
		void onDone(long id, String name);
	}

	/**
	 * The dialog calls this but ignores the returned boolean and dismisses either way.
	 */
	public interface OnDialogDoNewListener {
		boolean onDoNew();
	}

	/**
	 * A listener set here before attachment stops onAttach from casting the activity.
	 */
	public void setOnDoneListener(OnDialogDoneListener listener) {
		this.mListenerDone = listener;
	}

	public void setOnDoNewListener(OnDialogDoNewListener listener) {
		this.mListenerDoNew = listener;
	}

	public ArrayPickerDF() {
	}

	/**
	 * The int start value is stored as a long, matching the type of the ids that onDone receives.
	 */
	public static ArrayPickerDF newInstance(int initValue, String objPeticion, boolean showNewButton) {
		ArrayPickerDF fragment = new ArrayPickerDF();
		Bundle args = new Bundle();
		args.putLong(ARG_initValue, initValue);
		args.putString(ARG_ObjPeticion, objPeticion);
		args.putBoolean(ARG_showNewButton, showNewButton);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			currentValue = getArguments().getLong(ARG_initValue);
			currentPeticion = getArguments().getString(ARG_ObjPeticion);
			showNewButton = getArguments().getBoolean(ARG_showNewButton);
		}
		// Read after the arguments so that, after recreation, the saved values win over the
		// originals.
		if (savedInstanceState != null) {
			currentValue = savedInstanceState.getLong(ARG_initValue);
			currentPeticion = savedInstanceState.getString(ARG_ObjPeticion);
			showNewButton = savedInstanceState.getBoolean(ARG_showNewButton);
		}
		// Runs in onCreate so the adapter already exists when onCreateDialog attaches it to the
		// list.
		inicializarDatosListado(currentPeticion);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.selec_elemento)
				.setNegativeButton(R.string.cancelar,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
							                     int i) {
								dialogInterface.dismiss();
							}
						});

		// 2. Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// 3. Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View v = inflater.inflate(R.layout.dlg_array_picker, null);
		final Button btoNew = (Button) v.findViewById(R.id.btoNew);
		EditText txtFiltro = (EditText) v.findViewById(R.id.editFiltro);
		listSeleccion = (ListView) v.findViewById(R.id.listSeleccion);
		listSeleccion.setAdapter(agentAdapter);
		if (!showNewButton) {
			btoNew.setVisibility(View.GONE);
		}
		btoNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayPickerDF.this.onDoNew();
			}
		});

		txtFiltro.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change refilters the whole adapter; typing "ab" filters once for "a"
				// and again for "ab".
				ArrayPickerDF.this.agentAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listSeleccion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the filtered rows, not the full array.
				AgentObject agente = ArrayPickerDF.this.agentAdapter.getItem(position);
				ArrayPickerDF.this.onDone(agente.getId(), agente.getName());
			}
		});
		// 4. Return the constructed and setup dialog
		builder.setView(v);

		return builder.create();
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);

		// The done listener is required, so a host that can't supply one fails with a clearer
		// message; the do-new listener is optional and only logs.
		try {
			if (mListenerDone == null) {
				mListenerDone = (OnDialogDoneListener) a;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(
					a.toString()
							+ " must implement OnDialogDoneListener or asociate a previous one");
		}
		try {
			if (mListenerDoNew == null) {
				mListenerDoNew = (OnDialogDoNewListener) a;
			}
		} catch (ClassCastException e) {
			Log.w(TAG, a.toString() + " doesn't implement OnDialogDoNewListener [No new button available]");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping both references keeps a detached fragment from calling the old activity; the
		// next onAttach assigns them again.
		mListenerDone = null;
		mListenerDoNew = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(ARG_initValue, currentValue);
		outState.putString(ARG_ObjPeticion, currentPeticion);
		outState.putBoolean(ARG_showNewButton, showNewButton);
	}

	private void onDone(long id, String name) {
		currentValue = id;
		if (mListenerDone != null) {
			mListenerDone.onDone(id, name);
		}
		// Dismisses even when no listener is set, so picking a row always closes the dialog.
		dismiss();
	}

	private void onDoNew() {
		if (mListenerDoNew != null) {
			mListenerDoNew.onDoNew();
		}
		dismiss();
	}

	/**
	 * Branches on the field currentPeticion by exact string match; any other value leaves
	 * agentAdapter unassigned.
	 */
	protected void inicializarDatosListado(String objPeticion) {
		AgentObject[] agentList = null;

		if (currentPeticion.equals("clientes")) {
			ClienteDAO dao = new ClienteDAO(getActivity());
			// The DAO list is copied into a RepresentedObject array (the zero-length array only
			// supplies the element type) and converted by AgentObject.translateArray into the rows
			// shown.
			agentList = AgentObject.translateArray(dao.listAllCliente()
					.toArray(new AgentObject.RepresentedObject[0]));
			agentAdapter = new ArrayPickerAdapter(getActivity(), android.R.layout.simple_list_item_1, agentList);
		}
		if (currentPeticion.equals("actuaciones")) {
			ActuacionDAO dao = new ActuacionDAO(getActivity());
			agentList = AgentObject.translateArray(dao.listAllActiveActuacion()
					.toArray(new AgentObject.RepresentedObject[0]));
			agentAdapter = new ArrayPickerAdapter(getActivity(), android.R.layout.simple_list_item_1, agentList);
		}
	}
}
