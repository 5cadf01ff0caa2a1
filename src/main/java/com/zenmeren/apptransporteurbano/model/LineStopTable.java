/*
 * Maps LINE_STOP rows to LineStop objects through the mdf Table base class. The columns hold an
 * OID key, an importation id kept as text, the stop's name, and its position as REAL latitude and
 * longitude. getCurrent gives one shared instance, created on first use under a lock. buildObject
 * copies every declared column into the LineStop fields.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Table;

/**
 * Table LINE_STOP: the bus stops; its rows are built as LineStop.
 */
public class LineStopTable extends Table<LineStop> {

	public static final String TABLE_NAME = "LINE_STOP";

	private static LineStopTable s_current;

	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnImportationId = addColumn("IMPORTATION_ID", "TEXT", String.class);
	public final Column columnName = addColumn("NAME", "TEXT", String.class);
	/**
	 * Coordinates are stored as REAL and read back as Double, so a NULL position gives a null
	 * rather than zero, provided readDouble returns null for NULL.
	 */
	public final Column columnLatitude = addColumn("LATITUDE", "REAL", Double.class);
	public final Column columnLongitude = addColumn("LONGITUDE", "REAL", Double.class);

	private LineStopTable() {
		super(TABLE_NAME);
	}

	public static synchronized LineStopTable getCurrent() {
		if (s_current == null) {
			s_current = new LineStopTable();
		}
		return s_current;
	}

	@Override
	protected LineStop buildObject(Cursor cursor) {
		LineStop lineStop = new LineStop();
		// All five columns are read, unlike the link tables, which copy only some of theirs.
		lineStop.m_oid = readLong(cursor, columnOid);
		lineStop.m_importationId = readString(cursor, columnImportationId);
		lineStop.m_name = readString(cursor, columnName);
		lineStop.m_latitude = readDouble(cursor, columnLatitude);
		lineStop.m_longitude = readDouble(cursor, columnLongitude);
		return lineStop;
	}
}
