package com.renvoza.lib;

import java.util.Date;

/**
 * One top-up (load) recorded on the card.
 */
public class UsoRecarga {

    private final int empresa;
    private final int codigoTitulo;
    private final String titulo;
    private final Date fecha;
    private final int importe;
    private final int viajes;

    UsoRecarga(int empresa, int codigoTitulo, String titulo, Date fecha, int importe, int viajes) {
        this.empresa = empresa;
        this.codigoTitulo = codigoTitulo;
        this.titulo = titulo;
        this.fecha = fecha;
        this.importe = importe;
        this.viajes = viajes;
    }

    /** Code of the company that sold the load. */
    public int getEmpresa() {
        return empresa;
    }

    public int getCodigoTitulo() {
        return codigoTitulo;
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
