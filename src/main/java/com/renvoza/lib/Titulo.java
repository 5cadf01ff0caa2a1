/*
 * Holds one card title (its code, display name, state text and Tarifa); subclasses replace
 * puedeViajar with their own rule.
 */
package com.renvoza.lib;

import java.io.Serializable;

public class Titulo implements Serializable{

    Integer codigoTitulo = null;
    String titulo= null;
    String estado= "";

    Tarifa tarifa = null;

    Titulo(Integer codTitulo){
        this.codigoTitulo = codTitulo;

    }
    public Integer getCodigoTitulo() {
        return codigoTitulo;
    }

    public String getTitulo() {
        return titulo;
    }
    public String getEstado() {
        return estado;
    }

    public Tarifa getTarifa() {
        return tarifa;
    }
    public boolean puedeViajar(){
        // False when no Tarifa is set; otherwise the Tarifa decides.
        return tarifa!= null && tarifa.PermiteViajar();
    }
    @Override
    public String toString() {
        return titulo;
    }
}
