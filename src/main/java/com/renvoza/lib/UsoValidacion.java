package com.renvoza.lib;

import java.util.Date;

/**
 * One validation (trip) of the card's history.
 */
public class UsoValidacion {

    private final int tipo;
    private final int codigoTitulo;
    private final String titulo;
    private final Date fecha;
    private final int empresa;
    private final int linea;
    private final int validadora;

    UsoValidacion(int tipo, int codigoTitulo, String titulo, Date fecha, int empresa, int linea, int validadora) {
        this.tipo = tipo;
        this.codigoTitulo = codigoTitulo;
        this.titulo = titulo;
        this.fecha = fecha;
        this.empresa = empresa;
        this.linea = linea;
        this.validadora = validadora;
    }

    /** Kind of validation: 1 trip, 2 transfer, 3 cancelled. */
    public int getTipo() {
        return tipo;
    }

    public int getCodigoTitulo() {
        return codigoTitulo;
    }

    /** Name of the title used. */
    public String getTitulo() {
        return titulo;
    }

    /** Date and time of the validation. */
    public Date getFecha() {
        return fecha;
    }

    /** Operator company. */
    public int getEmpresa() {
        return empresa;
    }

    /** Line number. */
    public int getLinea() {
        return linea;
    }

    /** Number of the validator inside the vehicle. */
    public int getValidadora() {
        return validadora;
    }
}
