package com.zenmeren.apptransporteurbano.opciones.tarjeta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvoza.lib.UsoRecarga;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the card's top-ups: date, title, and the amount paid (a money load) or the trips
 * loaded.
 */
public class RecargasAdapter extends BaseAdapter {

	private static final Locale LOCALE_ES = new Locale("es", "ES");

	private final Context mContext;
	private final ArrayList<UsoRecarga> m_alRecargas = new ArrayList<UsoRecarga>();
	private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

	public RecargasAdapter(Context context) {
		mContext = context;
	}

	/** Replaces the rows with recargas. */
	public void populateAdapter(ArrayList<UsoRecarga> recargas) {
		m_alRecargas.clear();
		m_alRecargas.addAll(recargas);
	}

	@Override
	public int getCount() {
		return m_alRecargas.size();
	}

	@Override
	public Object getItem(int position) {
		return m_alRecargas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView fecha;
		TextView titulo;
		TextView importe;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recarga, parent, false);
			holder = new ViewHolder();
			holder.fecha = (TextView) convertView.findViewById(R.id.item_recarga_fecha);
			holder.fecha.setTypeface(FontManager.getInstance().getOpenSansBold());
			holder.titulo = (TextView) convertView.findViewById(R.id.item_recarga_titulo);
			holder.titulo.setTypeface(FontManager.getInstance().getOpenSansRegular());
			holder.importe = (TextView) convertView.findViewById(R.id.item_recarga_importe);
			holder.importe.setTypeface(FontManager.getInstance().getOpenSansCondensedBold());
			convertView.setTag(holder);
		}

		UsoRecarga recarga = m_alRecargas.get(position);
		holder.fecha.setText(recarga.getFecha() != null ? m_dateFormat.format(recarga.getFecha()) : "");
		holder.titulo.setText(StringUtils.getStringNullSafe(recarga.getTitulo()));
		// The amount is in cents; a load of trips has no amount.
		if (recarga.getImporte() > 0) {
			holder.importe.setText(String.format(LOCALE_ES, "%.2f €", recarga.getImporte() / 100.0));
		} else {
			holder.importe.setText(String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_PLACEHOLDER_VIAJES), recarga.getViajes()));
		}
		return convertView;
	}
}
