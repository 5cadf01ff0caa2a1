/*
 * Holds the oid and title that PromotionTable.buildObject reads; only the title can be read from
 * outside the package.
 */
package com.zenmeren.apptransporteurbano.model;

/**
 * A promotion announced to the users, one row of PromotionTable.
 */
public class Promotion {

	Long m_oid;
	String m_title;

	public String getTitle() {
		return m_title;
	}
}
