/*
 * Describes the APP_INFO table for the mdf Table layer and maps its rows to AppInfo. The single
 * instance comes from getCurrent; its field initialisers register the primary key and the columns.
 * buildObject copies one cursor row into a new AppInfo, column by column. getApplicationAppInfo
 * reads all rows ordered by OID and keeps the first, so callers always get one record even if
 * several are stored.
 */
package com.zenmeren.apptransporteurbano.model;

import android.database.Cursor;

import com.zenmeren.mdf.criteria.Criteria;
import com.zenmeren.mdf.table.Column;
import com.zenmeren.mdf.table.Table;

import java.util.ArrayList;

/**
 * Table APP_INFO: the application's information, one row.
 */
public class AppInfoTable extends Table<AppInfo> {

	public static final String TABLE_NAME = "APP_INFO";

	/**
	 * Created lazily by getCurrent. Because that method is synchronized, two threads cannot build
	 * two instances.
	 */
	private static AppInfoTable s_current;

	/**
	 * Field initialisers run after super(TABLE_NAME) returns and in the order written, so the
	 * table name is already passed to Table before any column is added.
	 */
	public final Column columnOid = addPrimaryKeyColumn("OID");
	public final Column columnCompanyWeb = addColumn("COMPANY_WEB", "TEXT", String.class);
	public final Column columnCompanyPhone = addColumn("COMPANY_PHONE", "TEXT", String.class);
	public final Column columnCompanyAddress = addColumn("COMPANY_ADDRESS", "TEXT", String.class);
	public final Column columnCompanyEmail = addColumn("COMPANY_EMAIL", "TEXT", String.class);
	public final Column columnCompanyFacebook = addColumn("COMPANY_FACEBOOK", "TEXT", String.class);
	public final Column columnCompanyTwitter = addColumn("COMPANY_TWITTER", "TEXT", String.class);
	public final Column columnCompanyYoutube = addColumn("COMPANY_YOUTUBE", "TEXT", String.class);
	public final Column columnCompanyInfoImage = addColumn("COMPANY_INFO_IMAGE", "TEXT", String.class);
	/**
	 * REAL columns declared with Double.class and read with readDouble; the SQL type, the Java
	 * class and the reader used in buildObject must agree.
	 */
	public final Column columnCompanyLatitude = addColumn("COMPANY_LATITUDE", "REAL", Double.class);
	public final Column columnCompanyLongitude = addColumn("COMPANY_LONGITUDE", "REAL", Double.class);
	public final Column columnExplotacionWeb = addColumn("EXPLOTACION_WEB", "TEXT", String.class);
	public final Column columnExplotacionPhone = addColumn("EXPLOTACION_PHONE", "TEXT", String.class);
	public final Column columnExplotacionAddress = addColumn("EXPLOTACION_ADDRESS", "TEXT", String.class);
	public final Column columnExplotacionEmail = addColumn("EXPLOTACION_EMAIL", "TEXT", String.class);
	public final Column columnExplotacionFacebook = addColumn("EXPLOTACION_FACEBOOK", "TEXT", String.class);
	public final Column columnExplotacionTwitter = addColumn("EXPLOTACION_TWITTER", "TEXT", String.class);
	public final Column columnExplotacionYoutube = addColumn("EXPLOTACION_YOUTUBE", "TEXT", String.class);
	public final Column columnExplotacionInfoImage = addColumn("EXPLOTACION_INFO_IMAGE", "TEXT", String.class);
	public final Column columnExplotacionLatitude = addColumn("EXPLOTACION_LATITUDE", "REAL", Double.class);
	public final Column columnExplotacionLongitude = addColumn("EXPLOTACION_LONGITUDE", "REAL", Double.class);
	public final Column columnLegalInfo = addColumn("LEGAL_INFO", "TEXT", String.class);
	public final Column columnAppUrl = addColumn("APP_URL", "TEXT", String.class);
	public final Column columnShareCo2EmailText = addColumn("SHARE_CO2_EMAIL_TEXT", "TEXT", String.class);
	public final Column columnShareCo2EmailSubject = addColumn("SHARE_CO2_EMAIL_SUBJECT", "TEXT", String.class);
	public final Column columnMultiplierSeconds = addColumn("MULTIPLIER_SECONDS", "REAL", Double.class);
	/**
	 * INTEGER column declared with Long.class and read with readLong in buildObject.
	 */
	public final Column columnSyncIntervalSeconds = addColumn("SYNC_INTERVAL_SECONDS", "INTEGER", Long.class);

	/**
	 * Private, so getCurrent is the only way to obtain the table.
	 */
	private AppInfoTable() {
		super(TABLE_NAME);
	}

	public static synchronized AppInfoTable getCurrent() {
		if (s_current == null) {
			s_current = new AppInfoTable();
		}
		return s_current;
	}

	/** The application's AppInfo (the row with the lowest oid), or null before any sync. */
	public AppInfo getApplicationAppInfo() {
		Criteria criteria = new Criteria(this);
		criteria.setOrderBy(columnOid, true);
		// Every matching row is loaded into the list even though only the first is used. An empty
		// table gives an empty list, and the method then returns null.
		ArrayList<AppInfo> appInfos = findWithCriteria(criteria);
		return appInfos.isEmpty() ? null : appInfos.get(0);
	}

	@Override
	protected AppInfo buildObject(Cursor cursor) {
		AppInfo appInfo = new AppInfo();
		appInfo.m_companyWeb = readString(cursor, columnCompanyWeb);
		appInfo.m_companyPhone = readString(cursor, columnCompanyPhone);
		appInfo.m_companyAddress = readString(cursor, columnCompanyAddress);
		appInfo.m_companyEmail = readString(cursor, columnCompanyEmail);
		appInfo.m_companyFacebook = readString(cursor, columnCompanyFacebook);
		appInfo.m_companyTwitter = readString(cursor, columnCompanyTwitter);
		appInfo.m_companyYoutube = readString(cursor, columnCompanyYoutube);
		appInfo.m_companyInfoImage = readString(cursor, columnCompanyInfoImage);
		// Latitude and longitude are read separately; AppInfo builds a LatLng only when both are
		// present.
		appInfo.m_companyLocationLatitude = readDouble(cursor, columnCompanyLatitude);
		appInfo.m_companyLocationLongitude = readDouble(cursor, columnCompanyLongitude);
		appInfo.m_explotacionWeb = readString(cursor, columnExplotacionWeb);
		appInfo.m_explotacionPhone = readString(cursor, columnExplotacionPhone);
		appInfo.m_explotacionAddress = readString(cursor, columnExplotacionAddress);
		appInfo.m_explotacionEmail = readString(cursor, columnExplotacionEmail);
		appInfo.m_explotacionFacebook = readString(cursor, columnExplotacionFacebook);
		appInfo.m_explotacionTwitter = readString(cursor, columnExplotacionTwitter);
		appInfo.m_explotacionYoutube = readString(cursor, columnExplotacionYoutube);
		appInfo.m_explotacionInfoImage = readString(cursor, columnExplotacionInfoImage);
		appInfo.m_explotacionLocationLatitude = readDouble(cursor, columnExplotacionLatitude);
		appInfo.m_explotacionLocationLongitude = readDouble(cursor, columnExplotacionLongitude);
		appInfo.m_legalInfo = readString(cursor, columnLegalInfo);
		appInfo.m_appUrl = readString(cursor, columnAppUrl);
		appInfo.m_shareCo2EmailText = readString(cursor, columnShareCo2EmailText);
		appInfo.m_shareCo2EmailSubject = readString(cursor, columnShareCo2EmailSubject);
		appInfo.m_multiplierSeconds = readDouble(cursor, columnMultiplierSeconds);
		appInfo.m_syncIntervalSeconds = readLong(cursor, columnSyncIntervalSeconds);
		return appInfo;
	}
}
