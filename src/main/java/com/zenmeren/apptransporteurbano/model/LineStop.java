/*
 * Models a transit stop that works out its distance from the user and looks up its active
 * incidences and its visible lines. Distance is cached against the last user location it was
 * computed for, so repeated calls with the same location skip the calculation. The incidence
 * methods build database criteria through the table singletons. They check incidences linked to
 * this stop directly, and incidences linked to any line serving the stop, matched by line alias.
 * All of them keep only incidences whose start/end window contains the current time.
 */
package com.zenmeren.apptransporteurbano.model;

import com.zenmeren.commons.utils.GeoUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.mdf.criteria.Criteria;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class LineStop extends BaseLineStop {

	/**
	 * Location the cached m_distance was computed for; acts as the cache key.
	 */
	private LatLng m_userLocation;
	private Double m_distance;

	/**
	 * Recomputes only when both this stop's location and userLocation are non-null and
	 * userLocation differs from the cached key. In every other case it returns the last cached
	 * value, which is null until a first successful computation.
	 */
	public Double getDistance(LatLng userLocation) {
		if (getLocation() != null && userLocation != null && !userLocation.equals(m_userLocation)) {
			m_userLocation=userLocation;
			m_distance = GeoUtils.getDistance(userLocation.latitude,userLocation.longitude,getLocation().latitude,getLocation().longitude);
		}
		return m_distance;
	}

	/**
	 * Checks the stop's own incidences first; the line-level query runs only when that finds none.
	 */
	public boolean hasIncidences(){
		boolean result=false;
		if(hasIncidencesItself() || hasIncidencesInLine()){
			result=true;
		}
		return result;
	}

	/**
	 * Counts incidences joined to this stop's oid whose validity window contains the current time.
	 */
	public boolean hasIncidencesItself(){
		boolean result = false;

		Long currentDate = System.currentTimeMillis();
		// Treats a null start or end as open-ended, so an incidence is current when start <= now <
		// end. For example, with start 1000 and end 2000, now 1500 matches the third clause, while
		// now 2000 matches none. Both bounds null always matches.
		String where = String.format("(%s IS NULL AND %s < %s) OR (%s IS NULL AND %s >= %s) OR (%s >= %s AND %s < %s) OR (%s IS NULL AND %s IS NULL)",
								IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),
								IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),
								currentDate,IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),
								IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName()
		);

		Criteria criteria = new Criteria(IncidenceLineStopTable.getCurrent());
		criteria.addInnerJoin(IncidenceLineStopTable.getCurrent().getIncidenceRelationship());
		criteria.addWhereEquals(IncidenceLineStopTable.getCurrent().columnLineStopId,this.getOid());
		criteria.addWhere(where);

		if (IncidenceLineTable.getCurrent().countWithCriteria(criteria)>0){result=true;}

		return result;
	}

	/**
	 * Counts current incidences attached to any line that serves this stop, matching lines by
	 * alias rather than by id.
	 */
	public boolean hasIncidencesInLine(){
		boolean result = false;

		ArrayList<Long> lineIds = new ArrayList<Long>();
		ArrayList<String> lineAlias = new ArrayList<String>();

		// Lines that are missing or have an empty alias are left out of the alias list, so they
		// can't match any line-level incidence.
		ArrayList<LineStopLine> lineStopLines = this.getLineStopLines();
		if(lineStopLines!=null) {
			for (LineStopLine lineStopLine : lineStopLines) {
				lineIds.add(lineStopLine.getLineId());
				Line line = lineStopLine.getLine();
				if(line!=null && !StringUtils.isEmpty(line.getAlias())){
					lineAlias.add(line.getAlias());
				}
			}
		}

		Long currentDate = System.currentTimeMillis();
		String where = String.format("(%s IS NULL AND %s < %s) OR (%s IS NULL AND %s >= %s) OR (%s >= %s AND %s < %s) OR (%s IS NULL AND %s IS NULL)",
				IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),
				IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),
				currentDate,IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),
				IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName()
		);

		Criteria criteria = new Criteria(IncidenceTable.getCurrent());
		criteria.addInnerJoin(IncidenceTable.getCurrent().getIncidenceLinesRelationship());
		criteria.addInnerJoin(IncidenceLineTable.getCurrent().getLineRelationship());
		criteria.addWhereInListString(LineTable.getCurrent().columnAlias, lineAlias);
		criteria.addWhere(where);

		if (IncidenceLineTable.getCurrent().countWithCriteria(criteria)>0){result=true;}

		return result;
	}


	/**
	 * Returns the current incidences linked directly to this stop, followed by those linked to its
	 * lines by alias. Each block is sorted by start date, and the two blocks use opposite order
	 * flags.
	 */
	public ArrayList<Incidence> getCurrentIncidencesForLineStop(){

		ArrayList<Incidence> result = new ArrayList<Incidence>();

		ArrayList<Long> lineIds = new ArrayList<Long>();
		ArrayList<String> lineAlias = new ArrayList<String>();

		ArrayList<LineStopLine> lineStopLines = this.getLineStopLines();
		if(lineStopLines!=null) {
			for (LineStopLine lineStopLine : lineStopLines) {
				lineIds.add(lineStopLine.getLineId());
				Line line = lineStopLine.getLine();
				if(line!=null && !StringUtils.isEmpty(line.getAlias())){
					lineAlias.add(line.getAlias());
				}
			}
		}

		Long currentDate = System.currentTimeMillis();
		String where = String.format("(%s IS NULL AND %s < %s) OR (%s IS NULL AND %s >= %s) OR (%s >= %s AND %s < %s) OR (%s IS NULL AND %s IS NULL)",
				IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),
				IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),
				currentDate,IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentDate,IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),
				IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName()
		);

		Criteria criteria = new Criteria(IncidenceTable.getCurrent());
		criteria.addInnerJoin(IncidenceTable.getCurrent().getIncidenceLineStopsRelationship());
		criteria.addWhereEquals(IncidenceLineStopTable.getCurrent().columnLineStopId,this.getOid());
		criteria.addWhere(where);
		criteria.setOrderBy(IncidenceTable.getCurrent().columnStartDate,true);
		// The stop-linked block is added first, so it always comes before the line-linked block in
		// the result.
		result.addAll(IncidenceTable.getCurrent().findWithCriteria(criteria));

		// A fresh Criteria is needed because the line query joins different relationships; the
		// same time-window clause is reused.
		criteria = new Criteria(IncidenceTable.getCurrent());
		criteria.addInnerJoin(IncidenceTable.getCurrent().getIncidenceLinesRelationship());
		criteria.addInnerJoin(IncidenceLineTable.getCurrent().getLineRelationship());
		criteria.addWhereInListString(LineTable.getCurrent().columnAlias, lineAlias);
		criteria.addWhere(where);
		criteria.setOrderBy(IncidenceTable.getCurrent().columnStartDate,false);
		// No de-duplication is done, so an incidence linked both to this stop and to one of its
		// lines appears twice.
		result.addAll(IncidenceTable.getCurrent().findWithCriteria(criteria));

		return result;
	}


	/**
	 * Only lines flagged visible are returned, ordered by oid.
	 */
	public ArrayList<Line> getLines(){

		Criteria criteria = new Criteria(LineTable.getCurrent());
		criteria.addInnerJoin(LineTable.getCurrent().getLineStopLinesRelationship());
		criteria.addWhereEquals(LineStopLineTable.getCurrent().columnLineStopId,this.getOid());
		criteria.addWhereEquals(LineTable.getCurrent().columnVisible, Boolean.TRUE);
		criteria.setOrderBy(LineTable.getCurrent().columnOid,true);

		return LineTable.getCurrent().findWithCriteria(criteria);
	}

	/**
	 * Shown as importation id, " - ", then the base name; each part goes through
	 * getStringNullSafe.
	 */
	@Override
	public String getName() {
		return StringUtils.getStringNullSafe(getImportationId())+" - "+ StringUtils.getStringNullSafe(super.getName());
	}
}
