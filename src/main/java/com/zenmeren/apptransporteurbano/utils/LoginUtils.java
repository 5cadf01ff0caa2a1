/*
 * Keeps the logged user as one JSON string in the private atu_login preferences. loginWithUser
 * writes it, getCurrentUser parses it anew at each call, and logout removes it. isUserLogged and
 * isFacebookUser both read through getCurrentUser, so a stored string that no longer parses counts
 * as nobody logged.
 */
package com.zenmeren.apptransporteurbano.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.model.User;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged user, kept on the device (shared preferences, as the user's JSON) so that it
 * survives screens and restarts until logout.
 */
public class LoginUtils {

	private static final String PREFERENCES_NAME = "atu_login";
	private static final String KEY_CURRENT_USER = "current_user";

	public static boolean isUserLogged() {
		return getCurrentUser() != null;
	}

	/** The logged user, or null when nobody is logged. */
	public static User getCurrentUser() {
		// The application context is used, so the call works from anywhere with no Activity at
		// hand.
		String json = getPreferences(AppTransporteUrbanoApplication.getInstance()).getString(KEY_CURRENT_USER, null);
		if (json == null) {
			return null;
		}
		try {
			// Each call builds a new User, so changing the returned object does not change the
			// stored user. loginWithUser must be called again to keep a change.
			User user = new User();
			user.fromJSON(new JSONObject(json));
			return user;
		} catch (JSONException e) {
			LogUtils.d("Stored user unreadable: " + e.getMessage());
			return null;
		}
	}

	/** True when the logged user's account is a Facebook one. */
	public static boolean isFacebookUser() {
		User user = getCurrentUser();
		return user != null && user.isFacebook();
	}

	public static void logout(Context context) {
		// commit writes before returning, so a getCurrentUser called right after finds no user.
		getPreferences(context).edit().remove(KEY_CURRENT_USER).commit();
	}

	/**
	 * Makes user the logged user. False (and nothing stored) for a null user, a user without
	 * e-mail, or when it cannot be stored.
	 */
	public static boolean loginWithUser(User user) {
		if (user == null || StringUtils.isEmpty(user.getEmail())) {
			return false;
		}
		try {
			return getPreferences(AppTransporteUrbanoApplication.getInstance()).edit()
					.putString(KEY_CURRENT_USER, user.toJSON().toString()).commit();
		} catch (JSONException e) {
			LogUtils.d("User not stored: " + e.getMessage());
			return false;
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
