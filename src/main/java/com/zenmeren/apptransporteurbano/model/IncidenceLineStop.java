/*
 * Holds only the incidence id that IncidenceLineStopTable.buildObject reads from a row.
 */
package com.zenmeren.apptransporteurbano.model;

/**
 * A link between an incidence and a stop it affects, one row of IncidenceLineStopTable.
 */
public class IncidenceLineStop {

	Long m_incidenceId;
}
