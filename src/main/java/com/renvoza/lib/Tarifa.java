/*
 * Pairs a tariff group with an optional validity range and decides whether travel is allowed
 * today. MobilibFactory also uses vigente for abonos.
 */
package com.renvoza.lib;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The tariff that rules a plain title: the card's tariff group (TGTA) and the card's validity.
 */
public class Tarifa implements Serializable {

    private final int grupo;
    private final Date desde;
    private final Date hasta;

    /**
     * @param grupo tariff group of the card; 0 means the card has none
     * @param desde first day of validity, or null
     * @param hasta last day of validity, or null
     */
    Tarifa(int grupo, Date desde, Date hasta) {
        this.grupo = grupo;
        this.desde = desde;
        this.hasta = hasta;
    }

    /**
     * A tariff lets the holder travel when it has a group and today lies in its validity.
     */
    public boolean PermiteViajar() {
        // Group 0 always refuses, whatever the dates.
        return grupo > 0 && vigente(desde, hasta, new Date());
    }

    /**
     * Whether hoy lies between the first day desde and the last day hasta, both included. A null
     * bound leaves that side open.
     */
    static boolean vigente(Date desde, Date hasta, Date hoy) {
        if (desde != null && hoy.before(desde))
            return false;
        // With no end date, the tariff is valid from desde onwards.
        if (hasta == null)
            return true;
        Calendar finDelUltimoDia = Calendar.getInstance();
        finDelUltimoDia.setTime(hasta);
        // hasta counts as a whole day. With hasta at 31/01/2020 00:00 the limit becomes 01/02/2020
        // 00:00, so 31/01/2020 18:00 still passes. Calendar uses the device's time zone.
        finDelUltimoDia.add(Calendar.DAY_OF_MONTH, 1);
        return hoy.before(finDelUltimoDia.getTime());
    }
}
