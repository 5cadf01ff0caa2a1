/*
 * Tests push notifications on the main menu. A Parse receive broadcast carrying JSON data shows an
 * alert titled and worded from that data. Accepting the alert runs a manual sync, shows a progress
 * dialog, then opens the section for the pushed line, stop or promotion. A text push only syncs,
 * bad JSON shows nothing, and a failed sync still opens rows already stored. A tapped notification
 * goes through the splash to the menu, which opens the section.
 */
package com.zenmeren.apptransporteurbano.notifications;

import static com.zenmeren.apptransporteurbano.AppTestSupport.idleFor;
import static com.zenmeren.apptransporteurbano.AppTestSupport.waitFor;
import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Handler;

import com.zenmeren.apptransporteurbano.AppTestSupport;
import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.activities.SplashActivity;
import com.zenmeren.apptransporteurbano.menu.MainMenuActivity;
import com.zenmeren.apptransporteurbano.model.*;
import com.zenmeren.apptransporteurbano.plano.PlanoActivity;
import com.zenmeren.apptransporteurbano.promos.PromosActivity;
import com.zenmeren.mdf.table.Table;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	/**
	 * For example, data("l", 901) gives {"tp":"l","id":"901","t":"Aviso","aps":{"alert":"Hola
	 * 901"}}, where tp picks the section, t is the dialog title and alert is its message.
	 */
	private static String data(String tp, Object id) {
		return "{\"tp\":\"" + tp + "\",\"id\":\"" + id + "\",\"t\":\"Aviso\",\"aps\":{\"alert\":\"Hola " + id + "\"}}";
	}

	private static AlertDialog push(MainMenuActivity menu, String data) {
		// Resetting first makes the result null when this broadcast opens no dialog.
		ShadowAlertDialog.reset();
		menu.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data));
		idleFor(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent accept(MainMenuActivity menu, AlertDialog dialog) throws Exception {
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idleFor(0);
		// The sync started by the neutral button runs in the background, so the section is started
		// only after it ends.
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		return shadowOf(menu).getNextStartedActivity();
	}

	private static MainMenuActivity menu() {
		// Syncs before building the menu so tables start in step with the backend.
		assertTrue(AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().updateNow());
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	@Test
	public void acceptedPushSyncsAndOpensItsSection() throws Exception {
		MainMenuActivity menu = menu();
		// Columns: push type, backend table, row, local table, expected screen, and the extra
		// carrying the id (none for promotions, so an extra of 0 is expected).
		Object[][] cases = { { "l", "LINE", "{OID:901,NAME:'Playa'}", LineTable.getCurrent(), PlanoActivity.class, "EXTRA_KEY_LINEA_ID" },
				{ "ls", "LINE_STOP", "{OID:902,NAME:'Puerto'}", LineStopTable.getCurrent(), PlanoActivity.class, "EXTRA_KEY_PARADA_ID" },
				{ "pr", "PROMOTION", "{OID:903,TITLE:'Verano'}", PromotionTable.getCurrent(), PromosActivity.class, null } };
		for (Object[] c : cases) {
			JSONObject row = new JSONObject((String) c[2]);
			Long oid = row.getLong("OID");
			backend.addRow((String) c[1], row);
			AlertDialog dialog = push(menu, data((String) c[0], oid));
			assertEquals("Aviso", shadowOf(dialog).getTitle().toString());
			assertEquals("Hola " + oid, shadowOf(dialog).getMessage().toString());
			// The row exists only on the backend until the push is accepted; the sync that
			// acceptance triggers brings it in before the section opens.
			assertNull(((Table<?>) c[3]).findOneByPk(oid));
			Intent opened = accept(menu, dialog);
			Dialog p = ShadowDialog.getLatestDialog();
			// The progress dialog shown during the sync has been dismissed by the time the section
			// opens.
			assertTrue(p instanceof ProgressDialog && !p.isShowing());
			assertNotNull(((Table<?>) c[3]).findOneByPk(oid));
			assertEquals(((Class<?>) c[4]).getName(), opened.getComponent().getClassName());
			assertEquals(c[5] == null ? 0 : oid, opened.getLongExtra((String) c[5], 0));
		}
	}

	@Test
	public void textBadDataAndFailedSync() throws Exception {
		MainMenuActivity menu = menu();
		// Truncated JSON shows no dialog.
		assertNull(push(menu, "{\"tp\":\"l\",\"id\""));
		backend.addRow("LINE", new JSONObject("{OID:904}"));
		AlertDialog dialog = push(menu, data("txt", ""));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idleFor(0);
		waitFor(() -> LineTable.getCurrent().findOneByPk(904L) != null);
		// waits for the helper's end
		AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().updateNow();
		idleFor(0);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertSame(dialog, ShadowDialog.getLatestDialog());

		BackendServer stopped = new BackendServer();
		stopped.start(0);
		stopped.stop();
		System.setProperty("atu.webservices_base_url", stopped.getBaseUrl());
		try {
			AppTransporteUrbanoApplication.getInstance().configureSynchronizationManagerWithAppInfo();
			String[] end = new String[1];
			new ManualSynchronizationHelper(new Handler(), new IManualSynchronizationListener() {
				public void manualSynchronizationFinished() { end[0] = "ok"; }
				public void manualSynchronizationFinishedWithError() { end[0] = "error"; }
			}).sync();
			waitFor(() -> end[0] != null);
			assertEquals("error", end[0]);
			Intent opened = accept(menu, push(menu, data("l", 904)));
			assertEquals(904L, opened.getLongExtra(PlanoActivity.EXTRA_KEY_LINEA_ID, 0));
		} finally {
			System.setProperty("atu.webservices_base_url", backend.getBaseUrl());
		}
	}

	@Test
	public void tappedNotificationOpensItsSectionThroughSplash() throws Exception {
		// Storage is granted so the splash loads and goes on to the menu instead of asking for
		// permission.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		// A tapped notification starts the splash with the push data.
		app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", data("l", 1)));
		idleFor(0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		waitFor(() -> {
			idleFor(500);
			return splash.isFinishing();
		});
		Intent start = shadowOf(splash).getNextStartedActivity();
		// The menu built from the splash's intent opens the pushed line's map at once, with line
		// id 1 as its extra.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, start).setup().get();
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(PlanoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1L, opened.getLongExtra(PlanoActivity.EXTRA_KEY_LINEA_ID, 0));
	}
}
