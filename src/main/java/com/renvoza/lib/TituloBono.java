/*
 * A Titulo that counts the trips left; it allows travel only while that count is above zero.
 */
package com.renvoza.lib;

public class TituloBono extends Titulo {
    Integer saldoViajesTitulo = null;

    public Integer getSaldoViajesTitulo() {
        return saldoViajesTitulo;
    }

    TituloBono(Integer codigoTitulo, Integer saldoViajesTitulo){
        super(codigoTitulo);
        this.saldoViajesTitulo = saldoViajesTitulo;
    }
    public boolean puedeViajar(){
        return saldoViajesTitulo > 0 ;
    }
}
