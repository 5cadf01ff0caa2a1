/*
 * Builds each list row from the validation at that position in m_alUsos, the list that the
 * UsosAdapter base class holds. It sets three text fields, each in its own Open Sans weight: the
 * formatted date and time, the translated line label followed by the line, and the title.
 */
package com.zenmeren.apptransporteurbano.opciones.tarjeta.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvoza.lib.UsoValidacion;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Rows of the card's validations: date and time, line, title used.
 */
public class MovimientosAdapter extends UsosAdapter<UsoValidacion> {

	/**
	 * Pattern of day/month/year then 24-hour time, using the device's default locale.
	 * SimpleDateFormat is not thread-safe, so this single instance relies on getView running on
	 * the UI thread.
	 */
	private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

	public MovimientosAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row comes from the base class's getRowView, which is given convertView so that rows
		// can be reused.
		View row = getRowView(R.layout.item_movimiento, convertView, parent);
		UsoValidacion validacion = m_alUsos.get(position);
		setText(row, R.id.item_movimiento_fecha, FontManager.getInstance().getOpenSansBold(),
				validacion.getFecha() != null ? m_dateFormat.format(validacion.getFecha()) : "");
		setText(row, R.id.item_movimiento_linea, FontManager.getInstance().getOpenSansRegular(),
				I18nUtils.getTranslatedResource(R.string.TR_LINEA) + " " + validacion.getLinea());
		setText(row, R.id.item_movimiento_titulo, FontManager.getInstance().getOpenSansLight(),
				StringUtils.getStringNullSafe(validacion.getTitulo()));
		return row;
	}
}
