// Stand-in for the maker's data framework (com.zenmeren.mdf.table.Relationship), not served by any
// registry: a join from a column of one table to a column of another. A Criteria that adds it
// joins the table of the target column: INNER JOIN TARGET ON SOURCE.COL = TARGET.COL.
package com.zenmeren.mdf.table;

public class Relationship {

	private final Column m_sourceColumn;
	private final Column m_targetColumn;

	public Relationship(Column sourceColumn, Column targetColumn) {
		m_sourceColumn = sourceColumn;
		m_targetColumn = targetColumn;
	}

	public Column getSourceColumn() {
		return m_sourceColumn;
	}

	public Column getTargetColumn() {
		return m_targetColumn;
	}
}
