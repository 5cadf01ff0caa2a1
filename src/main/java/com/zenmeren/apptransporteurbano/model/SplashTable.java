/*
 * Maps SPLASH rows to Splash objects and picks the splash to show at start-up. getCurrentSplash
 * first asks with raw SQL for rows whose date window contains the current time. When none match,
 * it falls back to every row ordered by OID through a Criteria. buildObject copies only IMAGE, so
 * callers get the image and nothing about the window that chose it.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.criteria.Criteria;
import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Table;

import java.util.ArrayList;

/**
 * Table SPLASH: splash images, each with an optional date window (epoch milliseconds, start
 * included, end excluded, a null bound left open).
 */
public class SplashTable extends Table<Splash> {

	public static final String TABLE_NAME = "SPLASH";

	private static SplashTable s_current;

	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnImage = addColumn("IMAGE", "TEXT", String.class);
	public final Column columnStartDate = addColumn("START_DATE", "INTEGER", Long.class);
	public final Column columnEndDate = addColumn("END_DATE", "INTEGER", Long.class);

	private SplashTable() {
		super(TABLE_NAME);
	}

	public static synchronized SplashTable getCurrent() {
		if (s_current == null) {
			s_current = new SplashTable();
		}
		return s_current;
	}

	/**
	 * The splash whose window holds now (the latest started first, then the highest oid); when none
	 * does, the one with the highest oid; null when there is none.
	 */
	public Splash getCurrentSplash() {
		// A single reading of the clock is bound to both placeholders, so the start and end tests
		// compare against the same instant.
		long now = System.currentTimeMillis();
		String start = columnStartDate.getName();
		String end = columnEndDate.getName();
		// The two ? are bound in order to the start test and the end test. Ordering by START_DATE
		// DESC in SQLite puts NULL starts last. Example: A (oid 1, no bounds) and B (oid 2, start
		// 1000, end 2000) at now 1500 both match, and B comes first; at now 2500 only A matches
		// and is returned.
		ArrayList<Splash> splashes = findWithSql("SELECT * FROM " + TABLE_NAME
				+ " WHERE (" + start + " IS NULL OR " + start + " <= ?) AND (" + end + " IS NULL OR " + end + " > ?)"
				+ " ORDER BY " + start + " DESC, " + columnOid.getName() + " DESC", now, now);
		// Reached only when no window holds now. With B alone at now 2500, the first query is
		// empty, and this fallback returns B even though its window has ended.
		if (splashes.isEmpty()) {
			Criteria criteria = new Criteria(this);
			criteria.setOrderBy(columnOid, false);
			splashes = findWithCriteria(criteria);
		}
		// get(0) takes the first row of whichever query ran, so the ORDER BY clauses decide which
		// splash wins.
		return splashes.isEmpty() ? null : splashes.get(0);
	}

	@Override
	protected Splash buildObject(Cursor cursor) {
		Splash splash = new Splash();
		splash.m_image = readString(cursor, columnImage);
		return splash;
	}
}
