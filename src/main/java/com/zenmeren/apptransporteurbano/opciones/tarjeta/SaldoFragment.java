/*
 * Builds the card balance screen. onCreateView styles the fixed headers, labels and two buttons,
 * and keeps references to the card-number, chip-number and saldo-container views. The host later
 * calls updateCardValues, which fills in the numbers and rebuilds the container with up to two
 * titulo items, separated by a line. Each item is inflated by addSaldoToSaldosContainer, which
 * numbers it from the container's current child count and fills in travel status and expiry or
 * remaining trips according to the titulo's type. The movements and purchases buttons call
 * LaunchUtils.launchTarjetaMovimientosActivity with false and true respectively.
 */
package com.zenmeren.apptransporteurbano.opciones.tarjeta;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.custom.InfoTarifaWrapper;
import com.zenmeren.apptransporteurbano.utils.LaunchUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.renvoza.lib.Tarjeta;
import com.renvoza.lib.Titulo;
import com.renvoza.lib.TituloAbono;
import com.renvoza.lib.TituloBono;
import com.renvoza.lib.TituloBonoRenovable;
import com.renvoza.lib.TituloBonoRenovableRecargable;

import java.text.SimpleDateFormat;

public class SaldoFragment extends Fragment {

	/**
	 * These three fields are null until onCreateView has run; updateCardValues writes to them.
	 */
	private TextView m_tvNumTarjetaValue;
	private TextView m_tvNumSerieValue;
	private ViewGroup m_vgSaldosContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_saldo, container, false);

		// set tarjeta title
		RelativeLayout rlTarjetaTitleLayout = mainView.findViewById(R.id.frg_saldo_tarjeta_title);
		// Every header and button layout reuses the same iiwtaa_* child ids, so each lookup is
		// scoped to its own RelativeLayout rather than to mainView; otherwise it would find the
		// first match.
		TextView tvTarjetaTitleTitle = rlTarjetaTitleLayout.findViewById(R.id.iiwtaa_title);
		tvTarjetaTitleTitle.setTypeface(FontManager.getInstance().getOpenSansRegular());
		tvTarjetaTitleTitle.setTextColor(getResources().getColor(R.color.cl_grey_hard));
		tvTarjetaTitleTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_TARJETA).toUpperCase());
		((ImageView) rlTarjetaTitleLayout.findViewById(R.id.iiwtaa_icon)).setImageResource(R.drawable.ic_tarjeta_grey);
		// The arrow is hidden on the two section headers, which get no click listener, and shown
		// on the two buttons, which do.
		rlTarjetaTitleLayout.findViewById(R.id.iiwtaa_arrow).setVisibility(View.GONE);
		
		// set saldos title
		RelativeLayout rlSaldosTitleLayout = mainView.findViewById(R.id.frg_saldo_saldos_title);
		TextView tvSaldosTitleTitle = rlSaldosTitleLayout.findViewById(R.id.iiwtaa_title);
		tvSaldosTitleTitle.setTypeface(FontManager.getInstance().getOpenSansRegular());
		tvSaldosTitleTitle.setTextColor(getResources().getColor(R.color.cl_grey_hard));
		tvSaldosTitleTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_SALDOS).toUpperCase());
		((ImageView) rlSaldosTitleLayout.findViewById(R.id.iiwtaa_icon)).setImageResource(R.drawable.ic_monedero);
		rlSaldosTitleLayout.findViewById(R.id.iiwtaa_arrow).setVisibility(View.GONE);

		m_vgSaldosContainer = mainView.findViewById(R.id.frg_saldos_container);
		
		// set labels and values
		TextView tvNumTarjetaLabel = mainView.findViewById(R.id.frg_saldo_num_tarjeta_label);
		tvNumTarjetaLabel.setTypeface(FontManager.getInstance().getOpenSansBold());
		tvNumTarjetaLabel.setText(I18nUtils.getTranslatedResource(R.string.TR_NUMERO_TARJETA).toUpperCase());
		m_tvNumTarjetaValue = mainView.findViewById(R.id.frg_saldo_num_tarjeta_value);
		m_tvNumTarjetaValue.setTypeface(FontManager.getInstance().getOpenSansLight());

		TextView tvNumSerieLabel = mainView.findViewById(R.id.frg_saldo_num_serie_label);
		tvNumSerieLabel.setTypeface(FontManager.getInstance().getOpenSansBold());
		tvNumSerieLabel.setText(I18nUtils.getTranslatedResource(R.string.TR_NUMERO_SERIE).toUpperCase());
		m_tvNumSerieValue = mainView.findViewById(R.id.frg_saldo_num_serie_value);
		m_tvNumSerieValue.setTypeface(FontManager.getInstance().getOpenSansLight());
		
		// set movimientos button
		RelativeLayout rlMovimientosButton = mainView.findViewById(R.id.frg_saldo_movimientos_button);
		rlMovimientosButton.setBackgroundResource(R.drawable.ccs_section_notificame);
		rlMovimientosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// false selects the validations list.
				LaunchUtils.launchTarjetaMovimientosActivity(getActivity(), false);
			}
		});
		TextView tvTransaccionesTitle = rlMovimientosButton.findViewById(R.id.iiwtaa_title);
		tvTransaccionesTitle.setTypeface(FontManager.getInstance().getOpenSansSemibold());
		tvTransaccionesTitle.setTextColor(Color.WHITE);
		tvTransaccionesTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_MOVIMIENTOS));
		((ImageView) rlMovimientosButton.findViewById(R.id.iiwtaa_icon)).setImageResource(R.drawable.ic_calendario_white);
		rlMovimientosButton.findViewById(R.id.iiwtaa_arrow).setVisibility(View.VISIBLE);

		// set compras button
		RelativeLayout rlComprasButton = mainView.findViewById(R.id.frg_saldo_compras_button);
		rlComprasButton.setBackgroundResource(R.drawable.ccs_section_notificame);
		rlComprasButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// true selects the recharge list.
				LaunchUtils.launchTarjetaMovimientosActivity(getActivity(), true);
			}
		});
		TextView tvComprasTitle = rlComprasButton.findViewById(R.id.iiwtaa_title);
		tvComprasTitle.setTypeface(FontManager.getInstance().getOpenSansSemibold());
		tvComprasTitle.setTextColor(Color.WHITE);
		tvComprasTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_COMPRAS));
		((ImageView) rlComprasButton.findViewById(R.id.iiwtaa_icon)).setImageResource(R.drawable.ic_compras_white);
		rlComprasButton.findViewById(R.id.iiwtaa_arrow).setVisibility(View.VISIBLE);

		return mainView;
	}
	
	/**
	 * Updates UI with given tarjeta data.
	 * 
	 * @param tarjeta card whose data is shown
	 * @param infoTarifaWrapper tariff information passed on to each saldo
	 */
	public void updateCardValues(Tarjeta tarjeta, InfoTarifaWrapper infoTarifaWrapper) {
		if (tarjeta != null) {
			m_tvNumTarjetaValue.setText(StringUtils.getStringNullSafe(tarjeta.getNumeroTarjeta()));
			m_tvNumSerieValue.setText(StringUtils.getStringNullSafe(tarjeta.getNumeroChip()));

			// clear previously shown saldos
			if (m_vgSaldosContainer != null && m_vgSaldosContainer.getChildCount() > 0) {
				m_vgSaldosContainer.removeAllViews();
			}
			
			Titulo titulo1 = tarjeta.getTitulo1();
			// A titulo is shown only if it is non-null, has a non-empty name, and that name is not
			// "sin titulo" in any letter case.
			if (titulo1 != null && !StringUtils.isEmpty(titulo1.getTitulo()) && !titulo1.getTitulo().equalsIgnoreCase("sin titulo")) {
				addSaldoToSaldosContainer(titulo1, infoTarifaWrapper);
				// add separator
				View separatorView = new View(getActivity());
				// The separator is 1dp tall with 10dp above and below, converted to pixels for the
				// device density. It follows the first saldo and counts as a container child.
				LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.getPixelsFromDPI(1));
				separatorView.setBackgroundColor(getResources().getColor(R.color.cl_grey_light));
				separatorLayoutParams.topMargin = DimensionUtils.getPixelsFromDPI(10);
				separatorLayoutParams.bottomMargin = DimensionUtils.getPixelsFromDPI(10);
				m_vgSaldosContainer.addView(separatorView, separatorLayoutParams);
			}
			Titulo titulo2 = tarjeta.getTitulo2();
			if (titulo2 != null && !StringUtils.isEmpty(titulo2.getTitulo()) && !titulo2.getTitulo().equalsIgnoreCase("sin titulo")) {
				addSaldoToSaldosContainer(titulo2, infoTarifaWrapper);
			}
		}
	}

	private void addSaldoToSaldosContainer(Titulo titulo, InfoTarifaWrapper infoTarifaWrapper) {
		// Inflated with a null parent, so addView below applies the container's default layout
		// params.
		LinearLayout llTar = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_saldo, null);
		if (llTar != null) {
			// Expiry dates are rendered as day, month and four-digit year separated by pipe
			// characters.
			SimpleDateFormat sdf = new SimpleDateFormat("dd|MM|yyyy");
			
			TextView tvTitleLabel = llTar.findViewById(R.id.item_saldo_title_label);
			tvTitleLabel.setTypeface(FontManager.getInstance().getOpenSansBold());
			String titleValue = null;
			// The number comes from the current child count. When titulo1 is shown, it sees 0
			// children and gets "1"; titulo2 then sees 2 (item plus separator) and gets "2". When
			// titulo1 is skipped, titulo2 sees 0 and is labelled "1".
			if (m_vgSaldosContainer.getChildCount() == 0) {
				titleValue = "1";
			} else if (m_vgSaldosContainer.getChildCount() >= 1) {
				titleValue = "2";
			} else {
				titleValue = "--";
			}
			tvTitleLabel.setText(StringUtils.getStringNullSafe(String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_TITULO_PLACEHOLDER), titleValue)));

			TextView tvTitleValue = llTar.findViewById(R.id.item_saldo_title);
			tvTitleValue.setTypeface(FontManager.getInstance().getOpenSansRegular());
			tvTitleValue.setText(StringUtils.getStringNullSafe(titulo.getTitulo()));

			TextView tvPuedeViajarValue = llTar.findViewById(R.id.item_saldo_puede_viajar_value);
			tvPuedeViajarValue.setTypeface(FontManager.getInstance().getOpenSansCondensedBold());
			// Boolean.TRUE.equals treats a null result the same as false, so an unknown status
			// shows "cannot travel" on red.
			if (Boolean.TRUE.equals(titulo.puedeViajar())) {
				tvPuedeViajarValue.setText(I18nUtils.getTranslatedResource(R.string.TR_PUEDE_VIAJAR));
				tvPuedeViajarValue.setBackgroundColor(getResources().getColor(R.color.section_saldo_promos));
			} else {
				tvPuedeViajarValue.setText(I18nUtils.getTranslatedResource(R.string.TR_NO_SE_PUEDE_VIAJAR));
				tvPuedeViajarValue.setBackgroundColor(Color.RED);
			}

			if (StringUtils.getStringNullSafe(titulo.getTitulo()).equalsIgnoreCase("sin titulo")) {
				llTar.findViewById(R.id.item_saldo_caducidad_container).setVisibility(View.GONE);
			} else {
				TextView tvCaducidadLabel = llTar.findViewById(R.id.item_saldo_caducidad_label);
				tvCaducidadLabel.setTypeface(FontManager.getInstance().getOpenSansBold());
				TextView tvCaducidadValue = llTar.findViewById(R.id.item_saldo_caducidad_value);
				tvCaducidadValue.setTypeface(FontManager.getInstance().getOpenSansLight());

				// The type checks run in order, and the first whose type matches and whose value
				// is non-null fills the label. An abono shows its expiry date, a bono or renewable
				// bono shows its remaining trips, and anything else hides the whole container.
				try {
					if (titulo instanceof TituloAbono && ((TituloAbono)titulo).getFechaCaducidad() != null) {
						tvCaducidadLabel.setText(I18nUtils.getTranslatedResource(R.string.TR_CADUCA));
						tvCaducidadValue.setText(sdf.format(((TituloAbono)titulo).getFechaCaducidad()));
					} else if (titulo instanceof TituloBono && ((TituloBono)titulo).getSaldoViajesTitulo() != null) {
						tvCaducidadLabel.setText(I18nUtils.getTranslatedResource(R.string.TR_SALDO));
						tvCaducidadValue.setText(String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_TE_QUEDAN_PLACEHOLDER_VIAJES), ((TituloBono)titulo).getSaldoViajesTitulo()));
					} else if ((titulo instanceof TituloBonoRenovable || titulo instanceof TituloBonoRenovableRecargable) && ((TituloBonoRenovable)titulo).getViajes() != null) {
						tvCaducidadLabel.setText(I18nUtils.getTranslatedResource(R.string.TR_SALDO));
						tvCaducidadValue.setText(String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_TE_QUEDAN_PLACEHOLDER_VIAJES), ((TituloBonoRenovable)titulo).getViajes()));
					} else {
						llTar.findViewById(R.id.item_saldo_caducidad_container).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Both tariff rows are always hidden here, so infoTarifaWrapper is never read by this
			// method.
			llTar.findViewById(R.id.item_saldo_tarifa_vigente_container).setVisibility(View.GONE);
			llTar.findViewById(R.id.item_saldo_tarifa_anterior_container).setVisibility(View.GONE);

			TextView tvTitleEstado = llTar.findViewById(R.id.item_saldo_state);
			tvTitleEstado.setTypeface(FontManager.getInstance().getOpenSansLight());
			tvTitleEstado.setText(titulo.getEstado());
			tvTitleEstado.setVisibility(View.GONE);

			// Appending raises the child count, which fixes the number of the next item and lets
			// the caller's separator follow this one.
			m_vgSaldosContainer.addView(llTar);
		}
	}
	
	/**
	 * Returns the input split into dot separated groups, counted from its end.
	 * @param userDni text to format
	 * @param groupSize size of each group
	 * @return the formatted text, empty if input is empty
	 */
	private String formatNumberWithGroupsOf(String userDni, int groupSize) {
		StringBuilder result = new StringBuilder();
		
		if (!StringUtils.isEmpty(userDni)) {
			int length = userDni.length();
			int tmpPos = 0;
			for (int i=length; i > 0; i--) {
				if (tmpPos < groupSize) {
					result.append(userDni.charAt(i - 1));
					tmpPos++;
				} else {
					result.append(userDni.charAt(i - 1));
					result.append(".");
					tmpPos = 0;
				}
			}
		}
		
		return result.reverse().toString();
	}
	
}
