/*
 * Plain data holder for one read card. The reader writes its package-private fields, and the app
 * reads them through public getters.
 */
package com.renvoza.lib;

import java.util.ArrayList;

/**
 * A decoded card: its numbers, its two titles, its top-ups and validations, and the warnings
 * raised while reading it. MobilibReader fills the fields.
 */
public class Tarjeta {

    /**
     * Stays null until the reader stores a number.
     */
    String NumeroChip = null;
    String NumeroTarjeta = null;
    Titulo titulo1 = null;
    Titulo titulo2 = null;
    /**
     * Final lists: the reader appends to them but never replaces them.
     */
    final ArrayList<UsoRecarga> recargas = new ArrayList<>();
    final ArrayList<UsoValidacion> validaciones = new ArrayList<>();
    final ArrayList<MobilibWarning> warnings = new ArrayList<>();

    /**
     * @param reader the reader that decodes the card into this object
     */
    public Tarjeta(MobilibReader reader) {
    }

    public String getNumeroTarjeta() {
        return NumeroTarjeta;
    }

    public String getNumeroChip() {
        return NumeroChip;
    }

    public Titulo getTitulo1() {
        return titulo1;
    }

    public Titulo getTitulo2() {
        return titulo2;
    }

    /** Top-ups, slot 1 first; empty slots are left out. */
    public ArrayList<UsoRecarga> getRecargas() {
        // Returns the card's own list, not a copy, so changes made by the caller show in the card.
        return recargas;
    }

    /** Validations, newest first; empty slots are left out. */
    public ArrayList<UsoValidacion> getValidaciones() {
        return validaciones;
    }

    public ArrayList<MobilibWarning> getWarnings() {
        return warnings;
    }
}
