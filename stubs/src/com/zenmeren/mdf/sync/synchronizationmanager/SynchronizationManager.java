// Stand-in for the maker's data framework
// (com.zenmeren.mdf.sync.synchronizationmanager.SynchronizationManager), not served by any
// registry: downloads the data changed since the last sync from the backend
// (GET <syncUrl>?since=<version> answering {"version":N,"tables":{"TABLE":[{column:value}]}}),
// writes the rows into the tables in one transaction, keeps the version in the database and tells
// its listeners. Updates run on demand, on a background thread or periodically.
package com.zenmeren.mdf.sync.synchronizationmanager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zenmeren.commons.webservice.WebServiceClient;
import com.zenmeren.mdf.database.DatabaseManager;
import com.zenmeren.mdf.table.Table;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class SynchronizationManager {

	/** Last version synced, one row per sync URL. */
	private static final String VERSION_TABLE = "MDF_SYNC_VERSION";

	private volatile String m_syncUrl;
	private final HashMap<String, Table<?>> m_tables = new HashMap<String, Table<?>>();
	private final CopyOnWriteArrayList<ISynchronizationManagerListener> m_listeners = new CopyOnWriteArrayList<ISynchronizationManagerListener>();
	private final Object m_updateLock = new Object();
	private long m_periodicUpdateIntervalSeconds = 3600;
	private Timer m_timer;

	public SynchronizationManager(String syncUrl, Table<?>... tables) {
		m_syncUrl = syncUrl;
		for (Table<?> table : tables) {
			m_tables.put(table.getTableName(), table);
		}
	}

	public void setSyncUrl(String syncUrl) {
		m_syncUrl = syncUrl;
	}

	/** Interval of the periodic updates; running periodic updates are rescheduled with it. */
	public synchronized void setPeriodicUpdateIntervalSeconds(long seconds) {
		m_periodicUpdateIntervalSeconds = seconds;
		if (m_timer != null) {
			startPeriodicUpdates();
		}
	}

	public void addISynchronizationManagerListener(ISynchronizationManagerListener listener) {
		m_listeners.addIfAbsent(listener);
	}

	public void removeISynchronizationManagerListener(ISynchronizationManagerListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Runs one update on the calling thread: didStartSynchronization, then dataSynSuccess (rows
	 * written), dataIsUpToDate (nothing new) or dataSyncError (download or write failed, nothing
	 * written), then didFinishSinchronization. True unless it failed.
	 */
	public boolean updateNow() {
		synchronized (m_updateLock) {
			for (ISynchronizationManagerListener listener : m_listeners) {
				listener.didStartSynchronization(this);
			}
			int[] written = null;
			String error = null;
			try {
				written = downloadAndWrite();
			} catch (Exception e) {
				error = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			for (ISynchronizationManagerListener listener : m_listeners) {
				if (written == null) {
					listener.dataSyncError(this, error);
				} else if (written[0] + written[1] == 0) {
					listener.dataIsUpToDate(this);
				} else {
					listener.dataSynSuccess(this, written[0], written[1]);
				}
			}
			for (ISynchronizationManagerListener listener : m_listeners) {
				listener.didFinishSinchronization(this);
			}
			return written != null;
		}
	}

	/** updateNow on a new background thread. */
	public void startUpdate() {
		new Thread("SynchronizationManager update") {
			@Override
			public void run() {
				updateNow();
			}
		}.start();
	}

	/** Runs updateNow every interval (the first one an interval from now) until stopped. */
	public synchronized void startPeriodicUpdates() {
		stopPeriodicUpdates();
		long intervalMs = m_periodicUpdateIntervalSeconds * 1000L;
		m_timer = new Timer("SynchronizationManager periodic updates", true);
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				updateNow();
			}
		}, intervalMs, intervalMs);
	}

	private synchronized void stopPeriodicUpdates() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	/** Returns {new rows, replaced rows}. */
	private int[] downloadAndWrite() throws Exception {
		String syncUrl = m_syncUrl;
		SQLiteDatabase db = DatabaseManager.getDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE + " (SYNC_URL TEXT PRIMARY KEY, VERSION INTEGER)");

		long since;
		SQLiteStatement read = db.compileStatement("SELECT IFNULL(MAX(VERSION), 0) FROM " + VERSION_TABLE + " WHERE SYNC_URL = ?");
		try {
			read.bindString(1, syncUrl);
			since = read.simpleQueryForLong();
		} finally {
			read.close();
		}

		JSONObject answer = WebServiceClient.getJson(syncUrl + "?since=" + since);
		long version = answer.getLong("version");
		JSONObject tables = answer.getJSONObject("tables");

		int[] written = new int[2];
		db.beginTransaction();
		try {
			Iterator<String> names = tables.keys();
			while (names.hasNext()) {
				String name = names.next();
				Table<?> table = m_tables.get(name);
				if (table == null) {
					continue;
				}
				JSONArray rows = tables.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					written[table.writeJsonRow(db, rows.getJSONObject(i)) ? 0 : 1]++;
				}
			}
			SQLiteStatement write = db.compileStatement("INSERT OR REPLACE INTO " + VERSION_TABLE + " (SYNC_URL, VERSION) VALUES (?, ?)");
			try {
				write.bindString(1, syncUrl);
				write.bindLong(2, version);
				write.executeInsert();
			} finally {
				write.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return written;
	}
}
