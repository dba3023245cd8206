/*
 * Opens a date picker preset to today, titles it with today's date in the DateFormat style passed
 * to newInstance, and hands the picked date to the listener set with setOnFinishListener. The
 * style travels in the fragment arguments, while the listener is a plain field, so it has to be
 * set before the user confirms or the choice is dropped.
 */
package com.dorsatix.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Dialogo de seleccion de una fecha. Devuelve la fecha elegida a DatePickedDFListener.
 */
public class DatePickerDF extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private static final String ARG_dateStyle = "dateStyle";
	private DatePickedDFListener mListener;

	public interface DatePickedDFListener {
		void onFinishDialog(Calendar cal);
	}

	public DatePickerDF() {
	}

	/**
	 * dateStyle es un estilo de java.text.DateFormat (SHORT, MEDIUM...) para el titulo.
	 */
	public static DatePickerDF newInstance(int dateStyle) {
		DatePickerDF fragment = new DatePickerDF();
		Bundle args = new Bundle();
		args.putInt(ARG_dateStyle, dateStyle);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnFinishListener(DatePickedDFListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// A fragment built with the bare constructor has no arguments and falls back to SHORT.
		int estilo = (getArguments() != null) ? getArguments().getInt(ARG_dateStyle, DateFormat.SHORT) : DateFormat.SHORT;
		dialog.setTitle(DateFormat.getDateInstance(estilo).format(cal.getTime()));
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// Only year, month and day are set, so the hour, minutes and milliseconds stay those of
		// the moment the date is confirmed; month is zero-based, as the picker gives it.
		cal.set(year, month, dayOfMonth);
		if (mListener != null) {
			mListener.onFinishDialog(cal);
		}
	}
}
