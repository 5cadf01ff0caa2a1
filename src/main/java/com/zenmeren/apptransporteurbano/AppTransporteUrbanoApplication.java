/*
 * Process-wide setup and access point for the transit app. onCreate initializes translations, the
 * image loader with in-memory caching, the Parse client for the configured backend, the local
 * database and the synchronization manager, and publishes the instance in a static field. Screens
 * then call initAppData off the main thread to synchronize and learn whether fresh, stale or no
 * data is available. checkPreviousDatabaseExternalExistence can restore a database left on
 * external storage. Backend URLs, names and the Parse id all come from AppSettings.
 */
package com.zenmeren.apptransporteurbano;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.zenmeren.apptransporteurbano.menu.MainMenuActivity;
import com.zenmeren.apptransporteurbano.model.AppInfo;
import com.zenmeren.apptransporteurbano.model.AppInfoTable;
import com.zenmeren.apptransporteurbano.model.IncidenceLineStopTable;
import com.zenmeren.apptransporteurbano.model.IncidenceLineTable;
import com.zenmeren.apptransporteurbano.model.IncidenceTable;
import com.zenmeren.apptransporteurbano.model.LineStopLineTable;
import com.zenmeren.apptransporteurbano.model.LineStopTable;
import com.zenmeren.apptransporteurbano.model.LineTable;
import com.zenmeren.apptransporteurbano.model.PromotionTable;
import com.zenmeren.apptransporteurbano.model.SplashTable;
import com.zenmeren.apptransporteurbano.settings.AppSettings;
import com.zenmeren.apptransporteurbano.utils.GenericUtils;
import com.zenmeren.commons.IApplicationUpdaterListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.GpsLocationUpdater;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.mdf.database.DatabaseManager;
import com.zenmeren.mdf.sync.synchronizationmanager.SynchronizationManager;
import com.zenmeren.mdf.table.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The application: translations, image loader, Parse, the local database, the synchronization
 * manager that fills it from the backend, and the GPS updater the screens share.
 */
public class AppTransporteUrbanoApplication extends Application {

	/** Name of the app's SQLite database, in the app's database folder. */
	public static final String DATABASE_NAME = "apptransporteurbano.sqlite";

	/**
	 * Set in onCreate, so getInstance and getCurrent return null before the application is
	 * created.
	 */
	private static AppTransporteUrbanoApplication s_instance;

	private SynchronizationManager m_synchronizationManager;
	private GpsLocationUpdater m_gpsLocationUpdater;

	@Override
	public void onCreate() {
		super.onCreate();
		s_instance = this;

		// Initialized first, so later steps can resolve translated texts.
		I18nUtils.init(this);

		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(displayOptions)
				.build());

		// Parse talks to the app's own backend, at the base URL plus "/parse/".
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(AppSettings.getInstance().getParseApplicationId())
				.server(getWebservicesBaseURL() + "/parse/")
				.build());

		// The first screen reads stored data before the first synchronization ends.
		DatabaseManager.open(this, DATABASE_NAME, getTables());

		// Built with the sync URL known at startup. configureSynchronizationManagerWithAppInfo
		// sets it again from the settings after a successful sync.
		m_synchronizationManager = new SynchronizationManager(getSyncUrl(), getTables());
		// A single updater shared by every screen through getGpsLocationUpdater.
		m_gpsLocationUpdater = new GpsLocationUpdater(this);
	}

	public static AppTransporteUrbanoApplication getInstance() {
		return s_instance;
	}

	public static AppTransporteUrbanoApplication getCurrent() {
		return s_instance;
	}

	/** Every table that the backend synchronizes into the local database. */
	private static Table<?>[] getTables() {
		// Builds a new array on each call from each table's getCurrent. The same list is used for
		// opening the database, syncing and the restore check.
		return new Table<?>[] { AppInfoTable.getCurrent(), SplashTable.getCurrent(), LineTable.getCurrent(),
				LineStopTable.getCurrent(), LineStopLineTable.getCurrent(), IncidenceTable.getCurrent(),
				IncidenceLineTable.getCurrent(), IncidenceLineStopTable.getCurrent(), PromotionTable.getCurrent() };
	}

	private String getSyncUrl() {
		return getWebservicesBaseURL() + "/sync";
	}

	/**
	 * Loads the app data: opens the database and runs one synchronization on the calling thread
	 * (a background one), then tells listener: infoUpdated when it worked; infoUpdatedWithErrors
	 * when it failed but data from an earlier synchronization is stored; errorUpdatingInfo when it
	 * failed and there is nothing to show.
	 */
	public void initAppData(Activity activity, IApplicationUpdaterListener listener) {
		// Opened again here before syncing, on the thread that loads the data.
		DatabaseManager.open(this, DATABASE_NAME, getTables());
		// updateNow runs the synchronization on this thread and reports whether it worked.
		if (m_synchronizationManager.updateNow()) {
			// Runs after the sync, so the interval comes from the AppInfo just received.
			configureSynchronizationManagerWithAppInfo();
			listener.infoUpdated();
		} else if (AppInfoTable.getCurrent().getApplicationAppInfo() != null) {
			LogUtils.d("Data update failed, stored data is used");
			listener.infoUpdatedWithErrors(I18nUtils.getTranslatedResource(R.string.TR_ERROR_ACTUALIZANDO_DATOS));
		} else {
			listener.errorUpdatingInfo();
		}
	}

	public SynchronizationManager getSynchronizationManager() {
		return m_synchronizationManager;
	}

	/**
	 * Sets the manager's sync URL from the settings and, when the stored AppInfo gives one, its
	 * periodic update interval.
	 */
	public void configureSynchronizationManagerWithAppInfo() {
		m_synchronizationManager.setSyncUrl(getSyncUrl());
		AppInfo appInfo = AppInfoTable.getCurrent().getApplicationAppInfo();
		// Without an interval in AppInfo, the manager keeps its current one.
		if (appInfo != null && appInfo.getSyncIntervalSeconds() != null) {
			m_synchronizationManager.setPeriodicUpdateIntervalSeconds(appInfo.getSyncIntervalSeconds());
		}
	}

	/** The intent of the start screen. */
	public Intent getIntentStartApp() {
		return new Intent(this, MainMenuActivity.class);
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public String getPoblacionName() {
		return AppSettings.getInstance().getPoblacionName();
	}

	public String getEmpresaName() {
		return AppSettings.getInstance().getEmpresaName();
	}

	public String getExplotacionName() {
		return AppSettings.getInstance().getExplotacionName();
	}

	public String getWebservicesBaseURL() {
		return AppSettings.getInstance().getWebservicesBaseURL();
	}

	public GpsLocationUpdater getGpsLocationUpdater() {
		return m_gpsLocationUpdater;
	}

	/**
	 * A database left on external storage by an earlier install (&lt;external storage&gt;/&lt;app
	 * name&gt;/&lt;database name&gt;) replaces the app's own database when that one holds no data.
	 */
	public void checkPreviousDatabaseExternalExistence() {
		// The folder name comes from the app_name string resource.
		File previous = new File(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)), DATABASE_NAME);
		// With no earlier file there is nothing to restore.
		if (!previous.isFile()) {
			return;
		}
		DatabaseManager.open(this, DATABASE_NAME, getTables());
		for (Table<?> table : getTables()) {
			// Any row in any table means the current database is in use, so it is kept.
			if (table.countAll() > 0) {
				return;
			}
		}
		SQLiteDatabase current = DatabaseManager.getDatabase();
		// Closed before its file is overwritten by the copy.
		current.close();
		try {
			// Copies the earlier file over the app's own database path.
			GenericUtils.copyToFile(new FileInputStream(previous), getDatabasePath(DATABASE_NAME));
			LogUtils.d("Database of a previous install restored from " + previous.getPath());
		} catch (IOException e) {
			LogUtils.d("Database of a previous install not restored: " + e.getMessage());
		}
		// Reopened whether or not the copy worked, so the app still has an open database.
		DatabaseManager.open(this, DATABASE_NAME, getTables());
	}
}
