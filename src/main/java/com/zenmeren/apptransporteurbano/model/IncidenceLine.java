/*
 * Holds the incidence id and line id that IncidenceLineTable.buildObject reads from a row.
 */
package com.zenmeren.apptransporteurbano.model;

/**
 * A link between an incidence and a line it affects, one row of IncidenceLineTable.
 */
public class IncidenceLine {

	Long m_incidenceId;
	Long m_lineId;
}
