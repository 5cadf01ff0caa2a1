/*
 * Maps INCIDENCE_LINE_STOP rows to IncidenceLineStop objects on top of the mdf Table base class.
 * The Column fields declare the primary key and the two integer id columns with their Java types,
 * and getCurrent gives the one shared instance of the table. buildObject turns the cursor's
 * current row into an object. getIncidenceRelationship ties this table to IncidenceTable, which
 * points back here through getIncidenceLineStopsRelationship.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Relationship;
import com.zenmeren.mdf.table.Table;

/**
 * Table INCIDENCE_LINE_STOP: which incidences affect which stops (INCIDENCE_ID = INCIDENCE.OID,
 * LINE_STOP_ID = LINE_STOP.OID).
 */
public class IncidenceLineStopTable extends Table<IncidenceLineStop> {

	public static final String TABLE_NAME = "INCIDENCE_LINE_STOP";

	private static IncidenceLineStopTable s_current;

	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnIncidenceId = addColumn("INCIDENCE_ID", "INTEGER", Long.class);
	public final Column columnLineStopId = addColumn("LINE_STOP_ID", "INTEGER", Long.class);

	private IncidenceLineStopTable() {
		super(TABLE_NAME);
	}

	/**
	 * Synchronized so that two threads calling at the same time get the same instance; it is
	 * created on the first call and kept from then on.
	 */
	public static synchronized IncidenceLineStopTable getCurrent() {
		if (s_current == null) {
			s_current = new IncidenceLineStopTable();
		}
		return s_current;
	}

	/** INCIDENCE_LINE_STOP.INCIDENCE_ID = INCIDENCE.OID */
	public Relationship getIncidenceRelationship() {
		// Builds a new Relationship on each call; asking for IncidenceTable.getCurrent here
		// creates that table's instance if nothing has done so yet.
		return new Relationship(columnIncidenceId, IncidenceTable.getCurrent().columnOid);
	}

	@Override
	protected IncidenceLineStop buildObject(Cursor cursor) {
		IncidenceLineStop incidenceLineStop = new IncidenceLineStop();
		// Only INCIDENCE_ID is copied; OID and LINE_STOP_ID stay in the row, so the object cannot
		// tell which stop it links.
		incidenceLineStop.m_incidenceId = readLong(cursor, columnIncidenceId);
		return incidenceLineStop;
	}
}
