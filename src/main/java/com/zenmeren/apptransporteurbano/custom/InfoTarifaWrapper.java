package com.zenmeren.apptransporteurbano.custom;

/**
 * Tariff information that SaldoFragment hands on with each title it shows. The card screens
 * show no tariff details, so it carries none.
 */
public class InfoTarifaWrapper {
}
