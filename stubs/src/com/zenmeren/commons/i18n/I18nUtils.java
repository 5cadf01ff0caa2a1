// Stand-in for the maker's common library (com.zenmeren.commons.i18n.I18nUtils), not served by
// any registry: translated texts read from the application's own string resources.
package com.zenmeren.commons.i18n;

import android.content.Context;

public class I18nUtils {

	private static Context s_context;

	/**
	 * Must be called once (the application's onCreate) before any text is asked for; the
	 * application context is kept, never an activity.
	 */
	public static void init(Context appContext) {
		s_context = appContext.getApplicationContext();
	}

	/** The text of resId in the device's current language. */
	public static String getTranslatedResource(int resId) {
		return s_context.getResources().getString(resId);
	}

	/**
	 * The text of resId as a pattern for String.format: the resource's placeholders (%s, %d,
	 * %1$s, ...) are kept as written, so the result is handed straight to String.format.
	 */
	public static String getTranslatedResourceForFormat(int resId) {
		return s_context.getResources().getText(resId).toString();
	}
}
