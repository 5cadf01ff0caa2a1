// Stand-in for the maker's data framework (com.zenmeren.mdf.criteria.Criteria), not served by any
// registry: builds the SELECT / COUNT SQL of a query on the criteria's own table, with inner joins,
// conditions ANDed together (values as bound parameters, given SQL kept as given) and an order.
package com.zenmeren.mdf.criteria;

import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Relationship;
import com.zenmeren.mdf.table.Table;

import java.util.ArrayList;

public class Criteria {

	private final Table<?> m_table;
	private final StringBuilder m_joins = new StringBuilder();
	private final ArrayList<String> m_wheres = new ArrayList<String>();
	private final ArrayList<Object> m_arguments = new ArrayList<Object>();
	private Column m_orderBy;
	private boolean m_orderAscending;

	public Criteria(Table<?> table) {
		m_table = table;
	}

	/** The table the query runs on: its rows are the ones selected or counted. */
	public Table<?> getTable() {
		return m_table;
	}

	/** INNER JOIN of the relationship's target table on source column = target column. */
	public void addInnerJoin(Relationship relationship) {
		m_joins.append(" INNER JOIN ").append(relationship.getTargetColumn().getTable().getTableName())
				.append(" ON ").append(relationship.getSourceColumn().getSqlColumnNameWithTableName())
				.append(" = ").append(relationship.getTargetColumn().getSqlColumnNameWithTableName());
	}

	/** column = ? ; a Boolean is bound as 1 / 0. */
	public void addWhereEquals(Column column, Object value) {
		m_wheres.add(column.getSqlColumnNameWithTableName() + " = ?");
		m_arguments.add(value);
	}

	public void addWhereInListLong(Column column, ArrayList<Long> values) {
		addWhereInList(column, values);
	}

	public void addWhereInListString(Column column, ArrayList<String> values) {
		addWhereInList(column, values);
	}

	/** column IN (?, ?, ...); an empty list matches no row (SQLite accepts "IN ()"). */
	private void addWhereInList(Column column, ArrayList<?> values) {
		StringBuilder where = new StringBuilder(column.getSqlColumnNameWithTableName()).append(" IN (");
		for (int i = 0; i < values.size(); i++) {
			where.append(i == 0 ? "?" : ", ?");
			m_arguments.add(values.get(i));
		}
		m_wheres.add(where.append(")").toString());
	}

	/** A condition written in SQL, used as given (in parentheses, ANDed with the others). */
	public void addWhere(String sql) {
		m_wheres.add(sql);
	}

	public void setOrderBy(Column column, boolean ascending) {
		m_orderBy = column;
		m_orderAscending = ascending;
	}

	/** SELECT <selection> FROM TABLE [joins] [WHERE ...] [ORDER BY ...] */
	public String buildSelectSql(String selection) {
		StringBuilder sql = new StringBuilder("SELECT ").append(selection).append(buildFromAndWhere());
		if (m_orderBy != null) {
			sql.append(" ORDER BY ").append(m_orderBy.getSqlColumnNameWithTableName())
					.append(m_orderAscending ? " ASC" : " DESC");
		}
		return sql.toString();
	}

	/** SELECT COUNT(*) FROM TABLE [joins] [WHERE ...]: one row per joined match, as a find. */
	public String buildCountSql() {
		return "SELECT COUNT(*)" + buildFromAndWhere();
	}

	/** The values of the ? placeholders, in order. */
	public Object[] getArguments() {
		return m_arguments.toArray();
	}

	private String buildFromAndWhere() {
		StringBuilder sql = new StringBuilder(" FROM ").append(m_table.getTableName()).append(m_joins);
		for (int i = 0; i < m_wheres.size(); i++) {
			sql.append(i == 0 ? " WHERE (" : " AND (").append(m_wheres.get(i)).append(")");
		}
		return sql.toString();
	}
}
