/*
 * Shows either the recharge entries or the validation entries of the card held by
 * TarjetaReadingUtils, chosen by a boolean extra read once in onCreate. onCreate sets up the
 * centred action bar title and the empty-state text. onResume refills the list from the current
 * card each time the screen returns to the foreground. When there is no current card or its list
 * is empty, the empty-state text replaces the list. The same flag chooses the title, the adapter
 * type and the icon of the disabled menu item.
 */
package com.zenmeren.apptransporteurbano.opciones.tarjeta;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.opciones.tarjeta.adapters.MovimientosAdapter;
import com.zenmeren.apptransporteurbano.opciones.tarjeta.adapters.RecargasAdapter;
import com.zenmeren.commons.i18n.I18nUtils;

import java.util.ArrayList;

public class MovimientosActivity extends AppTransporteUrbanoActionBarActivity {

	/**
	 * Assigned only in onCreate. It stays false when the intent has no extras or lacks the key, so
	 * validations are the default mode.
	 */
	private boolean m_isRecargas;
	
	private ListView m_lvMovimientos;

	private TextView m_tvNoItems;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_movimientos);

		// read extras
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_isRecargas = bundle.getBoolean("EXTRA_KEY_IS_RECARGAS_MOVEMENTS", false);
		}
		
		// With no action bar the title setup is skipped entirely, while the list and the
		// empty-state text still work.
		if (getAppTransporteUrbanoActionBar() != null) {
			getAppTransporteUrbanoActionBar().setBackgroundDrawable(getResources().getDrawable(mSectionColorDrawable));
			
			getAppTransporteUrbanoActionBar().setHomeButtonEnabled(true);
			getAppTransporteUrbanoActionBar().setDisplayHomeAsUpEnabled(true);

			getAppTransporteUrbanoActionBar().setDisplayShowCustomEnabled(true);
			// The default title is hidden so that the inflated custom view alone shows the
			// centred, Helvetica-styled title.
			getAppTransporteUrbanoActionBar().setDisplayShowTitleEnabled(false);

			// set title text
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View mCustomActionBar = mInflater.inflate(R.layout.actionbar_title, null);
			TextView tvTitleCenter = mCustomActionBar.findViewById(R.id.actionbar_title_center);
			tvTitleCenter.setTypeface(FontManager.getInstance().getHelveticaTypeface());
			if (m_isRecargas) {
				tvTitleCenter.setText(I18nUtils.getTranslatedResource(R.string.TR_RECARGAS));
			} else {
				tvTitleCenter.setText(I18nUtils.getTranslatedResource(R.string.TR_MOVIMIENTOS));
			}
			// MATCH_PARENT in both directions with CENTER gravity lets the title centre across the
			// whole bar instead of sitting beside the home arrow.
			mCustomActionBar.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			getAppTransporteUrbanoActionBar().setCustomView(mCustomActionBar);
		}

		m_tvNoItems = findViewById(R.id.movimientos_no_items);
		m_tvNoItems.setTypeface(FontManager.getInstance().getOpenSansRegular());
		m_tvNoItems.setText(I18nUtils.getTranslatedResource(R.string.TR_NO_HAY_INFORMACION_A_MOSTRAR));

		m_lvMovimientos = findViewById(R.id.movimientos_list);
		if (m_isRecargas) {
			// set no divider(on recargas there is an item already) and adapter
			m_lvMovimientos.setDividerHeight(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Loading here rather than in onCreate means that, when the screen is resumed, the list is
		// rebuilt from whatever card TarjetaReadingUtils holds at that moment.
		if (m_isRecargas) {
			refreshRecargasData();
		} else {
			refreshUsosData();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Refresh recargas data.
	 */
	private void refreshRecargasData() {
		// try to get adapter from list view
		RecargasAdapter recargasAdapter = (RecargasAdapter) m_lvMovimientos.getAdapter();
		// Only the first resume creates and attaches the adapter; later resumes reuse it and only
		// repopulate it.
		if (recargasAdapter == null) {
			recargasAdapter = new RecargasAdapter(this);
			m_lvMovimientos.setAdapter(recargasAdapter);
		}
		
		// populate adapter with current data
		if (TarjetaReadingUtils.getInstance().getCurrentTarjeta() != null) {
			recargasAdapter.populateAdapter(TarjetaReadingUtils.getInstance().getCurrentTarjeta().getRecargas());
		} else {
			// Without a current card an empty list is passed, so getCount() is 0 and the
			// empty-state text is shown below.
			recargasAdapter.populateAdapter(new ArrayList<>());
		}
		recargasAdapter.notifyDataSetChanged();
		
		// set visibility
		if (recargasAdapter.getCount() == 0) {
			m_tvNoItems.setVisibility(View.VISIBLE);
			m_lvMovimientos.setVisibility(View.GONE);
		} else {
			m_tvNoItems.setVisibility(View.GONE);
			m_lvMovimientos.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Refresh transactions data.
	 */
	private void refreshUsosData() {
		// try to get adapter from list view
		MovimientosAdapter movimientosAdapter = (MovimientosAdapter) m_lvMovimientos.getAdapter();
		// The same reasoning as for recargas applies: in validations mode the list only ever
		// receives a MovimientosAdapter.
		if (movimientosAdapter == null) {
			movimientosAdapter = new MovimientosAdapter(this);
			m_lvMovimientos.setAdapter(movimientosAdapter);
		}
		
		// populate adapter with current data
		if (TarjetaReadingUtils.getInstance().getCurrentTarjeta() != null) {
			movimientosAdapter.populateAdapter(TarjetaReadingUtils.getInstance().getCurrentTarjeta().getValidaciones());
		} else {
			movimientosAdapter.populateAdapter(new ArrayList<>());
		}
		movimientosAdapter.notifyDataSetChanged();
		
		// set visibility
		if (movimientosAdapter.getCount() == 0) {
			m_tvNoItems.setVisibility(View.VISIBLE);
			m_lvMovimientos.setVisibility(View.GONE);
		} else {
			m_tvNoItems.setVisibility(View.GONE);
			m_lvMovimientos.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fake, menu);

		// disable the fake item, it only shows an icon
		MenuItem fakeItem = menu.findItem(R.id.fake_action);
		fakeItem.setEnabled(false);
		
		// These icons match the ones on the two SaldoFragment buttons that pass false and true for
		// this flag, calendar for validations and purchases for recargas.
		if (m_isRecargas) {
			fakeItem.setIcon(R.drawable.ic_compras_white);
		} else {
			fakeItem.setIcon(R.drawable.ic_calendario_white);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow acts like Back and returns to the previous screen.
		if (id == android.R.id.home) {
			super.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
