/*
 * Carries the logged account between the account service, LoginUtils and the screens. toJSON and
 * fromJSON give the form that ICODAccountObject requires: id, e-mail, icon URL and the Facebook
 * flag. The local icon path is set with setIconLocalPath and read through getIconLocalPath only.
 * Neither JSON method touches it, so it does not survive a round trip.
 */
package com.zenmeren.apptransporteurbano.model;

import com.zenmeren.codroidaccount.ICODAccountObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's account: what the account service answers for a logged user. Its JSON (keys "id",
 * "email", "icon", "facebook") is what the service exchanges and what LoginUtils keeps on the
 * device; the local icon path is only handed to the service for an upload.
 */
public class User implements ICODAccountObject {

	private static final String KEY_ID = "id";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_ICON = "icon";
	private static final String KEY_FACEBOOK = "facebook";

	private String m_id;
	private String m_email;
	private String m_icon;
	/**
	 * Not written by toJSON and not read by fromJSON, so a User rebuilt from JSON has this null
	 * until setIconLocalPath is called.
	 */
	private String m_iconLocalPath;
	private boolean m_facebook;

	public User() {
	}

	public String getEmail() {
		return m_email;
	}

	/** URL of the profile image, or null. */
	public String getIcon() {
		return m_icon;
	}

	@Override
	public String getIconLocalPath() {
		return m_iconLocalPath;
	}

	public void setIconLocalPath(String iconLocalPath) {
		m_iconLocalPath = iconLocalPath;
	}

	/** True for an account created through Facebook. */
	public boolean isFacebook() {
		return m_facebook;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// In org.json, put with a null value removes the key, so null fields are left out rather
		// than written as JSON null; fromJSON reads the missing keys back as null.
		json.put(KEY_ID, m_id);
		json.put(KEY_EMAIL, m_email);
		json.put(KEY_ICON, m_icon);
		json.put(KEY_FACEBOOK, m_facebook);
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		// isNull is true both for a missing key and for JSON null, so either case leaves the field
		// null instead of throwing or reading the text "null".
		m_id = json.isNull(KEY_ID) ? null : json.getString(KEY_ID);
		m_email = json.isNull(KEY_EMAIL) ? null : json.getString(KEY_EMAIL);
		m_icon = json.isNull(KEY_ICON) ? null : json.getString(KEY_ICON);
		// A missing or unreadable flag becomes false; optBoolean also accepts the strings "true"
		// and "false".
		m_facebook = json.optBoolean(KEY_FACEBOOK, false);
	}
}
