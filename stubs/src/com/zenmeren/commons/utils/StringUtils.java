// Stand-in for the maker's common library (com.zenmeren.commons.utils.StringUtils), not served by
// any registry: null-safe string helpers.
package com.zenmeren.commons.utils;

public class StringUtils {

	/** s, or "" when s is null. */
	public static String getStringNullSafe(String s) {
		return s == null ? "" : s;
	}

	/** True when s is null or has no characters. */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
