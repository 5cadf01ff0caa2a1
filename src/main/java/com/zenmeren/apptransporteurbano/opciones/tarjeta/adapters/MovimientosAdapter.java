package com.zenmeren.apptransporteurbano.opciones.tarjeta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvoza.lib.UsoValidacion;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the card's validations: date and time, line, title used.
 */
public class MovimientosAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<UsoValidacion> m_alValidaciones = new ArrayList<UsoValidacion>();
	private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

	public MovimientosAdapter(Context context) {
		mContext = context;
	}

	/** Replaces the rows with validaciones. */
	public void populateAdapter(ArrayList<UsoValidacion> validaciones) {
		m_alValidaciones.clear();
		m_alValidaciones.addAll(validaciones);
	}

	@Override
	public int getCount() {
		return m_alValidaciones.size();
	}

	@Override
	public Object getItem(int position) {
		return m_alValidaciones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView fecha;
		TextView linea;
		TextView titulo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_movimiento, parent, false);
			holder = new ViewHolder();
			holder.fecha = (TextView) convertView.findViewById(R.id.item_movimiento_fecha);
			holder.fecha.setTypeface(FontManager.getInstance().getOpenSansBold());
			holder.linea = (TextView) convertView.findViewById(R.id.item_movimiento_linea);
			holder.linea.setTypeface(FontManager.getInstance().getOpenSansRegular());
			holder.titulo = (TextView) convertView.findViewById(R.id.item_movimiento_titulo);
			holder.titulo.setTypeface(FontManager.getInstance().getOpenSansLight());
			convertView.setTag(holder);
		}

		UsoValidacion validacion = m_alValidaciones.get(position);
		holder.fecha.setText(validacion.getFecha() != null ? m_dateFormat.format(validacion.getFecha()) : "");
		holder.linea.setText(I18nUtils.getTranslatedResource(R.string.TR_LINEA) + " " + validacion.getLinea());
		holder.titulo.setText(StringUtils.getStringNullSafe(validacion.getTitulo()));
		return convertView;
	}
}
