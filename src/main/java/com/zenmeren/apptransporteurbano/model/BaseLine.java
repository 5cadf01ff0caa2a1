/*
 * Holds a bus line's oid, alias and name in package-private fields, which a class in the same
 * package fills, and exposes them through getters.
 */
package com.zenmeren.apptransporteurbano.model;

/**
 * The stored fields of a bus line (one row of LineTable); Line adds the queries.
 */
public class BaseLine {

	Long m_oid;
	String m_alias;
	String m_name;

	public Long getOid() {
		return m_oid;
	}

	/** The short public name of the line, e.g. "10". */
	public String getAlias() {
		return m_alias;
	}

	public String getName() {
		return m_name;
	}
}
