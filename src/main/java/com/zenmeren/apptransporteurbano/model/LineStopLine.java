/*
 * Holds the line id of one stop-to-line link and fetches the matching Line from LineTable when
 * asked.
 */
package com.zenmeren.apptransporteurbano.model;

/**
 * A link between a stop and a line that serves it, one row of LineStopLineTable.
 */
public class LineStopLine {

	Long m_lineId;

	public Long getLineId() {
		return m_lineId;
	}

	/** The linked line, or null when it is not stored. */
	public Line getLine() {
		// Runs a primary-key lookup on every call and keeps no copy of the result.
		return LineTable.getCurrent().findOneByPk(m_lineId);
	}
}
