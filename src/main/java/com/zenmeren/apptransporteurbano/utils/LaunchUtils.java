/*
 * Builds the Intents that open the app's screens and its system actions. Screen launches go
 * through sectionIntent, which adds the section colour extra only for a positive resource id. Each
 * launch then either starts the screen, or through startAndMaybeFinish starts it and closes the
 * caller. Plano launches carry the oid of a line or a stop. The movements and login launches carry
 * a boolean extra instead.
 */
package com.zenmeren.apptransporteurbano.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.activities.CO2Activity;
import com.zenmeren.apptransporteurbano.model.Line;
import com.zenmeren.apptransporteurbano.model.LineStop;
import com.zenmeren.apptransporteurbano.opciones.HelpActivity;
import com.zenmeren.apptransporteurbano.opciones.InfoActivity;
import com.zenmeren.apptransporteurbano.opciones.LoginRegisterActivity;
import com.zenmeren.apptransporteurbano.opciones.MasOpcionesMainActivity;
import com.zenmeren.apptransporteurbano.opciones.NotificacionesConfigActivity;
import com.zenmeren.apptransporteurbano.opciones.tarjeta.MovimientosActivity;
import com.zenmeren.apptransporteurbano.opciones.tarjeta.TarjetaActivity;
import com.zenmeren.apptransporteurbano.plano.PlanoActivity;
import com.zenmeren.apptransporteurbano.promos.PromosActivity;

/**
 * Every screen and system action the app opens. A section colour (a drawable resource) given to a
 * launch becomes the opened screen's mSectionColorDrawable; 0 or less keeps that screen's default.
 */
public class LaunchUtils {

	/**
	 * Key of the boolean put by launchTarjetaMovimientosActivity; true asks for top-ups.
	 */
	public static final String EXTRA_KEY_IS_RECARGAS_MOVEMENTS = "EXTRA_KEY_IS_RECARGAS_MOVEMENTS";

	/**
	 * Opens the plano screen showing line. finishCurrent also closes activity. Nothing is opened
	 * for a null line (one not in the local data).
	 */
	public static void launchPlanoActivityWithLinea(Activity activity, Line line, boolean finishCurrent, int sectionColorDrawable) {
		if (line == null) {
			return;
		}
		Intent intent = sectionIntent(activity, PlanoActivity.class, sectionColorDrawable);
		// Only the oid travels. PlanoActivity reads the line back from LineTable, so the line must
		// be stored there for its name to show.
		intent.putExtra(PlanoActivity.EXTRA_KEY_LINEA_ID, line.getOid().longValue());
		startAndMaybeFinish(activity, intent, finishCurrent);
	}

	/**
	 * Opens the plano screen showing lineStop. finishCurrent also closes activity. Nothing is
	 * opened for a null stop (one not in the local data).
	 */
	public static void launchPlanoActivityWithParada(Activity activity, LineStop lineStop, boolean finishCurrent, int sectionColorDrawable) {
		if (lineStop == null) {
			return;
		}
		Intent intent = sectionIntent(activity, PlanoActivity.class, sectionColorDrawable);
		// As for a line, only the stop's oid travels, and PlanoActivity looks it up in
		// LineStopTable.
		intent.putExtra(PlanoActivity.EXTRA_KEY_PARADA_ID, lineStop.getOid().longValue());
		startAndMaybeFinish(activity, intent, finishCurrent);
	}

	/** Opens the plano screen with no line or stop chosen. */
	public static void launchPlanoActivity(Activity activity, int sectionColorDrawable) {
		// With neither extra, PlanoActivity leaves its content text as the layout has it.
		activity.startActivity(sectionIntent(activity, PlanoActivity.class, sectionColorDrawable));
	}

	public static void launchPromosActivity(Activity activity) {
		// The promotions and card screens always use the saldo and promos section colour, whatever
		// the caller's colour is.
		activity.startActivity(sectionIntent(activity, PromosActivity.class, R.drawable.ccs_section_saldo_promos));
	}

	public static void launchURL(Activity activity, String url) {
		// Uri.parse does not check the url. When no app handles the ACTION_VIEW, startActivity
		// throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void launchEmailAddress(Activity activity, String email) {
		// SENDTO with a mailto: Uri offers only apps that handle mail. The email is appended as
		// given, without encoding.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
	}

	/** Places the call at once; the caller holds the CALL_PHONE permission. */
	public static void launchPhoneCall(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	/** Opens the card screen. */
	public static void launchTarjetaActivity(Activity activity) {
		activity.startActivity(sectionIntent(activity, TarjetaActivity.class, R.drawable.ccs_section_saldo_promos));
	}

	/**
	 * Opens the current card's validations, or its top-ups when isRecargas, in the section colour
	 * of the calling screen.
	 */
	public static void launchTarjetaMovimientosActivity(Activity activity, boolean isRecargas) {
		// When the caller is not one of the app's section screens this stays 0, so sectionIntent
		// adds no extra and MovimientosActivity keeps its own default.
		int sectionColor = 0;
		if (activity instanceof AppTransporteUrbanoActionBarActivity) {
			sectionColor = ((AppTransporteUrbanoActionBarActivity) activity).getSectionColorDrawableResourceId();
		}
		Intent intent = sectionIntent(activity, MovimientosActivity.class, sectionColor);
		intent.putExtra(EXTRA_KEY_IS_RECARGAS_MOVEMENTS, isRecargas);
		activity.startActivity(intent);
	}

	/** Opens the login screen, or the register screen when register. */
	public static void launchLoginRegisterActivity(Activity activity, boolean register) {
		// Login and register, like the options screen, always open in the profile section colour.
		Intent intent = sectionIntent(activity, LoginRegisterActivity.class, R.drawable.ccs_section_perfil);
		intent.putExtra(LoginRegisterActivity.EXTRA_KEY_IS_REGISTER, register);
		activity.startActivity(intent);
	}

	public static void launchMasOpcionesActivity(Activity activity) {
		activity.startActivity(sectionIntent(activity, MasOpcionesMainActivity.class, R.drawable.ccs_section_perfil));
	}

	public static void launchNotificacionesConfigActivity(Activity activity, int sectionColorDrawable) {
		activity.startActivity(sectionIntent(activity, NotificacionesConfigActivity.class, sectionColorDrawable));
	}

	public static void launchInfoActivity(Activity activity) {
		activity.startActivity(sectionIntent(activity, InfoActivity.class, R.drawable.ccs_section_info));
	}

	public static void launchCO2Activity(Activity activity, int sectionColorDrawable) {
		activity.startActivity(sectionIntent(activity, CO2Activity.class, sectionColorDrawable));
	}

	public static void launchHelpActivity(Activity activity) {
		activity.startActivity(sectionIntent(activity, HelpActivity.class, R.drawable.ccs_section_info));
	}

	private static Intent sectionIntent(Activity activity, Class<? extends Activity> target, int sectionColorDrawable) {
		Intent intent = new Intent(activity, target);
		// Resource ids are positive, so 0 or a negative value means no colour. In that case the
		// extra is absent, not set to 0.
		if (sectionColorDrawable > 0) {
			intent.putExtra(AppTransporteUrbanoActionBarActivity.EXTRA_SECTION_COLOR_DRAWABLE, sectionColorDrawable);
		}
		return intent;
	}

	private static void startAndMaybeFinish(Activity activity, Intent intent, boolean finishCurrent) {
		activity.startActivity(intent);
		// finish runs after startActivity has been asked to open the new screen. The caller then
		// leaves the back stack, so back does not return to it.
		if (finishCurrent) {
			activity.finish();
		}
	}
}
