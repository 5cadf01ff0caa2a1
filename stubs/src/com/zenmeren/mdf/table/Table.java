// Stand-in for the maker's data framework (com.zenmeren.mdf.table.Table), not served by any
// registry: the base of every table. A table declares its columns (name, SQL type, Java type),
// builds its model object from a Cursor row, writes a JSON row of the sync (INSERT OR REPLACE by
// primary key) and runs the queries of a Criteria. A Criteria always runs on its own table, which
// may be another table than the one whose method is called.
package com.zenmeren.mdf.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.zenmeren.mdf.criteria.Criteria;
import com.zenmeren.mdf.database.DatabaseManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

public abstract class Table<T> {

	private final String m_tableName;
	private final ArrayList<Column> m_columns = new ArrayList<Column>();
	private Column m_primaryKeyColumn;

	protected Table(String tableName) {
		m_tableName = tableName;
	}

	/** Builds the model object of the cursor's current row (the columns of this table). */
	protected abstract T buildObject(Cursor cursor);

	public String getTableName() {
		return m_tableName;
	}

	/** The INTEGER PRIMARY KEY column of the table, read as Long. */
	protected Column addPrimaryKeyColumn(String name) {
		m_primaryKeyColumn = addColumn(name, "INTEGER", Long.class);
		return m_primaryKeyColumn;
	}

	/** javaType is one of Long, Double, String, Boolean (stored 1 / 0), Date (stored as epoch milliseconds). */
	protected Column addColumn(String name, String sqlType, Class<?> javaType) {
		Column column = new Column(this, name, sqlType, javaType);
		m_columns.add(column);
		return column;
	}

	public String getCreateTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(m_tableName).append(" (");
		for (int i = 0; i < m_columns.size(); i++) {
			Column column = m_columns.get(i);
			sql.append(i == 0 ? "" : ", ").append(column.getName()).append(" ").append(column.getSqlType());
			if (column == m_primaryKeyColumn) {
				sql.append(" PRIMARY KEY");
			}
		}
		return sql.append(")").toString();
	}

	/**
	 * Writes one row of the sync (keys = column names, unknown keys ignored) with INSERT OR
	 * REPLACE by primary key. Returns true when the row is new, false when it replaced one.
	 */
	public boolean writeJsonRow(SQLiteDatabase db, JSONObject row) throws JSONException {
		ContentValues values = new ContentValues();
		for (Column column : m_columns) {
			String name = column.getName();
			if (!row.has(name)) {
				continue;
			}
			Class<?> type = column.getJavaType();
			if (row.isNull(name)) {
				values.putNull(name);
			} else if (type == Long.class || type == Date.class) {
				values.put(name, row.getLong(name));
			} else if (type == Double.class) {
				values.put(name, row.getDouble(name));
			} else if (type == Boolean.class) {
				values.put(name, row.getBoolean(name) ? 1 : 0);
			} else {
				values.put(name, row.getString(name));
			}
		}
		long pk = row.getLong(m_primaryKeyColumn.getName());
		SQLiteStatement exists = db.compileStatement("SELECT COUNT(*) FROM " + m_tableName + " WHERE " + m_primaryKeyColumn.getName() + " = ?");
		boolean isNew;
		try {
			exists.bindLong(1, pk);
			isNew = exists.simpleQueryForLong() == 0;
		} finally {
			exists.close();
		}
		db.insertWithOnConflict(m_tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return isNew;
	}

	public long countAll() {
		return countWithCriteria(new Criteria(this));
	}

	/** Number of rows the criteria's query gives (on the criteria's table, joins included). */
	public long countWithCriteria(Criteria criteria) {
		SQLiteStatement statement = DatabaseManager.getDatabase().compileStatement(criteria.buildCountSql());
		try {
			bindArguments(statement, criteria.getArguments());
			return statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}

	/**
	 * "SELECT TABLE.*" of the criteria's table, built by that table; a row that the joins match
	 * several times comes back several times.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<T> findWithCriteria(Criteria criteria) {
		Table<?> table = criteria.getTable();
		return (ArrayList<T>) table.findWithSql(criteria.buildSelectSql(table.getTableName() + ".*"), criteria.getArguments());
	}

	public ArrayList<T> findAll() {
		return findWithCriteria(new Criteria(this));
	}

	/** The row whose primary key is pk, or null. */
	public T findOneByPk(Long pk) {
		Criteria criteria = new Criteria(this);
		criteria.addWhereEquals(m_primaryKeyColumn, pk);
		ArrayList<T> found = findWithCriteria(criteria);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The values of one column over the rows of the criteria's query, in order. */
	public ArrayList<Long> findAllValuesOfColumnWithCriteriaAsLongList(Column column, Criteria criteria) {
		ArrayList<Long> values = new ArrayList<Long>();
		Cursor cursor = query(criteria.buildSelectSql(column.getSqlColumnNameWithTableName()), criteria.getArguments());
		try {
			while (cursor.moveToNext()) {
				values.add(cursor.isNull(0) ? null : cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return values;
	}

	/** Runs a SELECT of this table's columns with bound arguments and builds the rows. */
	protected ArrayList<T> findWithSql(String sql, Object... arguments) {
		ArrayList<T> objects = new ArrayList<T>();
		Cursor cursor = query(sql, arguments);
		try {
			while (cursor.moveToNext()) {
				objects.add(buildObject(cursor));
			}
		} finally {
			cursor.close();
		}
		return objects;
	}

	protected Long readLong(Cursor cursor, Column column) {
		int index = cursor.getColumnIndexOrThrow(column.getName());
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}

	protected Double readDouble(Cursor cursor, Column column) {
		int index = cursor.getColumnIndexOrThrow(column.getName());
		return cursor.isNull(index) ? null : cursor.getDouble(index);
	}

	protected String readString(Cursor cursor, Column column) {
		int index = cursor.getColumnIndexOrThrow(column.getName());
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	private static Cursor query(String sql, final Object[] arguments) {
		return DatabaseManager.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				bindArguments(query, arguments);
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}

	/** Binds each value with its own type: Boolean as 1 / 0. */
	private static void bindArguments(SQLiteProgram program, Object[] arguments) {
		for (int i = 0; i < arguments.length; i++) {
			Object value = arguments[i];
			int index = i + 1;
			if (value == null) {
				program.bindNull(index);
			} else if (value instanceof Boolean) {
				program.bindLong(index, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				program.bindDouble(index, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				program.bindLong(index, ((Number) value).longValue());
			} else {
				program.bindString(index, value.toString());
			}
		}
	}
}
