/*
 * Fills each top-up row from the row list kept by UsosAdapter. getRowView reuses or inflates
 * item_recarga, then setText writes the date, the title and the amount, each in its own typeface.
 * A positive amount is in cents and is shown with two decimals, so 4250 becomes "42,50 €". An
 * amount of zero or less shows the trip count through the translated trips placeholder instead.
 */
package com.zenmeren.apptransporteurbano.opciones.tarjeta.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvoza.lib.UsoRecarga;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Rows of the card's top-ups: date, title, and the amount paid (a money load) or the trips
 * loaded.
 */
public class RecargasAdapter extends UsosAdapter<UsoRecarga> {

	/**
	 * Fixed so that the decimal separator is a comma whatever the device's language.
	 */
	private static final Locale LOCALE_ES = new Locale("es", "ES");

	private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

	public RecargasAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = getRowView(R.layout.item_recarga, convertView, parent);
		UsoRecarga recarga = m_alUsos.get(position);
		// A row recycled from convertView keeps its old texts, so every cell is set each time. A
		// missing date is written as an empty string rather than left over from the previous row.
		setText(row, R.id.item_recarga_fecha, FontManager.getInstance().getOpenSansBold(),
				recarga.getFecha() != null ? m_dateFormat.format(recarga.getFecha()) : "");
		setText(row, R.id.item_recarga_titulo, FontManager.getInstance().getOpenSansRegular(),
				StringUtils.getStringNullSafe(recarga.getTitulo()));
		// The amount is in cents; a load of trips has no amount.
		setText(row, R.id.item_recarga_importe, FontManager.getInstance().getOpenSansCondensedBold(), recarga.getImporte() > 0
				? String.format(LOCALE_ES, "%.2f €", recarga.getImporte() / 100.0)
				: String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_PLACEHOLDER_VIAJES), recarga.getViajes()));
		return row;
	}
}
