/*
 * Reads the two fields of the service's JSON answer once, in the constructor, into fields that
 * never change.
 */
package com.zenmeren.apptransporteurbano.webservices.co2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The /co2 service's answer: {"success":true,"co2":"1234.5"} or {"success":false}.
 */
public class CO2Response {

	private final Boolean m_success;
	private final String m_co2Value;

	/** Reads the answer; a missing "success" leaves it null and a missing "co2" leaves the value null. */
	public CO2Response(JSONObject json) throws JSONException {
		m_success = json.has("success") ? Boolean.valueOf(json.getBoolean("success")) : null;
		// The co2 value is kept as text whatever its JSON type, so a number 1234.5 and a string
		// "1234.5" both give "1234.5". A JSON null gives null.
		m_co2Value = json.has("co2") && !json.isNull("co2") ? json.get("co2").toString() : null;
	}

	public Boolean getSuccess() {
		return m_success;
	}

	public String getCO2Value() {
		return m_co2Value;
	}
}
