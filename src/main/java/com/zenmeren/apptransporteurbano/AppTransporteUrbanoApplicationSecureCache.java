/*
 * Keeps one process-wide LatLng in a single instance built when the class loads. Any screen can
 * store the device location with setDeviceLocation and read it back with getDeviceLocation, which
 * returns null until the first store.
 */
package com.zenmeren.apptransporteurbano;

import com.google.android.gms.maps.model.LatLng;

/**
 * In-memory values shared by the screens while the app runs: the last known device location.
 */
public class AppTransporteUrbanoApplicationSecureCache {

	private static final AppTransporteUrbanoApplicationSecureCache INSTANCE = new AppTransporteUrbanoApplicationSecureCache();

	/**
	 * volatile, so a location written on one thread is seen by readers on other threads without
	 * any locking.
	 */
	private volatile LatLng m_deviceLocation;

	private AppTransporteUrbanoApplicationSecureCache() {
	}

	public static AppTransporteUrbanoApplicationSecureCache getInstance() {
		return INSTANCE;
	}

	public LatLng getDeviceLocation() {
		return m_deviceLocation;
	}

	public void setDeviceLocation(LatLng deviceLocation) {
		m_deviceLocation = deviceLocation;
	}
}
