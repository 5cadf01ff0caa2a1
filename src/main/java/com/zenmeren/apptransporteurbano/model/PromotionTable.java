/*
 * Maps PROMOTION rows, an OID key and a text TITLE, to Promotion objects through the mdf Table
 * base class. getCurrent creates the single instance on first use under a lock.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Table;

/**
 * Table PROMOTION: the promotions.
 */
public class PromotionTable extends Table<Promotion> {

	public static final String TABLE_NAME = "PROMOTION";

	private static PromotionTable s_current;

	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnTitle = addColumn("TITLE", "TEXT", String.class);

	private PromotionTable() {
		super(TABLE_NAME);
	}

	public static synchronized PromotionTable getCurrent() {
		if (s_current == null) {
			s_current = new PromotionTable();
		}
		return s_current;
	}

	@Override
	protected Promotion buildObject(Cursor cursor) {
		Promotion promotion = new Promotion();
		// Both declared columns are copied; a NULL title is left as whatever readString returns
		// for it.
		promotion.m_oid = readLong(cursor, columnOid);
		promotion.m_title = readString(cursor, columnTitle);
		return promotion;
	}
}
