/*
 * A Titulo whose travel permission, expiry date and extension bit are all fixed when it is built.
 */
package com.renvoza.lib;

import java.util.Date;

public class TituloAbono extends Titulo {


    Boolean bitAmpliacionTemporalTitulo = null;
    Date fechaCaducidad = null;
    boolean puedeViajar = false;

    public Date getFechaCaducidad() {
        return fechaCaducidad;
    }
    public Boolean isAmpliado() {
        return bitAmpliacionTemporalTitulo;
    }

    TituloAbono(Integer codigoTitulo, Boolean bitAmpliacionTemporalTitulo, Date fechaCaducidad, boolean puedeViajar){
        super(codigoTitulo);
        this.bitAmpliacionTemporalTitulo = bitAmpliacionTemporalTitulo;
        this.fechaCaducidad = fechaCaducidad;
        this.puedeViajar = puedeViajar;
    }

    /**
     * Returns the flag given to the constructor and skips the inherited Tarifa check.
     */
    @Override
    public boolean puedeViajar() {
        return puedeViajar;
    }
}
