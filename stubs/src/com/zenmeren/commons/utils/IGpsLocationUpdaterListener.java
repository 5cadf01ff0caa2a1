// Stand-in for the maker's common library (com.zenmeren.commons.utils.IGpsLocationUpdaterListener),
// not served by any registry: what a GpsLocationUpdater tells its listeners.
package com.zenmeren.commons.utils;

import android.location.Location;

public interface IGpsLocationUpdaterListener {

	/** A new fix from one of the location providers. */
	void onNewLocationObtained(Location l);

	/** Neither the GPS nor the network provider is enabled. */
	void onGpsProvidersDisabled();

	/** Providers are enabled but no updates could be asked for (location permission missing). */
	void onLocationNotFound();
}
