/*
 * Base ArrayAdapter for model objects with an id. It inflates a fresh row per position, lets the
 * subclass fill it through personalizarAspectoFila and then tints it with alternating colours.
 * getCount, makeView and getItem work together: when a no-data message is switched on and the list
 * is empty, one fake row at position 0 is counted and flagged NODATA, getItem returns null for it
 * and getItemId maps it to -1. List and drop-down views share this path, each with its own layout
 * resource.
 */
package com.dorsatix.albaranes.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorsatix.albaranes.model.modelObjectID;

import java.util.List;

public abstract class AdapterObject<T extends modelObjectID> extends ArrayAdapter<T>
{
	protected enum SpecialRow {NORMAL, NODATA, ADDNEW};

	private int[] colors = null;
	private String noDataTxt = "No data";
	private boolean showNoDataMsg = false;
	/**
	 * String resource id shown in the fake empty row; it is 0 whenever showNoDataMsg is false.
	 */
	private int noDataMsg = 0;

	private int myResource;
	private int myDropDownResource;

	public AdapterObject(final Context context, final int resource,
			List<T> FromList, int rsMsg)
	{
		super(context, resource, FromList);
		// Default stripes: light grey on even positions and darker grey on odd ones.
		setParityColors(new int[] { Color.rgb(245,245,245), Color.rgb(213,213,213) });
		myResource = resource;
		myDropDownResource = resource;

		// The text is read once here and only feeds applyEmptyText; the fake row uses noDataMsg
		// instead.
		noDataTxt = getContext().getResources().getString(rsMsg);
	}

	protected void setParityColors(int[] nuevosColores)
	{
		colors = nuevosColores;
	}

	public void applyEmptyText(TextView emptyView)
	{
		emptyView.setText(noDataTxt);
	}

	protected void setNoDataMsgDELETE(int rsMsg)
	{
		// A nonzero id switches on the fake empty row, and 0 switches it off and clears the id.
		if (rsMsg != 0)
		{
			showNoDataMsg = true;
			noDataMsg = rsMsg;
		}
		else
		{
			showNoDataMsg = false;
			noDataMsg = 0;
		}
	}

	protected int getNoDataMsg()
	{
		return noDataMsg;
	}

	protected boolean hasNoDataMsg()
	{
		return this.showNoDataMsg;
	}

	@Override
	public void setDropDownViewResource(int resource)
	{
		// Kept locally because getDropDownView inflates through makeView, not through the base
		// class.
		myDropDownResource = resource;
		super.setDropDownViewResource(resource);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		return makeView(position, convertView, parent, myResource);
	}

	@Override
	public View getDropDownView(final int position, View convertView, final ViewGroup parent)
	{
		return makeView(position, convertView, parent, myDropDownResource);
	}

	private View makeView(final int position, View convertView, final ViewGroup parent, int resource)
    {
    	final LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		// convertView is never reused, so every call inflates a new row.
		final View rowView = inflater.inflate(resource, parent, false);

		SpecialRow flag = SpecialRow.NORMAL;

    	// super.getCount() is the real list size, unlike this.getCount(), which includes the fake
    	// row.
    	if (position == 0 && super.getCount() == 0 && hasNoDataMsg())
    		flag = SpecialRow.NODATA;

    	// Specific columns visibility and data will be built
		this.personalizarAspectoFila(position, rowView, flag);

		if (colors != null)
		{
			// Example: with the two default colours, position 5 gives 5 % 2 = 1, the darker grey.
			int colorPos = position % colors.length;
			rowView.setBackgroundColor(colors[colorPos]);
		}
		return rowView;
    }

	@Override
	public int getCount()
	{
		int numRows = super.getCount();

		if (numRows == 0 && hasNoDataMsg())
		{
			Log.w("ObjectAdapter", "getCount: NO HAY DATOS");
			numRows = 1; // Adds a fake record so NoDataMsg may be shown in getView
		}

		return numRows;
	}

	// Devuelve null si la posición no corresponde a un dato real
	@Override
	public T getItem(final int position)
	{
		T oItem = null;

    	// This compares against the real count, so the fake row at position 0 of an empty list
    	// yields null.
    	if (position < super.getCount())
    	{
    		oItem = super.getItem(position);
    	}
    	else
		{
			Log.w("ObjectAdapter", "getItem: NO HAY DATOS o ADDNEW " + "("+position+" >= "+getCount()+")");
    	}

		return oItem;
	}

	@Override
	public final long getItemId(int position)
	{
		T oItem = getItem(position);
		// -1 marks rows with no real object behind them, such as the fake empty row.
		return (oItem == null) ? -1 : oItem.getId();
	}

	protected abstract View personalizarAspectoFila(final int position, final View rowView, final SpecialRow flag);

}
