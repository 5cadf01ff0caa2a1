package com.zenmeren.apptransporteurbano.activities;

import static com.zenmeren.apptransporteurbano.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.AppTestSupport;
import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CO2ActivityTest {

	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	/** The clouds restart when they end; an unpaused Choreographer runs frames at once, so idle() would never end. */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Undoes what the load-error test changes: the base URL pointed at a stopped server, and CO2
	 * marked unavailable.
	 */
	@After
	public void restoreBackend() {
		System.setProperty("atu.webservices_base_url", backend.getBaseUrl());
		backend.setCo2Available(true);
	}

	private static CO2Activity open() {
		return Robolectric.buildActivity(CO2Activity.class).setup().get();
	}

	/**
	 * Syncs first, so rows just added to the backend, such as APP_INFO, are in the local tables
	 * before sharing. The fake_action menu item opens a chooser, and the share intent itself is
	 * the chooser's EXTRA_INTENT.
	 */
	private static Intent share(CO2Activity co2) {
		AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().updateNow();
		shadowOf(co2).clickMenuItem(R.id.fake_action);
		Intent chooser = shadowOf(co2).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Lets frames pass too: until a frame lays the screen out, its barrier holds back the service's posts. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds, each with 20 ms of real sleep and 20 ms of looper clock, which is
		// about 20 seconds before the test fails.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			Thread.sleep(20);
			idleFor(20);
		}
	}

	@Test
	public void showsAndSharesTheFigure() throws Exception {
		CO2Activity co2 = open();
		TextView total = co2.findViewById(R.id.co2_activity_ahorro_total);
		waitFor(() -> total.getText().length() > 0);
		assertEquals(backend.getCo2() + " kg de CO2", total.getText().toString());
		assertEquals("Tu colaboración en Elche",
				((TextView) co2.findViewById(R.id.co2_activity_colaboracion_message)).getText().toString());

		Intent sent = share(co2);
		assertEquals("Viajando en autobús urbano he ahorrado " + total.getText()
				+ ". Descarga la app: https://play.google.com/store/apps/details?id=com.zenmeren.apptransporteurbano",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Mi ahorro de CO2", sent.getStringExtra(Intent.EXTRA_SUBJECT));

		// After this row syncs, #AHORRO_USUARIO_CO2# is replaced by the shown total and #APP_URL#
		// by "u", so the text becomes "<total> u". The empty subject gives way to "Transporte
		// Urbano".
		backend.addRow("APP_INFO", new JSONObject().put("OID", 1).put("APP_URL", "u")
				.put("SHARE_CO2_EMAIL_TEXT", "#AHORRO_USUARIO_CO2# #APP_URL#").put("SHARE_CO2_EMAIL_SUBJECT", ""));
		sent = share(co2);
		assertEquals(total.getText() + " u", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Transporte Urbano", sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	private static void assertClosingDialog(CO2Activity co2, String message) throws Exception {
		// A ProgressDialog is shown while loading, so this waits until the latest dialog is the
		// error dialog that replaces it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's posted work run before checking that the screen is closing.
		idleFor(20);
		assertTrue(co2.isFinishing());
	}

	@Test
	public void loadErrorsShowDialogThatClosesTheScreen() throws Exception {
		// Three failures in turn. An unavailable figure gives a generic message, a refused
		// connection shows the exception's message, and no active network gives "Red no
		// disponible.".
		backend.setCo2Available(false);
		assertClosingDialog(open(), "Error inesperado recuperando el ahorro de CO2.");

		// Starting and then stopping a server gives a base URL on a port where nothing listens.
		BackendServer stopped = new BackendServer();
		stopped.start(0);
		stopped.stop();
		System.setProperty("atu.webservices_base_url", stopped.getBaseUrl());
		assertClosingDialog(open(), "Connection refused");

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertClosingDialog(open(), "Red no disponible.");
	}
}
