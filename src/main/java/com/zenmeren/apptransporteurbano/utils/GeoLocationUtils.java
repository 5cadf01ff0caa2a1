/*
 * Turns a map position into one postal address through the platform Geocoder, in the device's
 * current language.
 */
package com.zenmeren.apptransporteurbano.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.zenmeren.commons.utils.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoLocationUtils {

	/**
	 * The first address that the platform geocoder gives for location, or null when it finds
	 * none or cannot be reached.
	 */
	public static Address getAddressByLocation(Context context, LatLng location) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			// Asks for at most one result. A geocoder error is logged at debug level and, like an
			// empty list, ends in null.
			List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			LogUtils.d("Geocoder unavailable: " + e.getMessage());
		}
		return null;
	}
}
