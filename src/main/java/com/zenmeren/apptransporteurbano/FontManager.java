/*
 * Loads each Typeface from the application's assets the first time it is asked for and hands back
 * the same object afterwards. Every named getter goes through one synchronized lookup keyed by
 * file name, so each font file is read at most once per process.
 */
package com.zenmeren.apptransporteurbano;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from assets/fonts once and kept for the life of the app.
 */
public class FontManager {

	private static final String FONTS_FOLDER = "fonts/";

	private static final FontManager INSTANCE = new FontManager();

	private final Map<String, Typeface> m_cache = new HashMap<String, Typeface>();

	private FontManager() {
	}

	public static FontManager getInstance() {
		return INSTANCE;
	}

	public Typeface getOpenSansSemibold() {
		return getTypeface("OpenSans-Semibold.ttf");
	}

	public Typeface getOpenSansRegular() {
		return getTypeface("OpenSans-Regular.ttf");
	}

	public Typeface getOpenSansBold() {
		return getTypeface("OpenSans-Bold.ttf");
	}

	public Typeface getOpenSansLight() {
		return getTypeface("OpenSans-Light.ttf");
	}

	public Typeface getOpenSansCondensedBold() {
		return getTypeface("OpenSans-CondBold.ttf");
	}

	public Typeface getHelveticaTypeface() {
		return getTypeface("Helvetica.ttf");
	}

	public Typeface getHelveticaTypefaceBold() {
		return getTypeface("Helvetica-Bold.ttf");
	}

	/**
	 * synchronized because HashMap is not thread-safe; without it, two threads could both miss the
	 * cache, create the typeface twice and corrupt the map.
	 */
	private synchronized Typeface getTypeface(String fileName) {
		Typeface typeface = m_cache.get(fileName);
		if (typeface == null) {
			// Reads fonts/<fileName> through the application singleton's assets, so that instance
			// must exist before the first call. If createFromAsset throws, nothing is put in the
			// cache and the next call tries again.
			typeface = Typeface.createFromAsset(AppTransporteUrbanoApplication.getInstance().getAssets(), FONTS_FOLDER + fileName);
			m_cache.put(fileName, typeface);
		}
		return typeface;
	}
}
