/*
 * Maps LINE_STOP_LINE rows, the link saying which lines serve which stops, to LineStopLine objects
 * through the mdf Table base class. getCurrent gives one shared instance.
 * LineTable.getLineStopLinesRelationship joins LINE to this table through columnLineId.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Table;

/**
 * Table LINE_STOP_LINE: which lines serve which stops (LINE_ID = LINE.OID, LINE_STOP_ID =
 * LINE_STOP.OID).
 */
public class LineStopLineTable extends Table<LineStopLine> {

	public static final String TABLE_NAME = "LINE_STOP_LINE";

	private static LineStopLineTable s_current;

	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnLineId = addColumn("LINE_ID", "INTEGER", Long.class);
	public final Column columnLineStopId = addColumn("LINE_STOP_ID", "INTEGER", Long.class);

	private LineStopLineTable() {
		super(TABLE_NAME);
	}

	public static synchronized LineStopLineTable getCurrent() {
		if (s_current == null) {
			s_current = new LineStopLineTable();
		}
		return s_current;
	}

	@Override
	protected LineStopLine buildObject(Cursor cursor) {
		LineStopLine lineStopLine = new LineStopLine();
		// Only LINE_ID is copied; the object keeps no stop id or row OID.
		lineStopLine.m_lineId = readLong(cursor, columnLineId);
		return lineStopLine;
	}
}
