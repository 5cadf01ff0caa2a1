/*
 * Tests the splash screen. With storage granted it shows "Cargando...", loads the initial data and
 * the image, and after 3000 ms of looper clock opens the main menu and finishes, while an
 * installation record reaches the backend. A failed load or an authentication error shows a dialog
 * whose button closes the app. Denying storage shows an explanation and requests the permission
 * again.
 */
package com.zenmeren.apptransporteurbano.activities;

import static com.zenmeren.apptransporteurbano.AppTestSupport.idleFor;
import static com.zenmeren.apptransporteurbano.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.AppTestSupport;
import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.menu.MainMenuActivity;
import com.zenmeren.apptransporteurbano.model.AppInfoTable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	/**
	 * The splash loads data only when storage can be used; deniedStorageAsksAgain leaves this out
	 * to get the permission request.
	 */
	private static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void loadsDataShowsSplashAndOpensStartScreen() throws Exception {
		grantStorage();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("Cargando...", ((TextView) splash.findViewById(R.id.splash_message)).getText().toString());

		ImageView image = splash.findViewById(R.id.splash_image);
		// A drawable in the image is the sign that loading has finished, and by then the app's
		// AppInfo row exists locally.
		waitFor(() -> image.getDrawable() != null);
		assertNotNull(AppInfoTable.getCurrent().getApplicationAppInfo());

		// Advancing the clock by 3000 ms runs the splash's delayed start of the main menu.
		idleFor(3000);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The installation row is sent in the background, so the test waits for the backend to
		// record it.
		waitFor(() -> !backend.getInstallations().isEmpty());
		assertTrue(backend.getInstallations().get(0).has("TIMESTAMP_APERTURA_APLICACION"));
	}

	@Test
	public void failedLoadShowsDialogThatClosesTheApp() throws Exception {
		// A stopped server gives an address that refuses connections. The synchronization manager
		// is configured after the property change so it uses that address.
		BackendServer stopped = new BackendServer();
		stopped.start(0);
		stopped.stop();
		System.setProperty("atu.webservices_base_url", stopped.getBaseUrl());
		AppTransporteUrbanoApplication.getInstance().configureSynchronizationManagerWithAppInfo();
		try {
			grantStorage();
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(splash.getString(R.string.TR_ERROR_RECUPERANDO_INFORMACION_INICIAL_NO_PUEDE_INICIARSE_LA_APLICACION),
					shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idleFor(0);
			assertTrue(splash.isFinishing());
		} finally {
			// Restores the live backend even if an assertion fails, so the test classes that
			// follow can reach it.
			System.setProperty("atu.webservices_base_url", backend.getBaseUrl());
		}
	}

	@Test
	public void authErrorShowsDialogThatClosesTheApp() throws Exception {
		// Calls the auth-error path directly. It shows the same message and has the same closing
		// behaviour as a failed load.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.authErrorUpdatingInfo();
		idleFor(0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.TR_ERROR_RECUPERANDO_INFORMACION_INICIAL_NO_PUEDE_INICIARSE_LA_APLICACION),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void deniedStorageAsksAgain() throws Exception {
		// Storage is not granted here, so the splash requests it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
		Object firstRequest = shadowOf(splash).getLastRequestedPermission();
		assertEquals(40004, shadowOf(splash).getLastRequestedPermission().requestCode);

		// The denial is delivered with the code of the request just made. The splash answers with
		// a dialog, and its positive button triggers a new request, which is a different object
		// from the first.
		splash.onRequestPermissionsResult(40004, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.TR_ACCESO_AL_ALMACENAMIENTO_NECESARIO), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
	}
}
