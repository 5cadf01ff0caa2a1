// Stand-in for the maker's common library (com.zenmeren.commons.utils.DimensionUtils), not served
// by any registry: dp to pixel conversion.
package com.zenmeren.commons.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {

	/** Pixels of dp density-independent pixels on this device's screen (system metrics). */
	public static int getPixelsFromDPI(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
	}
}
