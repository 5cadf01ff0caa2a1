/*
 * Titulo subtype holding a trip count. puedeViajar allows travel only while that count is known
 * and above zero.
 */
package com.renvoza.lib;

/**
 * A bono whose trips are renewed each period. It can travel while trips are left.
 */
public class TituloBonoRenovable extends Titulo {

    Integer viajes = null;

    TituloBonoRenovable(Integer codigoTitulo, Integer viajes) {
        super(codigoTitulo);
        this.viajes = viajes;
    }

    /** Trips left in the current period. */
    public Integer getViajes() {
        return viajes;
    }

    @Override
    public boolean puedeViajar() {
        // Both null and 0 trips give false.
        return viajes != null && viajes > 0;
    }
}
