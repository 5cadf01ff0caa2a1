// Stand-in for the maker's data framework (com.zenmeren.mdf.table.Column), not served by any
// registry: one column of a Table, with its SQL name, SQL type and the Java type of its values.
package com.zenmeren.mdf.table;

public class Column {

	private final Table<?> m_table;
	private final String m_name;
	private final String m_sqlType;
	private final Class<?> m_javaType;

	public Column(Table<?> table, String name, String sqlType, Class<?> javaType) {
		m_table = table;
		m_name = name;
		m_sqlType = sqlType;
		m_javaType = javaType;
	}

	public Table<?> getTable() {
		return m_table;
	}

	public String getName() {
		return m_name;
	}

	public String getSqlType() {
		return m_sqlType;
	}

	public Class<?> getJavaType() {
		return m_javaType;
	}

	/** "TABLE.COLUMN", usable in any SQL that joins several tables. */
	public String getSqlColumnNameWithTableName() {
		return m_table.getTableName() + "." + m_name;
	}
}
