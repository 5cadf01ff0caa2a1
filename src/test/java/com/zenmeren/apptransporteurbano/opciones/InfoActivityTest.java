/*
 * Robolectric tests of InfoActivity against a local backend that is started once for the class.
 * Each test syncs the app's data with updateNow and builds the screen. It then reads the four
 * contact rows' texts, taps rows to capture the intent they start, or reads the latest alert
 * dialog. The tests share the backend's rows. Only test d, run last by name order, adds an
 * APP_INFO row, so the three earlier tests all see the backend's original app info.
 */
package com.zenmeren.apptransporteurbano.opciones;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.AppTestSupport;
import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the last test changes the backend's AppInfo
public class InfoActivityTest {

	/**
	 * One backend for every test of the class; rows added to it stay for the tests that run after.
	 */
	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	private static InfoActivity open() {
		// The sync has to succeed before the screen is built. Test d shows that with no synced app
		// info the activity finishes at once, so a failed sync here would show up as missing rows.
		assertTrue(AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().updateNow());
		return Robolectric.setupActivity(InfoActivity.class);
	}

	private static String rows(InfoActivity a) {
		String s = "";
		// The rows are read in the order web, phone, address, email, each through the text view
		// that every row holds under the same id. A trailing "|" follows each text, so four empty
		// rows give "||||".
		for (int id : new int[] { R.id.info_activity_web, R.id.info_activity_phone, R.id.info_activity_address, R.id.info_activity_email }) {
			s += ((TextView) a.findViewById(id).findViewById(R.id.item_buscar_predef_options_text)).getText() + "|";
		}
		return s;
	}

	private static String tap(InfoActivity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity gives null when the click started nothing, and the next line then
		// fails the test with a NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getAction() + " " + i.getDataString();
	}

	private static String dialog() {
		// With no dialog shown yet, getLatestAlertDialog is null and this throws, failing the
		// test.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void a_showsBothSectionsAndLaunchesTheirLinks() {
		InfoActivity a = open();
		assertEquals("https://www.transportes-ejemplo.example.com|+34965000001|Calle Mayor 1, 03001 Alicante|info@transportes-ejemplo.example.com|", rows(a));
		assertEquals("v1.0", ((TextView) a.findViewById(R.id.info_activity_version_info)).getText().toString());
		assertEquals("android.intent.action.VIEW https://www.transportes-ejemplo.example.com", tap(a, R.id.info_activity_web));
		assertEquals("android.intent.action.SENDTO mailto:info@transportes-ejemplo.example.com", tap(a, R.id.info_activity_email));
		assertEquals("android.intent.action.VIEW https://www.transportes-ejemplo.example.com/privacidad", tap(a, R.id.info_activity_privacy));

		// The line button switches to the second section. The rows then show the other company's
		// contact, and the button stays selected.
		a.findViewById(R.id.actionbar_plano_lineasBtn).performClick();
		assertTrue(a.findViewById(R.id.actionbar_plano_lineasBtn).isSelected());
		assertEquals("https://www.autobuses-ciudad.example.org|+34965000002|Avenida de la Estación 25, 03005 Alicante|atencion@autobuses-ciudad.example.org|", rows(a));
		assertEquals("android.intent.action.SENDTO mailto:atencion@autobuses-ciudad.example.org", tap(a, R.id.info_activity_email));
	}

	@Test
	public void b_phoneRowCallsOrAsksForThePermission() {
		// With CALL_PHONE granted, the phone row starts ACTION_CALL straight away, using the first
		// section's number.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
		InfoActivity a = open();
		assertEquals("android.intent.action.CALL tel:+34965000001", tap(a, R.id.info_activity_phone));

		// Once the permission is denied, the same click starts nothing and asks for it with
		// request code 40003. Feeding back a denial for that code brings up the permission dialog.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL_PHONE);
		a.findViewById(R.id.info_activity_phone).performClick();
		assertEquals(40003, shadowOf(a).getLastRequestedPermission().requestCode);
		a.onRequestPermissionsResult(40003, new String[] { CALL_PHONE }, new int[] { PERMISSION_DENIED });
		assertEquals(a.getString(R.string.TR_CALL_PERMISSION_NEEDED), dialog());
	}

	@Test
	public void c_addressRowRoutesFromTheDeviceLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// GPS is on, but no fix has arrived yet, so the first tap on the address can only give the
		// no-location dialog.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		InfoActivity a = open();
		a.findViewById(R.id.info_activity_address).performClick();
		assertEquals(a.getString(R.string.TR_ERROR_SIN_UBICACION), dialog());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.5);
		fix.setLongitude(-0.5);
		// The simulated fix of 38.5, -0.5 comes back as saddr=38.5,-0.5 in the route URL. This
		// shows the screen took the fix delivered here, after idleFor(0) has run. daddr comes from
		// the address's own coordinates.
		shadowOf(lm).simulateLocation(fix);
		AppTestSupport.idleFor(0);
		assertEquals("android.intent.action.VIEW https://maps.google.com/maps?saddr=38.5,-0.5&daddr=38.3452,-0.481",
				tap(a, R.id.info_activity_address));
	}

	@Test
	public void d_noExplotacionHidesTheTabsAndNoAppInfoFinishes() throws Exception {
		// No sync has run in this test's application, so there is no app info and the activity is
		// already finishing right after setup.
		assertTrue(Robolectric.setupActivity(InfoActivity.class).isFinishing());

		backend.addRow("APP_INFO", new JSONObject().put("OID", 0).put("COMPANY_WEB", "https://w.example"));
		InfoActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.info_activity_seleccionar_pestanya).getVisibility());
		assertEquals("https://w.example|||", rows(a).substring(0, 20));
	}
}
