/*
 * Base of the card-use lists. It holds the rows in m_alUsos, which subclasses read by position in
 * getView, and gives them helpers that recycle rows and set text. Callers replace the whole list
 * at once through populateAdapter.
 */
package com.zenmeren.apptransporteurbano.opciones.tarjeta.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of one kind of use of the card, replaced as a whole by populateAdapter.
 */
abstract class UsosAdapter<T> extends BaseAdapter {

	private final Context mContext;
	protected final ArrayList<T> m_alUsos = new ArrayList<T>();

	UsosAdapter(Context context) {
		mContext = context;
	}

	/** Replaces the rows with usos. */
	public void populateAdapter(ArrayList<T> usos) {
		m_alUsos.clear();
		// The rows are copied in, so later changes to usos do not reach the adapter. A null usos
		// throws in addAll after the old rows have already been cleared.
		m_alUsos.addAll(usos);
	}

	@Override
	public int getCount() {
		return m_alUsos.size();
	}

	@Override
	public Object getItem(int position) {
		return m_alUsos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id names a different row once the list is replaced.
		return position;
	}

	/** convertView, or a new row of layoutId. */
	protected View getRowView(int layoutId, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layoutId, parent, false);
	}

	/** Sets text and typeface on the row's TextView textViewId. */
	protected static void setText(View row, int textViewId, Typeface typeface, String text) {
		TextView textView = row.findViewById(textViewId);
		textView.setTypeface(typeface);
		textView.setText(text);
	}
}
