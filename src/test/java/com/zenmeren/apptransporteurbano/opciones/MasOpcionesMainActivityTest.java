/*
 * Robolectric tests of the options screen against a local backend started once for the class. They
 * cover logging in through the LoginRegisterActivity form and logging out, and uploading a gallery
 * photo as the profile icon. They also cover the camera permission refusal, the refusal for a
 * Facebook account's badge, the CO2 tile and where tiles and menu items lead. Helpers build the
 * screen with setup, log a user in directly through LoginUtils, and wait for asynchronous results
 * with waitFor. They also compare what the app holds with the user records and images the backend
 * stored.
 */
package com.zenmeren.apptransporteurbano.opciones;

import static com.zenmeren.apptransporteurbano.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.AppTestSupport;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.model.User;
import com.zenmeren.apptransporteurbano.utils.LoginUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MasOpcionesMainActivityTest {

	/**
	 * Shared by all tests; getUser and getImage read back what the app sent so assertions can
	 * compare it.
	 */
	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	@After
	public void clearTown() {
		// Tests steer the app through these system properties. Clearing them after each test keeps
		// one test's town or top-up setting out of the next.
		System.clearProperty("atu.poblacion_name");
		System.clearProperty("atu.has_saldo_webpage");
	}

	private static String next(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// An explicit intent yields its short class name, such as ".opciones.InfoActivity". A URL
		// intent has no component, so its data string is returned instead.
		return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString();
	}

	private static MasOpcionesMainActivity screen(Intent intent) {
		// A null intent is a plain launch. Passing the intent another screen started rebuilds this
		// screen as that launch would.
		return Robolectric.buildActivity(MasOpcionesMainActivity.class, intent).setup().get();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	private static void login(String email, boolean ok) throws Exception {
		User user = new User();
		// With ok, the backend's stored record is loaded. Otherwise the user carries only an
		// email, which uploadsTheGalleryPhoto expects the upload to reject.
		user.fromJSON(ok ? backend.getUser(email) : new JSONObject().put("email", email));
		LoginUtils.loginWithUser(user);
	}

	private static void waitForDialog(int message) throws Exception {
		String text = RuntimeEnvironment.getApplication().getString(message);
		// The dialog must carry this exact message. An earlier dialog with another message does
		// not end the wait.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && text.equals(shadowOf(d).getMessage().toString());
		});
	}

	private static LoginRegisterActivity loginScreen(MasOpcionesMainActivity a, String password) {
		a.findViewById(R.id.mas_opciones_activity_login_button).performClick();
		// The login screen is built from the very intent the login button started, so it gets
		// whatever extras that button put in.
		LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		((TextView) login.findViewById(R.id.login_register_email)).setText("usuario@ejemplo.es");
		((TextView) login.findViewById(R.id.login_register_password)).setText(password);
		// The login outcome arrives later, so callers wait either for the screen to finish or for
		// an error dialog.
		login.findViewById(R.id.login_register_button).performClick();
		return login;
	}

	@Test
	public void logsInShowsTheEmailAndLogsOut() throws Exception {
		MasOpcionesMainActivity a = screen(null);
		assertTrue(shown(a, R.id.mas_opciones_activity_login_button) && shown(a, R.id.mas_opciones_activity_register_button));
		LoginRegisterActivity login = loginScreen(a, "secreto");
		// A successful login finishes the login screen, and the options screen it starts is
		// rebuilt from that intent on the next line.
		waitFor(login::isFinishing);

		a = screen(shadowOf(login).getNextStartedActivity());
		assertEquals("usuario@ejemplo.es", ((TextView) a.findViewById(R.id.mas_opciones_activity_logged_email)).getText().toString());
		assertTrue(shown(a, R.id.mas_opciones_activity_logout_button));
		// Logout switches the same screen back to the login and register buttons without starting
		// another activity.
		a.findViewById(R.id.mas_opciones_activity_logout_button).performClick();
		assertTrue(shown(a, R.id.mas_opciones_activity_login_button));
		assertFalse(shown(a, R.id.mas_opciones_activity_logged_email));

		// The wrong password "otra" gives the login error. isUserLogged then also confirms that
		// the earlier logout stuck.
		loginScreen(a, "otra");
		waitForDialog(R.string.TR_ERROR_LOGIN);
		assertFalse(LoginUtils.isUserLogged());
	}

	private static void pickFromGallery(MasOpcionesMainActivity a, File image) {
		a.onContextItemSelected(new RoboMenuItem(R.id.menu_addImage_select));
		// The result answers the exact intent the menu item started, as Android routes it back.
		// Its data is a file URI to the image.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	@Test
	public void uploadsTheGalleryPhoto() throws Exception {
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "perfil.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 8 x 8 PNG is enough to give a real image file to upload.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		login("nadie@ejemplo.es", false);
		pickFromGallery(screen(null), image);
		waitForDialog(R.string.TR_ERROR_INESPERADO_AL_ACTUALIZAR_LA_IMAGEN_DE_PERFIL);

		login("usuario@ejemplo.es", true);
		pickFromGallery(screen(null), image);
		// The icon stays empty until the upload finishes. It must then match the backend's record,
		// and the stored bytes must match the file. The image name is taken after the last '/', so
		// ".../p.png" looks up "p.png".
		waitFor(() -> !LoginUtils.getCurrentUser().getIcon().isEmpty());
		String icon = LoginUtils.getCurrentUser().getIcon();
		assertEquals(backend.getUser("usuario@ejemplo.es").getString("icon"), icon);
		assertArrayEquals(Files.readAllBytes(image.toPath()), backend.getImage(icon.substring(icon.lastIndexOf('/') + 1)));
	}

	@Test
	public void cameraPermissionAndFacebookBadge() throws Exception {
		login("usuario@ejemplo.es", true);
		MasOpcionesMainActivity a = screen(null);
		a.findViewById(R.id.mas_opciones_activity_login_badge).performClick();
		a.onContextItemSelected(new RoboMenuItem(R.id.menu_addImage_take));
		// The take-photo item asks for CAMERA. The reply -1 is PackageManager.PERMISSION_DENIED,
		// which leads to the permission-needed dialog.
		assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.CAMERA }, new int[] { -1 });
		waitForDialog(R.string.TR_CAMERA_PHOTOS_PERMISSION_NEEDED);

		// For the Facebook account, the badge click alone brings up the refusal dialog.
		login("facebook@ejemplo.es", true);
		screen(null).findViewById(R.id.mas_opciones_activity_login_badge).performClick();
		waitForDialog(R.string.TR_LO_SENTIMOS_NO_ES_POSIBLE_MODIFICAR_LA_IMAGEN_DE_PERFIL_DE_TU_CUENTA_FACEBOOK);
	}

	@Test
	public void co2TileFollowsTheTown() throws Exception {
		// With no town property the CO2 tile is GONE. Once the town is set, clicking it without a
		// logged-in user asks for a login.
		assertEquals(View.GONE, screen(null).findViewById(R.id.mas_opciones_activity_co2_container).getVisibility());
		System.setProperty("atu.poblacion_name", "Albacete");
		screen(null).findViewById(R.id.mas_opciones_activity_co2_container).performClick();
		waitForDialog(R.string.TR_NECESITAS_ESTAR_LOGUEADO_PARA_REALIZAR_ESTA_ACCION);
	}

	@Test
	public void tilesAndMenuItemsOpenTheirTargets() {
		// With this property set, the left action opens recarga_bono_url as an implicit intent, so
		// next() returns that URL.
		System.setProperty("atu.has_saldo_webpage", "true");
		MasOpcionesMainActivity a = screen(null);
		a.findViewById(R.id.mas_opciones_activity_notificar_container).performClick();
		assertEquals(".opciones.NotificacionesConfigActivity", next(a));
		a.findViewById(R.id.mas_opciones_activity_info_container).performClick();
		assertEquals(".opciones.InfoActivity", next(a));
		shadowOf(a).clickMenuItem(R.id.fake_action);
		assertEquals(".opciones.HelpActivity", next(a));
		shadowOf(a).clickMenuItem(R.id.fake_action_left);
		assertEquals(a.getString(R.string.recarga_bono_url), next(a));
	}
}
