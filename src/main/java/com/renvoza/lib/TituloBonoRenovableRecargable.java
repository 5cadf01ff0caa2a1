/*
 * Renewable bono variant with no behaviour of its own: it inherits viajes and puedeViajar
 * unchanged.
 */
package com.renvoza.lib;

/**
 * A renewable bono that can also be topped up with more trips.
 */
public class TituloBonoRenovableRecargable extends TituloBonoRenovable {

    TituloBonoRenovableRecargable(Integer codigoTitulo, Integer viajes) {
        super(codigoTitulo, viajes);
    }
}
