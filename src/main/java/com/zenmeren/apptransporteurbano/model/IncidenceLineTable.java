/*
 * Maps INCIDENCE_LINE rows, the many-to-many link between incidences and lines, to IncidenceLine
 * objects through the mdf Table base class. The Column fields declare the primary key and the two
 * integer id columns. getCurrent gives one shared instance, and the two relationship getters join
 * this table to IncidenceTable and LineTable by their OID columns. buildObject fills both ids from
 * the cursor's current row.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Relationship;
import com.zenmeren.mdf.table.Table;

/**
 * Table INCIDENCE_LINE: which incidences affect which lines (INCIDENCE_ID = INCIDENCE.OID,
 * LINE_ID = LINE.OID).
 */
public class IncidenceLineTable extends Table<IncidenceLine> {

	public static final String TABLE_NAME = "INCIDENCE_LINE";

	private static IncidenceLineTable s_current;

	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnIncidenceId = addColumn("INCIDENCE_ID", "INTEGER", Long.class);
	public final Column columnLineId = addColumn("LINE_ID", "INTEGER", Long.class);

	private IncidenceLineTable() {
		super(TABLE_NAME);
	}

	/**
	 * Synchronized lazy creation, so every caller in the process shares one instance and its
	 * Column objects.
	 */
	public static synchronized IncidenceLineTable getCurrent() {
		if (s_current == null) {
			s_current = new IncidenceLineTable();
		}
		return s_current;
	}

	/** INCIDENCE_LINE.INCIDENCE_ID = INCIDENCE.OID */
	public Relationship getIncidenceRelationship() {
		// Returns a new object on each call; the target column is taken from IncidenceTable's
		// shared instance, so both sides use the same Column objects.
		return new Relationship(columnIncidenceId, IncidenceTable.getCurrent().columnOid);
	}

	/** INCIDENCE_LINE.LINE_ID = LINE.OID */
	public Relationship getLineRelationship() {
		// Same pattern as the incidence side, joining on LineTable's OID column.
		return new Relationship(columnLineId, LineTable.getCurrent().columnOid);
	}

	@Override
	protected IncidenceLine buildObject(Cursor cursor) {
		IncidenceLine incidenceLine = new IncidenceLine();
		// Both ids are read and may be null when the row holds NULL; the row's own OID is not
		// copied.
		incidenceLine.m_incidenceId = readLong(cursor, columnIncidenceId);
		incidenceLine.m_lineId = readLong(cursor, columnLineId);
		return incidenceLine;
	}
}
