/*
 * Supplies the main-menu grid with one cell per option key, choosing the key list once at
 * construction from the app flavour and the city name. The constructor also sets the cell size to
 * a quarter of the screen width, minus a fixed margin in the Alicante flavour, and derives the
 * icon padding from that size; every cell reuses both values. On each call, getView picks a square
 * or a rounded layout. Each layout stores its child views in a MenuItemViewHolder tag, so recycled
 * views skip inflation. Titles, icons and backgrounds come from StaticResources maps keyed by the
 * option string.
 */
package com.zenmeren.apptransporteurbano.menu.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.StaticResources;
import com.zenmeren.apptransporteurbano.settings.AppSettings;
import com.zenmeren.apptransporteurbano.utils.GenericUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

public class MainMenuAdapter extends BaseAdapter {

	/**
	 * Margin in dp taken off the screen width before it is split into four rounded cells;
	 * DimensionUtils converts it to pixels.
	 */
	private static final int ROUNDED_OFFSET = 50;
	/**
	 * Icon padding on each side as a fraction of the cell width: a quarter for rounded cells, an
	 * eighth for square ones.
	 */
	private static final float PADDING_PORCENTAJE_ALICANTE = 0.25f;
	private static final float PADDING_PORCENTAJE = 0.125f;

	/**
	 * Option keys in display order; the adapter position is the index into this list, and the same
	 * strings key the StaticResources maps.
	 */
	private ArrayList<String> m_alOptions = new ArrayList<String>();
	/**
	 * Cell side in pixels, fixed at construction from the display metrics of that moment.
	 */
	private int m_iWidth;
	private Context mContext;
	private int m_iPadding;

	public MainMenuAdapter(Context context) {
		mContext = context;
		populateAdapter();

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();

		if (GenericUtils.isAlicanteApp()) {
			// With a 1080 px screen and a 50 dp margin at density 2 (100 px), this gives (1080 -
			// 100) / 4 = 245 px cells and int(245 * 0.25) = 61 px of padding.
			m_iWidth = (displayMetrics.widthPixels - DimensionUtils.getPixelsFromDPI(ROUNDED_OFFSET)) / 4;
			m_iPadding = (int) (m_iWidth * PADDING_PORCENTAJE_ALICANTE);
		} else {
			// A 1080 px screen gives 270 px cells and int(270 * 0.125) = 33 px of padding.
			m_iWidth = displayMetrics.widthPixels / 4;
			m_iPadding = (int) (m_iWidth * PADDING_PORCENTAJE);
		}
	}

	/**
	 * Clears the list first, so a repeat call cannot append a second copy. The Alicante list has
	 * nine keys, one of them a filler; the other two lists have eight, with Albacete adding routes
	 * and the rest adding CO2.
	 */
	private void populateAdapter() {
		this.m_alOptions.clear();
		if (AppSettings.getInstance().getCOATUIsAlicanteApp()) {
			m_alOptions.add("MENU_OPTION_FAV");
			m_alOptions.add("MENU_OPTION_PLANO");
			m_alOptions.add("MENU_OPTION_PROXIMO");
			m_alOptions.add("MENU_OPTION_QR");
			m_alOptions.add("MENU_OPTION_AVISAME");
			m_alOptions.add("MENU_OPTION_SALDO");
			m_alOptions.add("MENU_OPTION_SUGERIR");
			m_alOptions.add("MENU_OPTION_FAKE");
			m_alOptions.add("MENU_OPTION_PERFIL");
		} else {
			// The city match is a case-insensitive substring test on the town name.
			String lowerCase = AppTransporteUrbanoApplication.getInstance()
					.getPoblacionName().toLowerCase();
			if (lowerCase.contains("albacete")) {
				m_alOptions.add("MENU_OPTION_FAV");
				m_alOptions.add("MENU_OPTION_PLANO");
				m_alOptions.add("MENU_OPTION_RUTAS");
				m_alOptions.add("MENU_OPTION_PROXIMO");
				m_alOptions.add("MENU_OPTION_QR");
				m_alOptions.add("MENU_OPTION_AVISAME");
				m_alOptions.add("MENU_OPTION_SUGERIR");
				m_alOptions.add("MENU_OPTION_PERFIL");
			} else {
				m_alOptions.add("MENU_OPTION_FAV");
				m_alOptions.add("MENU_OPTION_PLANO");
				m_alOptions.add("MENU_OPTION_PROXIMO");
				m_alOptions.add("MENU_OPTION_QR");
				m_alOptions.add("MENU_OPTION_AVISAME");
				m_alOptions.add("MENU_OPTION_SUGERIR");
				m_alOptions.add("MENU_OPTION_CO2");
				m_alOptions.add("MENU_OPTION_PERFIL");
			}
		}
	}

	@Override
	public int getCount() {
		return m_alOptions.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if ((position >= 0) && (position < this.m_alOptions.size())) {
			return m_alOptions.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the key's String hashCode, so the same list yields the same ids each time;
		// out-of-range positions return 0.
		if ((position >= 0) && (position < this.m_alOptions.size())) {
			return m_alOptions.get(position).hashCode();
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The layout is chosen on each call from GenericUtils, which is a separate check from the
		// AppSettings flag used to build the option list.
		if (GenericUtils.isAlicanteApp()) {
			return getRoundView(position, convertView, parent);
		} else {
			return getSquareView(position, convertView, parent);
		}

	}

	/**
	 * Holds the views found once at inflation and is stored as the cell's tag, so recycled cells
	 * skip findViewById.
	 */
	private static class MenuItemViewHolder {

		ImageView icon;
		ViewGroup root;
		TextView title;
	}

	public View getSquareView(int position, View convertView, ViewGroup parent) {

		MenuItemViewHolder holder = null;
		// The instanceof test also rejects a recycled view whose tag is missing or of another
		// type; such a view is replaced by a new inflation.
		if (convertView != null && convertView.getTag() instanceof MenuItemViewHolder) {
			holder = (MenuItemViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_main_menu, null);

			holder = new MenuItemViewHolder();
			holder.root = convertView
					.findViewById(R.id.main_menu_item_root);
			// Square cells get an explicit m_iWidth by m_iWidth size, so four of them span the
			// row.
			holder.root
					.setLayoutParams(new AbsListView.LayoutParams(m_iWidth, m_iWidth));
			
			holder.icon = convertView
					.findViewById(R.id.main_menu_item_icon);
			holder.icon.setPadding(m_iPadding, m_iPadding, m_iPadding, m_iPadding);

			holder.title = convertView
					.findViewById(R.id.main_menu_item_title);
			holder.title.setTypeface(FontManager.getInstance()
					.getHelveticaTypeface());

			convertView.setTag(holder);
		}

		String stPosition = (String) getItem(position);

		if (!StringUtils.isEmpty(stPosition)) {
			holder.title.setText(StringUtils.getStringNullSafe(
					StaticResources.getInstance().getMenuTitles()
							.get(stPosition)).toUpperCase());

			holder.root.setContentDescription(StringUtils.getStringNullSafe(
					StaticResources.getInstance().getMenuTitles()
							.get(stPosition)).toUpperCase());

			// The background follows the position, not the option key, so reordering m_alOptions
			// changes the colours but not the icons.
			Integer resId = getBackgroundColorByPosition(position);
			if (resId != null) {
				holder.root.setBackgroundResource(resId);
			}

			// A key with no icon leaves whatever image the recycled view already showed.
			resId = StaticResources.getInstance().getMenuIcons().get(stPosition);
			if (resId != null) {
				holder.icon.setImageResource(resId);
			}

		}

		return convertView;
	}

	public View getRoundView(int position, View convertView, ViewGroup parent) {

		MenuItemViewHolder holder = null;
		if (convertView != null && convertView.getTag() instanceof MenuItemViewHolder) {
			holder = (MenuItemViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_main_menu_rounded,
					null);

			holder = new MenuItemViewHolder();
			holder.root = convertView
					.findViewById(R.id.main_menu_item_root);
			holder.icon = convertView
					.findViewById(R.id.main_menu_item_icon);

			// In the rounded layout the size and padding go on the icon, centred horizontally,
			// while the root keeps its inflated size.
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					m_iWidth, m_iWidth);
			llParams.gravity = Gravity.CENTER_HORIZONTAL;
			holder.icon.setLayoutParams(llParams);
			holder.icon.setPadding(m_iPadding, m_iPadding, m_iPadding,
					m_iPadding);

			holder.title = convertView
					.findViewById(R.id.main_menu_item_title);
			holder.title.setTypeface(FontManager.getInstance()
					.getHelveticaTypeface());

			convertView.setTag(holder);
		}

		String stPosition = (String) getItem(position);

		if (!StringUtils.isEmpty(stPosition)) {
			// Hueco vacío para cuadrar la rejilla
			if (stPosition == "MENU_OPTION_FAKE") {
				// Visibility is set in both branches because a recycled view may last have been
				// the invisible filler.
				holder.root.setVisibility(View.INVISIBLE);
			} else {
				holder.root.setVisibility(View.VISIBLE);
				holder.title.setText(StringUtils.getStringNullSafe(
						StaticResources.getInstance().getMenuTitles()
								.get(stPosition)).toUpperCase());

				// Rounded cells take a per-key background and apply it to the icon, unlike the
				// position-based colours of square cells.
				Integer resId = StaticResources.getInstance()
						.getMenuRoundedBackgrounds().get(stPosition);
				if (resId != null) {
					holder.icon.setBackgroundResource(resId);
				}

				resId = StaticResources.getInstance().getMenuIcons()
						.get(stPosition);
				if (resId != null) {
					holder.icon.setImageResource(resId);
				}
			}

		}

		return convertView;
	}

	/**
	 * Maps positions 0 to 8 to fixed drawables and returns 0 for any other position; for example,
	 * position 2 gets ccs_section_rutas whatever option sits there.
	 */
	private int getBackgroundColorByPosition(int position) {
		switch(position){
		case 0: return R.drawable.ccs_section_favoritos;
		case 1: return R.drawable.ccs_section_lineas;
		case 2: return R.drawable.ccs_section_rutas;
		case 3: return R.drawable.ccs_section_saldo_promos;
		case 4: return R.drawable.ccs_section_qr;
		case 5: return R.drawable.ccs_section_poi;
		case 6: return R.drawable.ccs_section_notificame;
		case 7: return R.drawable.ccs_section_info;
		case 8: return R.drawable.ccs_section_perfil;
		default: return 0;
		}
	}
}
