/*
 * Holds a stop's stored fields in package-private fields and turns its coordinates into a LatLng
 * on request. getLineStopLines queries LineStopLineTable for the link rows whose line-stop id
 * equals this stop's oid, sorted by their own oid, so every call goes to the database again.
 */
package com.zenmeren.apptransporteurbano.model;

import com.google.android.gms.maps.model.LatLng;
import com.zenmeren.mdf.criteria.Criteria;

import java.util.ArrayList;

/**
 * The stored fields of a bus stop (one row of LineStopTable); LineStop adds the queries.
 */
public class BaseLineStop {

	Long m_oid;
	String m_importationId;
	String m_name;
	Double m_latitude;
	Double m_longitude;

	public Long getOid() {
		return m_oid;
	}

	/** The stop's code in the operator's data, e.g. "12". */
	public String getImportationId() {
		return m_importationId;
	}

	public String getName() {
		return m_name;
	}

	/** The stop's position, or null when its latitude or longitude is missing. */
	public LatLng getLocation() {
		// Checking both values prevents unboxing a null Double, which would throw
		// NullPointerException.
		if (m_latitude == null || m_longitude == null) {
			return null;
		}
		return new LatLng(m_latitude, m_longitude);
	}

	/** The links of this stop to the lines that serve it, by link oid. */
	public ArrayList<LineStopLine> getLineStopLines() {
		Criteria criteria = new Criteria(LineStopLineTable.getCurrent());
		criteria.addWhereEquals(LineStopLineTable.getCurrent().columnLineStopId, getOid());
		criteria.setOrderBy(LineStopLineTable.getCurrent().columnOid, true);
		return LineStopLineTable.getCurrent().findWithCriteria(criteria);
	}
}
