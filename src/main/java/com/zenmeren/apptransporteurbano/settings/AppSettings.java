/*
 * Each getter pairs a key with a resource id. getString and getBoolean look for the system
 * property first and fall back to the application's resources, which are reached through the
 * AppTransporteUrbanoApplication instance. That instance must therefore exist before any getter
 * falls through to a resource.
 */
package com.zenmeren.apptransporteurbano.settings;

import android.content.res.Resources;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.R;

/**
 * Per-build settings. Each value comes from res/values/settings.xml unless the Java system
 * property "atu.&lt;key&gt;" is set (by a test or the start command); the property is read again at
 * every call, so a change takes effect at once.
 */
public class AppSettings {

	private static final String OVERRIDE_PREFIX = "atu.";

	/**
	 * Built eagerly and holds no state, so all callers share this one instance.
	 */
	private static final AppSettings INSTANCE = new AppSettings();

	private AppSettings() {
	}

	public static AppSettings getInstance() {
		return INSTANCE;
	}

	public String getWebservicesBaseURL() {
		return getString("webservices_base_url", R.string.webservices_base_url);
	}

	public String getPoblacionName() {
		return getString("poblacion_name", R.string.poblacion_name);
	}

	public String getEmpresaName() {
		return getString("empresa_name", R.string.empresa_name);
	}

	public String getExplotacionName() {
		return getString("explotacion_name", R.string.explotacion_name);
	}

	public String getParseApplicationId() {
		return getString("parse_application_id", R.string.parse_application_id);
	}

	public boolean getCOATUIsAlicanteApp() {
		return getBoolean("is_alicante_app", R.bool.is_alicante_app);
	}

	public Boolean getCOATUhasSaldoWebpage() {
		return getBoolean("has_saldo_webpage", R.bool.has_saldo_webpage);
	}

	public boolean isFourMasOpciones() {
		return getBoolean("is_four_mas_opciones", R.bool.is_four_mas_opciones);
	}

	private String getString(String key, int resId) {
		// A property that is set wins over the resource whatever its text; only an unset property
		// falls through.
		String override = System.getProperty(OVERRIDE_PREFIX + key);
		if (override != null) {
			return override;
		}
		return getResources().getString(resId);
	}

	private boolean getBoolean(String key, int resId) {
		String override = System.getProperty(OVERRIDE_PREFIX + key);
		if (override != null) {
			// After trimming, only "true" in any case reads as true: " TRUE " gives true, while
			// "yes" or "1" gives false.
			return Boolean.parseBoolean(override.trim());
		}
		return getResources().getBoolean(resId);
	}

	private Resources getResources() {
		return AppTransporteUrbanoApplication.getInstance().getResources();
	}
}
