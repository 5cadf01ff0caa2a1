// Stand-in for the maker's common library (com.zenmeren.commons.utils.GpsLocationUpdater), not
// served by any registry: location updates from the LocationManager handed to listeners.
package com.zenmeren.commons.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the LocationManager for updates from the enabled providers among GPS and network, and hands
 * every fix to each registered listener. Fixes arrive on the main thread. Listeners may remove
 * themselves (or stop the updates) from inside a callback.
 */
public class GpsLocationUpdater implements LocationListener {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context m_context;
	private final LocationManager m_locationManager;
	private long m_minTimeMs = 1000;
	private float m_minDistanceM = 100;
	private final List<IGpsLocationUpdaterListener> m_listeners = new CopyOnWriteArrayList<IGpsLocationUpdaterListener>();

	public GpsLocationUpdater(Context context) {
		m_context = context.getApplicationContext();
		m_locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Registers the listener and, when the location permission is held, starts the updates with
	 * the last requested minimum time and distance (1 s and 100 m before any request), so that they run while anyone listens.
	 */
	public void addGpsListener(IGpsLocationUpdaterListener listener) {
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
		if (m_context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startUpdatesForLocation(m_minTimeMs, m_minDistanceM);
		}
	}

	public void removeGpsListener(IGpsLocationUpdaterListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Starts (or restarts) updates on every enabled provider with the given minimum time and
	 * distance between fixes. With no provider enabled the listeners get onGpsProvidersDisabled;
	 * when no provider accepts the request (the location permission is missing) they get
	 * onLocationNotFound.
	 */
	public void startUpdatesForLocation(long minTimeMs, float minDistanceM) {
		m_minTimeMs = minTimeMs;
		m_minDistanceM = minDistanceM;
		m_locationManager.removeUpdates(this);

		boolean anyEnabled = false;
		boolean anyRequested = false;
		for (String provider : PROVIDERS) {
			if (m_locationManager.isProviderEnabled(provider)) {
				anyEnabled = true;
				try {
					m_locationManager.requestLocationUpdates(provider, minTimeMs, minDistanceM, this, Looper.getMainLooper());
					anyRequested = true;
				} catch (SecurityException e) {
					LogUtils.d("GpsLocationUpdater: no permission for provider " + provider);
				}
			}
		}

		if (!anyEnabled) {
			for (IGpsLocationUpdaterListener listener : m_listeners) {
				listener.onGpsProvidersDisabled();
			}
		} else if (!anyRequested) {
			for (IGpsLocationUpdaterListener listener : m_listeners) {
				listener.onLocationNotFound();
			}
		}
	}

	public void stopUpdatesForLocation() {
		m_locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		for (IGpsLocationUpdaterListener listener : m_listeners) {
			listener.onNewLocationObtained(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		for (String p : PROVIDERS) {
			if (m_locationManager.isProviderEnabled(p)) {
				return;
			}
		}
		for (IGpsLocationUpdaterListener listener : m_listeners) {
			listener.onGpsProvidersDisabled();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
