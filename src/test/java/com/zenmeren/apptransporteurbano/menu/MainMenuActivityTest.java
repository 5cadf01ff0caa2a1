/*
 * Tests the main menu grid. It checks which option titles each town configuration lists, read by
 * inflating every cell through the grid's adapter, and which screen tapping an option opens. The
 * town is chosen through system properties, which are cleared after each test so they do not leak
 * into other tests.
 */
package com.zenmeren.apptransporteurbano.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.CO2Activity;
import com.zenmeren.apptransporteurbano.opciones.MasOpcionesMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@After
	public void clearTown() {
		System.clearProperty("atu.is_alicante_app");
		System.clearProperty("atu.poblacion_name");
	}

	/**
	 * Inflates each cell with a null convertView and collects its title text in grid order.
	 */
	private static List<String> titles(MainMenuActivity menu) {
		GridView grid = menu.findViewById(R.id.main_menu_grid);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.main_menu_item_title);
			titles.add(title.getText().toString());
		}
		return titles;
	}

	@Test
	public void listsTheTownsOptions() {
		// Default town: eight options, with CO2 at position 6 and PERFIL at position 7, which
		// tappingAnOptionOpensItsScreen depends on.
		assertEquals("[FAVORITOS, PLANO, PRÓXIMO, QR, AVÍSAME, SUGERIR, CO2, PERFIL]",
				titles(Robolectric.setupActivity(MainMenuActivity.class)).toString());

		// Naming the town Albacete adds RUTAS after PLANO and drops CO2.
		System.setProperty("atu.poblacion_name", "Albacete");
		assertEquals("[FAVORITOS, PLANO, RUTAS, PRÓXIMO, QR, AVÍSAME, SUGERIR, PERFIL]",
				titles(Robolectric.setupActivity(MainMenuActivity.class)).toString());

		// The Albacete property is still set here. The Alicante flag drops RUTAS again, adds
		// SALDO, and adds an option with an empty title before PERFIL.
		System.setProperty("atu.is_alicante_app", "true");
		assertEquals("[FAVORITOS, PLANO, PRÓXIMO, QR, AVÍSAME, SALDO, SUGERIR, , PERFIL]",
				titles(Robolectric.setupActivity(MainMenuActivity.class)).toString());
	}

	@Test
	public void tappingAnOptionOpensItsScreen() {
		MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
		GridView grid = menu.findViewById(R.id.main_menu_grid);
		// Positions follow the default list: 6 (CO2) opens CO2Activity, 7 (PERFIL) opens
		// MasOpcionesMainActivity, and 0 (FAVORITOS) starts no activity.
		grid.performItemClick(null, 6, 0);
		assertEquals(CO2Activity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 7, 0);
		assertEquals(MasOpcionesMainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}
}
