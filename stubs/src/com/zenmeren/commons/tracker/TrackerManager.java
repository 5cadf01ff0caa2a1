// Stand-in for the maker's common library (com.zenmeren.commons.tracker.TrackerManager), not served
// by any registry: the analytics tracker. This stand-in sends nothing anywhere: it logs each event.
package com.zenmeren.commons.tracker;

import android.util.Log;

public class TrackerManager {

	private static final String TAG = "TrackerManager";

	private static TrackerManager s_instance;

	private TrackerManager() {
	}

	public static synchronized TrackerManager getInstance() {
		if (s_instance == null) {
			s_instance = new TrackerManager();
		}
		return s_instance;
	}

	/** Records one user event: category, action and label, as an analytics tracker would. */
	public void trackEvent(String category, String action, String label) {
		Log.i(TAG, "event category=" + category + " action=" + action + " label=" + label);
	}
}
