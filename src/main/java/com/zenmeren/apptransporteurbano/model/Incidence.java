package com.zenmeren.apptransporteurbano.model;

import java.util.Date;

/**
 * A service incidence, current while now is in [start, end) with a null bound left open; one row
 * of IncidenceTable.
 */
public class Incidence {

	Long m_oid;
	String m_title;
	Date m_startDate;
	Date m_endDate;

	public Long getOid() {
		return m_oid;
	}

	public String getTitle() {
		return m_title;
	}

	/** Start of the incidence, or null when open. */
	public Date getStartDate() {
		return m_startDate;
	}

	/** End of the incidence (excluded), or null when open. */
	public Date getEndDate() {
		return m_endDate;
	}
}
