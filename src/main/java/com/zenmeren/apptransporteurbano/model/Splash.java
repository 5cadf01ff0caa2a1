/*
 * Holds the image value that SplashTable.buildObject reads from a SPLASH row.
 */
package com.zenmeren.apptransporteurbano.model;

/**
 * A splash image shown while the app starts, one row of SplashTable.
 */
public class Splash {

	String m_image;

	/** URL of the image. */
	public String getImage() {
		return m_image;
	}
}
