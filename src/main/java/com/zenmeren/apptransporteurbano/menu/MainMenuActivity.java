/*
 * Start screen that shows the menu options in a grid fed by MainMenuAdapter. A tap reads the
 * option key from the adapter and, for the four options handled here, launches the matching screen
 * through LaunchUtils, passing a section colour where the launcher takes one. When the screen is
 * first created from an intent carrying EXTRA_NOTIFICATION_TYPE, it hands that intent to the
 * notification receiver's doOpenIfExists.
 */
package com.zenmeren.apptransporteurbano.menu;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.StaticResources;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.menu.adapters.MainMenuAdapter;
import com.zenmeren.apptransporteurbano.notifications.ActivitiyNotificationBroadcastMessageReceiver;
import com.zenmeren.apptransporteurbano.utils.LaunchUtils;
import com.zenmeren.commons.i18n.I18nUtils;

/**
 * The start screen: the town's options in a grid. An option opens the screen this app has for
 * it; options without a screen do nothing. Opened from a tapped notification, it opens the
 * notification's section.
 */
public class MainMenuActivity extends AppTransporteUrbanoActionBarActivity implements AdapterView.OnItemClickListener {

	private MainMenuAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		// The action bar may be null when the theme has none, so the title is set only if a bar
		// exists.
		if (getAppTransporteUrbanoActionBar() != null) {
			getAppTransporteUrbanoActionBar().setTitle(I18nUtils.getTranslatedResource(R.string.app_name));
		}

		m_adapter = new MainMenuAdapter(this);
		GridView grid = findViewById(R.id.main_menu_grid);
		grid.setAdapter(m_adapter);
		grid.setOnItemClickListener(this);

		// Only on the first creation, so that a recreated screen does not open the section again.
		if (savedInstanceState == null && getIntent().hasExtra("EXTRA_NOTIFICATION_TYPE")) {
			// The receiver instance is built just for this call and is never registered. Its
			// Handler uses the looper of the current thread, which is the main thread in onCreate.
			new ActivitiyNotificationBroadcastMessageReceiver(this, new Handler()).doOpenIfExists(this, getIntent());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast holds because the adapter's items are the option keys compared below. An option
		// outside these four falls through and nothing happens.
		String option = (String) m_adapter.getItem(position);
		if (StaticResources.MENU_OPTION_CO2.equals(option)) {
			LaunchUtils.launchCO2Activity(this, R.drawable.ccs_section_co2);
		} else if (StaticResources.MENU_OPTION_SALDO.equals(option)) {
			LaunchUtils.launchTarjetaActivity(this);
		} else if (StaticResources.MENU_OPTION_PERFIL.equals(option)) {
			// PERFIL opens the más-opciones screen, and LaunchUtils is given no section colour
			// here.
			LaunchUtils.launchMasOpcionesActivity(this);
		} else if (StaticResources.MENU_OPTION_PLANO.equals(option)) {
			LaunchUtils.launchPlanoActivity(this, R.drawable.ccs_section_lineas);
		}
	}
}
