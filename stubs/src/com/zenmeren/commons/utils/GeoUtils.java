// Stand-in for the maker's common library (com.zenmeren.commons.utils.GeoUtils), not served by any
// registry: great-circle distance and the "how to get there" route intent.
package com.zenmeren.commons.utils;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

public class GeoUtils {

	/** Mean Earth radius in metres. */
	private static final double EARTH_RADIUS_M = 6371000.0;

	/** Distance in metres between two points given in degrees (haversine formula). */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return EARTH_RADIUS_M * c;
	}

	/** Opens the route from start to end in a maps application (or the browser). */
	public static void comoLlegarIntent(Activity a, Location start, Location end) {
		String url = "https://maps.google.com/maps?saddr=" + start.getLatitude() + "," + start.getLongitude()
				+ "&daddr=" + end.getLatitude() + "," + end.getLongitude();
		a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
