// Stand-in for the maker's data framework (com.zenmeren.mdf.database.DatabaseManager), not served
// by any registry: opens the app's SQLite database (android.database.sqlite, in the context's
// database path) and creates the tables it lacks.
package com.zenmeren.mdf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeren.mdf.table.Table;

public class DatabaseManager {

	private static SQLiteDatabase s_database;

	/**
	 * Opens (creating it if needed) the database dbName of the context and creates the missing
	 * tables. The same database already open is kept; one at another path is closed first.
	 */
	public static synchronized void open(Context c, String dbName, Table<?>... tables) {
		String path = c.getDatabasePath(dbName).getPath();
		if (s_database != null && s_database.isOpen() && !path.equals(s_database.getPath())) {
			s_database.close();
		}
		if (s_database == null || !s_database.isOpen()) {
			s_database = c.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		}
		for (Table<?> table : tables) {
			s_database.execSQL(table.getCreateTableSql());
		}
	}

	/** The open database, or null before open(). */
	public static synchronized SQLiteDatabase getDatabase() {
		return s_database;
	}
}
