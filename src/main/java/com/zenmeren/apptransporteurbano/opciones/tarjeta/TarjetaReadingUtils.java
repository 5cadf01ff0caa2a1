/*
 * Keeps the last card read in a single process-wide holder, created eagerly so that getInstance
 * needs no locking.
 */
package com.zenmeren.apptransporteurbano.opciones.tarjeta;

import com.renvoza.lib.Tarjeta;

/**
 * The card last read, shared by the card screen and the movements screen.
 */
public class TarjetaReadingUtils {

	private static final TarjetaReadingUtils INSTANCE = new TarjetaReadingUtils();

	/**
	 * volatile so that a card stored on one thread is seen by readers on another; only the
	 * reference is kept, and replacing it drops the old card.
	 */
	private volatile Tarjeta m_currentTarjeta;

	private TarjetaReadingUtils() {
	}

	public static TarjetaReadingUtils getInstance() {
		return INSTANCE;
	}

	/** The card last read, or null before any read. */
	public Tarjeta getCurrentTarjeta() {
		return m_currentTarjeta;
	}

	public void setCurrentTarjeta(Tarjeta tarjeta) {
		m_currentTarjeta = tarjeta;
	}
}
