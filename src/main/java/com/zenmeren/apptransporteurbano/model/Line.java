/*
 * Line model that sorts lines by alias and queries for incidences that are current at the moment
 * of the call. Each query builds the same SQL time-window condition on the incidence start and end
 * dates, with the current time in milliseconds written into the text, and applies it through
 * Criteria objects on the incidence link tables. An incidence reaches a line either directly
 * through the line link table or through the line stops that LineStopLineTable links to this
 * line's oid. hasIncidences checks both paths, and getAllCurrentIncidencesForLine returns the
 * incidences from both.
 */
package com.zenmeren.apptransporteurbano.model;

import com.zenmeren.mdf.criteria.Criteria;

import java.util.ArrayList;

public class Line extends BaseLine implements Comparable{

	/**
	 * Sorts lines by alias in String order; any argument that is not a Line compares equal and
	 * returns 0.
	 */
	@Override
	public int compareTo(Object another) {
		if(another instanceof Line){
			return getAlias().compareTo(((Line)another).getAlias());
		}
		return 0;
	}
	
	public boolean hasIncidences() {
		// Short-circuits, so the line-stop query runs only when no direct incidence is found.
		return hasItselfIncidences() || hasItsLineStopIncidences();
	}
	
	public boolean hasItselfIncidences() {
		
		// The time is read once, so every clause of the condition tests the same instant.
		Long currentTime = System.currentTimeMillis();
		boolean hasIncidence = false;
		
		// The twelve arguments fill the four clauses in order: no start and now before the end, no
		// end and now at or after the start, now within [start, end), or both dates missing. With
		// start 1000 and end 5000, now 3000 matches the third clause, and now 5000 matches none
		// because the end is exclusive.
		String queryConstrain = String.format(
								"(%s IS NULL AND %s < %s) OR "+ //Sin START_DATE y NOW anterior a END_DATE
								"(%s IS NULL AND %s >= %s) OR "+ //Sin END_DATE y NOW posterior o igual a START_DATE
								"(%s >= %s AND %s < %s) OR "+ //NOW entre START_DATE y END_DATE
								"(%s IS NULL AND %s IS NULL)", //Ambos sin informacion
								IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
								IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),currentTime,
								IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
								IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
								IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),
								IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName());
		
			
		// Counts link rows joined to their incidence, limited to this line's oid and the time
		// window; any count above zero gives true.
		Criteria crit = new Criteria(IncidenceLineTable.getCurrent());
		crit.addInnerJoin(IncidenceLineTable.getCurrent().getIncidenceRelationship());
		crit.addWhereEquals(IncidenceLineTable.getCurrent().columnLineId, getOid());
		crit.addWhere(queryConstrain);
		
		if(IncidenceLineTable.getCurrent().countWithCriteria(crit) > 0){
			hasIncidence = true;
		}
			
		return hasIncidence;
	}
		
	public boolean hasItsLineStopIncidences() {
		
		Criteria crit = new Criteria(LineStopLineTable.getCurrent());
		crit.addWhereEquals(LineStopLineTable.getCurrent().columnLineId, getOid());
		// Collects the oids of every line stop linked to this line; the IN condition below uses
		// this list.
		ArrayList<Long> lineStopsOids = LineStopLineTable.getCurrent().findAllValuesOfColumnWithCriteriaAsLongList(LineStopLineTable.getCurrent().columnLineStopId, crit);
	    	    
	    Long currentTime = System.currentTimeMillis(); 
	    boolean hasIncidence = false;
	    
		String queryConstrain = String.format(
										"(%s IS NULL AND %s < %s) OR "+ //Sin START_DATE y NOW anterior a END_DATE
										"(%s IS NULL AND %s >= %s) OR "+ //Sin END_DATE y NOW posterior o igual a START_DATE
										"(%s >= %s AND %s < %s) OR "+ //NOW entre START_DATE y END_DATE
										"(%s IS NULL AND %s IS NULL)", //Ambos sin informacion
										IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
										IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),currentTime,
										IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
										IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
										IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),
										IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName());
		
		Criteria crit2 = new Criteria(IncidenceLineStopTable.getCurrent());
		crit2.addInnerJoin(IncidenceLineStopTable.getCurrent().getIncidenceRelationship());
		// Matches link rows whose line stop is in the collected list, so an incidence on any stop
		// of the line counts.
		crit2.addWhereInListLong(IncidenceLineStopTable.getCurrent().columnLineStopId, lineStopsOids);
		
		crit2.addWhere(queryConstrain);
		
		if(IncidenceLineStopTable.getCurrent().countWithCriteria(crit2) > 0){
			hasIncidence = true;
		}
		
		return hasIncidence;
	}
	
	public ArrayList<Incidence> getAllCurrentIncidencesForLine(){
		
		ArrayList<Incidence> incidences = new ArrayList<Incidence>();
		
		Long currentTime = System.currentTimeMillis(); 
		
		String queryConstrain = 
				String.format(
			    		"(%s IS NULL AND %s < %s) OR "+ //Sin START_DATE y NOW anterior a END_DATE
			    		"(%s IS NULL AND %s >= %s) OR "+ //Sin END_DATE y NOW posterior o igual a START_DATE
			    		"(%s >= %s AND %s < %s) OR "+ //NOW entre START_DATE y END_DATE
			    		"(%s IS NULL AND %s IS NULL)", //Ambos sin informacion
			    		
			    		IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
			    		IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),currentTime,
			    		IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
			    		IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),currentTime,
			    		IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName(),IncidenceTable.getCurrent().columnStartDate.getSqlColumnNameWithTableName(),
			    		IncidenceTable.getCurrent().columnEndDate.getSqlColumnNameWithTableName());			
		

		// Buscamos las directas.
		
		Criteria crit1 = new Criteria(IncidenceTable.getCurrent());
		// Direct incidences are matched on the line alias through a join to LineTable, not on the
		// oid as in hasItselfIncidences.
		crit1.addInnerJoin(IncidenceTable.getCurrent().getIncidenceLinesRelationship());
		crit1.addInnerJoin(IncidenceLineTable.getCurrent().getLineRelationship());
		crit1.addWhereEquals(LineTable.getCurrent().columnAlias, getAlias());
		crit1.addWhere(queryConstrain);
		crit1.setOrderBy(IncidenceTable.getCurrent().columnStartDate, false);
		
		incidences.addAll(IncidenceTable.getCurrent().findWithCriteria(crit1));
		
		
		
		// Buscamos las de las paradas de la linea.
		
		Criteria crit2 = new Criteria(LineStopLineTable.getCurrent());
		crit2.addWhereEquals(LineStopLineTable.getCurrent().columnLineId, getOid());
		// The same stop lookup as in hasItsLineStopIncidences.
		ArrayList<Long> lineStopsOids = LineStopLineTable.getCurrent().findAllValuesOfColumnWithCriteriaAsLongList(LineStopLineTable.getCurrent().columnLineStopId, crit2);

		Criteria crit3 = new Criteria(IncidenceTable.getCurrent());
		crit3.addInnerJoin(IncidenceTable.getCurrent().getIncidenceLineStopsRelationship());
		crit3.addWhereInListLong(IncidenceLineStopTable.getCurrent().columnLineStopId, lineStopsOids);
		crit3.addWhere(queryConstrain);
		crit3.setOrderBy(IncidenceTable.getCurrent().columnStartDate, false);
		
		// The two results are appended without removing duplicates, so an incidence linked both to
		// the line and to one of its stops appears in both parts; each part is sorted by start
		// date on its own.
		incidences.addAll(IncidenceTable.getCurrent().findWithCriteria(crit3));
		
		return incidences;
	}
}
