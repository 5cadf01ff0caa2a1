package com.zenmeren.apptransporteurbano;

import static com.zenmeren.apptransporteurbano.AppTestSupport.idleFor;
import static com.zenmeren.apptransporteurbano.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.activities.SplashActivity;
import com.zenmeren.apptransporteurbano.menu.MainMenuActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start run (README): the launcher under Robolectric against the backend stand-in on a free
 * local port; once the splash opens the start screen, prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void startBackend() throws Exception {
		System.out.println("Backend stand-in at " + AppTestSupport.startBackend().getBaseUrl());
	}

	@Test
	public void start() throws Exception {
		// Without these permissions the splash asks for storage access instead of loading, as
		// SplashActivityTest.deniedStorageAsksAgain shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.splash_message)).getText());
		// Each check advances the looper clock by 500 ms, so the splash's delayed switch to the
		// start screen eventually runs; the loop ends once the splash is finishing.
		waitFor(() -> {
			idleFor(500);
			return splash.isFinishing();
		});
		// The menu is built from the exact intent the splash started, so it receives the same
		// extras.
		Intent startIntent = shadowOf(splash).getNextStartedActivity();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, startIntent).setup().get();
		GridView grid = menu.findViewById(R.id.main_menu_grid);
		System.out.println("Start screen (" + menu.getSupportActionBar().getTitle() + "):");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh cell for each position.
			TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.main_menu_item_title);
			System.out.println("  " + title.getText());
		}
	}
}
