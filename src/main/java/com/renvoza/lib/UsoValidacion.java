/*
 * Immutable record of one history entry, keeping only the title name, the date and the line.
 * MobilibFactory.makeValidaciones builds it only for entries of non-zero kind.
 */
package com.renvoza.lib;

import java.util.Date;

/**
 * One validation (trip) of the card's history.
 */
public class UsoValidacion {

    private final String titulo;
    private final Date fecha;
    private final int linea;

    UsoValidacion(String titulo, Date fecha, int linea) {
        this.titulo = titulo;
        this.fecha = fecha;
        this.linea = linea;
    }

    /** Name of the title used. */
    public String getTitulo() {
        return titulo;
    }

    /** Date and time of the validation. */
    public Date getFecha() {
        return fecha;
    }

    /** Line number. */
    public int getLinea() {
        return linea;
    }
}
