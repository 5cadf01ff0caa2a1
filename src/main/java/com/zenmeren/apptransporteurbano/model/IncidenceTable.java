/*
 * Maps INCIDENCE rows to Incidence objects through the mdf Table base class and names the joins to
 * the two link tables. Incidences reach lines through INCIDENCE_LINE and stops through
 * INCIDENCE_LINE_STOP, both keyed by INCIDENCE_ID. getCurrent gives the single shared instance,
 * and each relationship getter borrows the Column objects of the other table's shared instance.
 * buildObject copies only the identity and title from the cursor.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Relationship;
import com.zenmeren.mdf.table.Table;

import java.util.Date;

/**
 * Table INCIDENCE: service incidences; START_DATE and END_DATE are epoch milliseconds (INTEGER),
 * null when open.
 */
public class IncidenceTable extends Table<Incidence> {

	public static final String TABLE_NAME = "INCIDENCE";

	private static IncidenceTable s_current;

	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnTitle = addColumn("TITLE", "TEXT", String.class);
	/**
	 * Declared with Date.class as the Java type, while the value is stored as an INTEGER of
	 * milliseconds.
	 */
	public final Column columnStartDate = addColumn("START_DATE", "INTEGER", Date.class);
	public final Column columnEndDate = addColumn("END_DATE", "INTEGER", Date.class);

	private IncidenceTable() {
		super(TABLE_NAME);
	}

	public static synchronized IncidenceTable getCurrent() {
		if (s_current == null) {
			s_current = new IncidenceTable();
		}
		return s_current;
	}

	/** INCIDENCE.OID = INCIDENCE_LINE.INCIDENCE_ID */
	public Relationship getIncidenceLinesRelationship() {
		// Starts from this table's OID; IncidenceLineTable.getIncidenceRelationship names the same
		// join from the other side.
		return new Relationship(columnOid, IncidenceLineTable.getCurrent().columnIncidenceId);
	}

	/** INCIDENCE.OID = INCIDENCE_LINE_STOP.INCIDENCE_ID */
	public Relationship getIncidenceLineStopsRelationship() {
		return new Relationship(columnOid, IncidenceLineStopTable.getCurrent().columnIncidenceId);
	}

	@Override
	protected Incidence buildObject(Cursor cursor) {
		Incidence incidence = new Incidence();
		// Only OID and TITLE are read; START_DATE and END_DATE stay in the row, so an Incidence
		// built here carries no dates.
		incidence.m_oid = readLong(cursor, columnOid);
		incidence.m_title = readString(cursor, columnTitle);
		return incidence;
	}
}
