/*
 * Maps LINE rows to Line objects through the mdf Table base class and names the join from a line
 * to the stops it serves. getCurrent gives one shared instance. getLineStopLinesRelationship joins
 * LINE.OID to LINE_STOP_LINE.LINE_ID. buildObject copies OID, ALIAS and NAME from the cursor's
 * current row.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Relationship;
import com.zenmeren.mdf.table.Table;

/**
 * Table LINE: the bus lines; its rows are built as Line.
 */
public class LineTable extends Table<Line> {

	public static final String TABLE_NAME = "LINE";

	private static LineTable s_current;

	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnAlias = addColumn("ALIAS", "TEXT", String.class);
	public final Column columnName = addColumn("NAME", "TEXT", String.class);
	/**
	 * Stored as INTEGER with Boolean as its Java type; buildObject does not copy it into Line.
	 */
	public final Column columnVisible = addColumn("VISIBLE", "INTEGER", Boolean.class);

	private LineTable() {
		super(TABLE_NAME);
	}

	public static synchronized LineTable getCurrent() {
		if (s_current == null) {
			s_current = new LineTable();
		}
		return s_current;
	}

	/** LINE.OID = LINE_STOP_LINE.LINE_ID */
	public Relationship getLineStopLinesRelationship() {
		// Uses LineStopLineTable's shared instance, so both ends of the join refer to the Column
		// objects that the tables register.
		return new Relationship(columnOid, LineStopLineTable.getCurrent().columnLineId);
	}

	@Override
	protected Line buildObject(Cursor cursor) {
		Line line = new Line();
		// VISIBLE is not read here, so a Line built by this table has no visibility value.
		line.m_oid = readLong(cursor, columnOid);
		line.m_alias = readString(cursor, columnAlias);
		line.m_name = readString(cursor, columnName);
		return line;
	}
}
