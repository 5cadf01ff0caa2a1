/*
 * Immutable record of one top-up slot: title name, date, amount in cents and trips.
 * MobilibFactory.makeRecargas builds it only for slots with a non-zero company.
 */
package com.renvoza.lib;

import java.util.Date;

/**
 * One top-up (load) recorded on the card.
 */
public class UsoRecarga {

    private final String titulo;
    private final Date fecha;
    private final int importe;
    private final int viajes;

    UsoRecarga(String titulo, Date fecha, int importe, int viajes) {
        this.titulo = titulo;
        this.fecha = fecha;
        // Taken from the 20-bit CnCI field, so it stays within 0 to 1048575.
        this.importe = importe;
        this.viajes = viajes;
    }

    /** Name of the title loaded. */
    public String getTitulo() {
        return titulo;
    }

    /** Date of the load: the last day it is valid. May be null. */
    public Date getFecha() {
        return fecha;
    }

    /** Amount paid, in cents (0 for a load of trips). */
    public int getImporte() {
        return importe;
    }

    /** Trips loaded (0 for a load of money). */
    public int getViajes() {
        return viajes;
    }
}
