// Stand-in for the maker's common library (com.zenmeren.commons.utils.LogUtils), not served by
// any registry: debug logging under one tag.
package com.zenmeren.commons.utils;

import android.util.Log;

public class LogUtils {

	public static final String LOG_TAG = "ZenmerenCommons";

	public static void d(String msg) {
		Log.d(LOG_TAG, msg);
	}
}
