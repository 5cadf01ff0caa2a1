/*
 * Holds the oid and title that IncidenceTable.buildObject reads from an INCIDENCE row; outside the
 * package only the oid can be read.
 */
package com.zenmeren.apptransporteurbano.model;

/**
 * A service incidence, current while now is in [start, end) with a null bound left open; one row
 * of IncidenceTable.
 */
public class Incidence {

	Long m_oid;
	String m_title;

	public Long getOid() {
		return m_oid;
	}
}
