/*
 * Plain holder for the single application-info row. AppInfoTable.buildObject fills it field by
 * field through package-private fields, and callers read it through getters. Every field is a
 * boxed type, so a value absent from the row stays null rather than becoming 0, and callers must
 * check before unboxing. Two pairs of coordinates are combined into a LatLng on request.
 */
package com.zenmeren.apptransporteurbano.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The application's information (company and explotacion contact data, texts, CO2 multiplier,
 * sync interval), one row of AppInfoTable.
 */
public class AppInfo {

	/**
	 * Package-private so AppInfoTable, in the same package, can fill them without setters. They
	 * match AppInfoTable's columns one to one.
	 */
	String m_companyWeb;
	String m_companyPhone;
	String m_companyAddress;
	String m_companyEmail;
	String m_companyFacebook;
	String m_companyTwitter;
	String m_companyYoutube;
	String m_companyInfoImage;
	/**
	 * Boxed Double so a missing coordinate stays null, which makes getCompanyLocation return null.
	 */
	Double m_companyLocationLatitude;
	Double m_companyLocationLongitude;
	String m_explotacionWeb;
	String m_explotacionPhone;
	String m_explotacionAddress;
	String m_explotacionEmail;
	String m_explotacionFacebook;
	String m_explotacionTwitter;
	String m_explotacionYoutube;
	String m_explotacionInfoImage;
	Double m_explotacionLocationLatitude;
	Double m_explotacionLocationLongitude;
	String m_legalInfo;
	String m_appUrl;
	String m_shareCo2EmailText;
	String m_shareCo2EmailSubject;
	Double m_multiplierSeconds;
	/**
	 * Long, matching the INTEGER column that AppInfoTable reads with readLong.
	 */
	Long m_syncIntervalSeconds;

	public String getCompanyWeb() {
		return m_companyWeb;
	}

	public String getCompanyPhone() {
		return m_companyPhone;
	}

	public String getCompanyAddress() {
		return m_companyAddress;
	}

	public String getCompanyEmail() {
		return m_companyEmail;
	}

	public String getCompanyFacebook() {
		return m_companyFacebook;
	}

	public String getCompanyTwitter() {
		return m_companyTwitter;
	}

	public String getCompanyYoutube() {
		return m_companyYoutube;
	}

	public String getCompanyInfoImage() {
		return m_companyInfoImage;
	}

	/** The company's location, or null when its latitude or longitude is missing. */
	public LatLng getCompanyLocation() {
		return toLatLng(m_companyLocationLatitude, m_companyLocationLongitude);
	}

	public Double getCompanyLocationLatitude() {
		return m_companyLocationLatitude;
	}

	public Double getCompanyLocationLongitude() {
		return m_companyLocationLongitude;
	}

	public String getExplotacionWeb() {
		return m_explotacionWeb;
	}

	public String getExplotacionPhone() {
		return m_explotacionPhone;
	}

	public String getExplotacionAddress() {
		return m_explotacionAddress;
	}

	public String getExplotacionEmail() {
		return m_explotacionEmail;
	}

	public String getExplotacionFacebook() {
		return m_explotacionFacebook;
	}

	public String getExplotacionTwitter() {
		return m_explotacionTwitter;
	}

	public String getExplotacionYoutube() {
		return m_explotacionYoutube;
	}

	public String getExplotacionInfoImage() {
		return m_explotacionInfoImage;
	}

	/** The explotacion's location, or null when its latitude or longitude is missing. */
	public LatLng getExplotacionLocation() {
		return toLatLng(m_explotacionLocationLatitude, m_explotacionLocationLongitude);
	}

	public Double getExplotacionLocationLatitude() {
		return m_explotacionLocationLatitude;
	}

	public Double getExplotacionLocationLongitude() {
		return m_explotacionLocationLongitude;
	}

	/** Legal / privacy text, may hold HTML. */
	public String getLegalInfo() {
		return m_legalInfo;
	}

	public String getAppUrl() {
		return m_appUrl;
	}

	/** Share text with the placeholders #AHORRO_USUARIO_CO2# and #APP_URL#. */
	public String getShareCo2EmailText() {
		return m_shareCo2EmailText;
	}

	public String getShareCo2EmailSubject() {
		return m_shareCo2EmailSubject;
	}

	/** Kilograms of CO2 saved per second, or null for the app's default. */
	public Double getMultiplierSeconds() {
		return m_multiplierSeconds;
	}

	/** Seconds between periodic syncs, or null when not set. */
	public Long getSyncIntervalSeconds() {
		return m_syncIntervalSeconds;
	}

	/**
	 * Both values are required. A latitude of 40.4 with a null longitude gives null, not a point
	 * at longitude 0, and the check also avoids unboxing null, which would throw
	 * NullPointerException.
	 */
	private static LatLng toLatLng(Double latitude, Double longitude) {
		if (latitude == null || longitude == null) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}
}
