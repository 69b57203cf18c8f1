/*
 * Creates, upgrades and converts the app's SQLite database of four tables: downloaded apps,
 * key/value additional info, events, and a one-column encryption table. onCreate builds the tables
 * and then, if a database file named "IgniteDB" exists, opens it read-only, copies its data in
 * through backup tables and deletes it. onUpgrade may convert the data (versions 10 and below) and
 * rebuild two tables (below 21), then adds later columns by version threshold and fills RawValue
 * from device identifiers. Static fields carry state between calls: appContext comes from the
 * constructor, and oldDatabase and plainConversion are read later by convertFromCkToAes.
 * Encrypter.conversionMode is set around each conversion and reset afterwards.
 */
package com.ValnoMex.LogiaDeck.Database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ValnoMex.LogiaDeck.Encryption.Encrypter;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.deviceinfo.CountryInfoReflection;
import com.welsavel.ignite.deviceinfo.DeviceInfoBase;
import com.welsavel.ignite.deviceinfo.MobileInfo;
import com.welsavel.ignite.deviceinfo.SimInfoBase;
import com.welsavel.ignite.deviceinfo.WifiInfoUtil;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.util.LocaleHelper;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class IgniteDatabaseOpenHelper extends SQLiteOpenHelper
{
	/**
	 * The short codes are the real SQL column names in every schema and query below; the constant
	 * names exist only in Java.
	 */
	public static final String PRIMARY_KEY_ID = "AAA";
	public static final String APPLICATION_ID = "AAB";
	public static final String CARRIER_APP_ID = "AAC";
	public static final String APPLICATION_NAME = "AAD";
	public static final String APK_FILE_NAME = "AAE";
	public static final String APK_PACKAGE_NAME = "AAF";
	public static final String APK_FILE_SIZE = "AAG";
	public static final String PRIORITY = "AAH";
	public static final String CREATE_SHORTCUT = "AAI";
	public static final String INSTALL_ACTION = "AAJ";
	public static final String NETWORK_TYPE = "AAK";
	public static final String HEADER_KEY = "AAL";
	public static final String APK_FILE_CHECKSUM = "AAM";
	public static final String IS_DOWNLOADED = "AAN";
	public static final String IS_INSTALLED = "AAO";
	public static final String IS_SHORTCUT_CREATED = "AAP";
	public static final String NUMBER_OF_DOWNLOADS = "AAQ";
	public static final String NUMBER_OF_INSTALL_RETRIES = "AAR";
	public static final String DOWNLOAD_NETWORK = "AAS";
	public static final String IS_FINISHED = "AAT";
	public static final String TIME_INSTALLED = "AAU";
	public static final String REPORTS = "AAV";
	public static final String VERSION_CODE = "AAW";
	public static final String APPLICATION_SHORT_DESCRIPTION = "AAX";
	public static final String APPLICATION_LONG_DESCRIPTION = "AAY";
	public static final String TRANSACTION_ID = "AAZ";

	public static final String ICON_STREAM = "ABA";
	public static final String HASH = "ABP";

	public static final String UPDATE_STATUS = "ABB";
	public static final String TERMS_TEXT = "ABC";
	public static final String APP_TYPE = "ABD";
	public static final String WAS_OPENED = "ABE";
	public static final String UNINSTALLED = "ABF";
	public static final String DM_QUEUE_ID = "ABG";
	public static final String APK_DOWNLOAD_STATUS = "ABH";
	public static final String APK_DOWNLOAD_REASON = "ABI";
	public static final String DOWNLOAD_URL = "ABJ";
	public static final String IS_NOTIFICATION_SHOWN = "ABK";
	public static final String INSTALLATION_TIME = "ABL";
	public static final String NOTIFICATION_REMINDER_STATUS = "ABM";

	/**
	 * These two columns appear in both tblDownloadApps and tblEvents, and are the only events
	 * columns besides the key.
	 */
	public static final String TRACKING_URL = "ABO";
	public static final String REFERER = "ABN";

	/**
	 * Same strings as TRACKING_URL and REFERER, so in tblEvents these names and those refer to the
	 * same two columns.
	 */
	public static final String TBL_EVENTS_FIELD_UUID = "ABO";
	public static final String TBL_EVENTS_FIELD_EVENT_CODE = "ABN";

	public static final String IMPRESSION_TRACKING_URL = "AFG";

	public static final String USE_INSTALLER_BROADCAST = "AFF";

	public static final String PROCESS_ID = "AFA";

	public static final String FLOW_TYPE = "AFK";

	public static final String INSTALL_IGNITE_VERSION_NAME = "AFB";
	public static final String SITE_ID = "AFH";
	public static final String CAMPAIGN_ID = "AFI";
	public static final String INSTALLED_BY = "AFE";
	public static final String VARIANT_SEGMENT_NAME = "AFC";
	public static final String REQ_ID = "AFD";

	/**
	 * Both are set by copyOldDbIfExists; oldDatabase is the source that convertFromCkToAes reads
	 * through the DB helpers and is closed once conversion ends.
	 */
	public static boolean oldDbExist = false;
	public static SQLiteDatabase oldDatabase;


	/**
	 * Each schema is only the column list, starting with " (", appended after "CREATE TABLE
	 * <name>". ENCRYPTION_TOOL_NAME is a compile-time constant, so using it above its declaration
	 * is legal.
	 */
	public final String encryptionSchema = " (" + ENCRYPTION_TOOL_NAME + " TEXT);";
	/**
	 * Already includes every column onUpgrade adds with ALTER TABLE, such as PROCESS_ID and
	 * FLOW_TYPE, so a fresh database never needs those upgrade steps.
	 */
	public final String downloadAppsSchema = " (" + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY autoincrement, " + APPLICATION_ID + " INTEGER, " + CARRIER_APP_ID + " INTEGER, " + APPLICATION_NAME + " TEXT, "
			+ APK_FILE_NAME + " TEXT, " + APK_PACKAGE_NAME + " TEXT, " + APK_FILE_SIZE + " INTEGER, " + PRIORITY + " INTEGER, " + CREATE_SHORTCUT + " TEXT, "
			+ INSTALL_ACTION + " INTEGER, " + NETWORK_TYPE + " TEXT, " + HEADER_KEY + " TEXT, " + APK_FILE_CHECKSUM + " TEXT, " + IS_DOWNLOADED + " TEXT, "
			+ IS_INSTALLED + " TEXT, " + IS_SHORTCUT_CREATED + " TEXT ," + NUMBER_OF_DOWNLOADS + " INTEGER, " + NUMBER_OF_INSTALL_RETRIES + " INTEGER, "
			+ DOWNLOAD_NETWORK + " TEXT, " + IS_FINISHED + " TEXT, " + TIME_INSTALLED + " INTEGER, " + REPORTS + " TEXT, " + VERSION_CODE + " INTEGER, "
			+ APPLICATION_SHORT_DESCRIPTION + " TEXT, " + APPLICATION_LONG_DESCRIPTION + " TEXT, " + TRANSACTION_ID + " INTEGER, " + UPDATE_STATUS + " INTEGER, " + TERMS_TEXT + " TEXT, "
			+ APP_TYPE + " TEXT, " + WAS_OPENED + " TEXT, " + UNINSTALLED + " TEXT, " + DM_QUEUE_ID + " INTEGER, " + APK_DOWNLOAD_STATUS + " INTEGER, "
			+ APK_DOWNLOAD_REASON + " INTEGER, " + DOWNLOAD_URL + " TEXT, " + IS_NOTIFICATION_SHOWN + " TEXT, " + INSTALLATION_TIME + " INTEGER, " + NOTIFICATION_REMINDER_STATUS + " INTEGER, "
			+ REFERER + " TEXT, " + TRACKING_URL + " TEXT, " + IMPRESSION_TRACKING_URL + " TEXT, " + USE_INSTALLER_BROADCAST + " TEXT, " + HASH + " TEXT, " + ICON_STREAM + " TEXT, " + PROCESS_ID + " TEXT, " + FLOW_TYPE + " INTEGER, " + INSTALL_IGNITE_VERSION_NAME + " TEXT, " + SITE_ID + " TEXT, " + CAMPAIGN_ID + " TEXT, " + INSTALLED_BY + " TEXT, " + VARIANT_SEGMENT_NAME + " TEXT, " + REQ_ID + " TEXT" + ");";

	public static final String ENCRYPTION_TOOL_NAME = "ACA";
	public static final String CONVERSION_TAG = "dbConversion";
	/**
	 * Static and overwritten by every constructor call; onCreate and migrateRawValues read it, so
	 * an instance must be constructed before the helper opens the database.
	 */
	public static Context appContext;

	/**
	 * Starts true and is set to false when an old-name file is found or an unencrypted database is
	 * converted; its value is passed to each DB.convert* call.
	 */
	public static boolean plainConversion = true;

	/**
	 * RawValue is part of the fresh schema; databases older than version 32 get it through
	 * onUpgrade instead.
	 */
	public String additionalInfoSchema = " (ID INTEGER PRIMARY KEY autoincrement, Key  TEXT, Value  TEXT, RawValue TEXT);";
	/**
	 * REFERER is declared INTEGER here but TEXT in tblDownloadApps.
	 */
	public String eventsSchema = " (" + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY autoincrement, " + TRACKING_URL + " TEXT, " + REFERER + " INTEGER);";

	/**
	 * Saving the context statically lets later callbacks reach it without a parameter.
	 */
	public IgniteDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		appContext = context;
	}

	/**
	 * Returns dbFile.exists() as is.
	 */
	public static boolean fileExists(File dbFile)
	{
		if (dbFile.exists())
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true only if the old-name database was found, converted and deleted, and false
	 * otherwise. oldDbExist is cleared first, so it reflects only this call. If conversion throws,
	 * the finally block still resets conversionMode and closes the old database, but the exception
	 * skips deletion, so the old file stays in place.
	 */
	public final boolean copyOldDbIfExists(Context context, SQLiteDatabase encryptedDatabase)
	{
		Logger.d("dbConversionIgniteDatabaseOpenHelper: copyOldDbIfExist");
		File dbFile = context.getDatabasePath("IgniteDB");
		oldDbExist = false;
		if (fileExists(dbFile))
		{
			Logger.d(CONVERSION_TAG + " start conversion reason: db with old name found");
			plainConversion = false;
			oldDbExist = true;
			// Opened read-only because it is only a source; the converted rows go into
			// encryptedDatabase.
			oldDatabase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			try
			{
				Encrypter.conversionMode = true;
				convertFromCkToAes(encryptedDatabase);
			}
			finally
			{
				Encrypter.conversionMode = false;
				oldDatabase.close();
			}
			Logger.d(CONVERSION_TAG + " about to delete old db " + dbFile);
			// Runs only after the finally block has closed oldDatabase, so the file is not deleted
			// while still open.
			context.deleteDatabase("IgniteDB");
			Logger.d(CONVERSION_TAG + " " + dbFile + " deleted ");
			return true;
		}
		else
		{
			Logger.d(CONVERSION_TAG + "no need for conversion - db with old name was not found");
			return false;
		}
	}

	/**
	 * Any failure is logged and swallowed, so a column that already exists does not break the
	 * upgrade. For example, an upgrade from below 21 rebuilds tblAdditionalInfo with RawValue, so
	 * the later ALTER for RawValue fails here and is only logged.
	 */
	public final void addTextColumn(SQLiteDatabase db, String tbl, String field)
	{
		try
		{
			db.execSQL("ALTER TABLE " + tbl + " ADD COLUMN " + field + " TEXT");
		}
		catch (Exception ex)
		{
			Logger.e("Failed to add column: " + field + " to table: " + tbl, ex);
		}
	}

	/**
	 * Unlike addTextColumn, a "duplicate column name" SQLException is logged only as a warning,
	 * which fits the FLOW_TYPE adds that can repeat. If the exception message is null,
	 * requireNonNull throws a NullPointerException from inside the catch block, and the sibling
	 * catch does not handle it, so it leaves this method.
	 */
	public final void addIntegerColumn(SQLiteDatabase db, String tbl, String field)
	{
		try
		{
			Logger.d("[IgniteDatabaseOpenHelper] Trying to a add new column: " + field + " to the table: " + tbl);
			db.execSQL("ALTER TABLE " + tbl + " ADD COLUMN " + field + " INTEGER");
		}
		catch (SQLException ex)
		{
			String localizedMessage = ex.getLocalizedMessage();
			Objects.requireNonNull(localizedMessage);
			if (localizedMessage.contains("duplicate column name"))
			{
				// do not log error on this error
				Logger.w("[IgniteDatabaseOpenHelper] Duplicate column: " + field);
			}
			else
			{
				Logger.e("[IgniteDatabaseOpenHelper] Failed to add column: " + field + " to table: " + tbl, ex);
			}
		}
		catch (Exception ex)
		{
			Logger.e("[IgniteDatabaseOpenHelper] Failed to add column: " + field + " to table: " + tbl, ex);
		}
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file is new. Tables are created first so
	 * that the conversion has target tables to write into.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Logger.d("IgniteDatabaseOpenHelper: OnCreate()");
		createTables(db);
		//check if old one exist and if yes copy its content
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: OnCreate() check if old db exist");
		// The boolean result is not used; a missing old file simply leaves the new tables empty.
		copyOldDbIfExists(appContext, db);
	}

	/**
	 * IF NOT EXISTS makes each statement a no-op when its table is already present, so existing
	 * data is never touched here.
	 */
	public final void createTables(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS tblDownloadApps" + downloadAppsSchema);
		db.execSQL("CREATE TABLE IF NOT EXISTS tblAdditionalInfo" + additionalInfoSchema);
		db.execSQL("CREATE TABLE IF NOT EXISTS tblEvents" + eventsSchema);
		Logger.d("IgniteDatabaseOpenHelper: about to create TBL_ENCRYPTIONtblEncryption");
		db.execSQL("CREATE TABLE IF NOT EXISTS tblEncryption" + encryptionSchema);
		Logger.d("IgniteDatabaseOpenHelper: tbl created TBL_ENCRYPTIONtblEncryption");
	}

	/**
	 * Steps are chosen by oldVersion alone. Apart from the first block, newVersion only appears in
	 * the log.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
	{
		Logger.d("[IgniteDatabaseOpenHelper] onUpgrade(): old version:" + oldVersion + " new version:" + newVersion);

		// Upgrades from a version below 21 convert and rebuild tables first, as an upgrade to 21
		// did; every upgrade then adds the later columns. For example 9 to 39 converts, rebuilds
		// and adds columns, 15 to 39 rebuilds and adds columns, and 21 to 39 only adds columns.
		if(newVersion>oldVersion && oldVersion<21)
		{
			//build new tables
			Logger.d("[IgniteDatabaseOpenHelper] onUpgrade(): on Upgrade was called, Ignite DB was updated.");

			// The error is logged and rethrown so that the SQLiteOpenHelper upgrade transaction
			// fails and the stored version is not raised.
			try
			{

				// Conversion runs before the rebuilds so that the rebuilt tables copy already
				// converted rows. The finally block resets conversionMode even when conversion
				// throws.
				if (oldVersion <= 10)
				{
					Logger.d(CONVERSION_TAG + " upgrading from version less then 10 checking id conversion needed");
					Encrypter.conversionMode = true;
					try
					{
						checkAndConvert(db);
					}
					finally
					{
						Encrypter.conversionMode = false;
					}
				}
				else
				{
					Logger.d(CONVERSION_TAG + " No need to convert db. reason: Database version " + oldVersion + " already encypted");
				}

				// Both rebuild methods create "<table>_backup" without IF NOT EXISTS, so a backup
				// table left from an earlier failed run makes them throw.
				rebuildAdditionalInfoTable(db, "tblAdditionalInfo", additionalInfoSchema);
				rebuildEventsTable(db, "tblEvents", eventsSchema);
			}
			catch (Exception ex)
			{
				Logger.e("[IgniteDatabaseOpenHelper] onUpgrade(): on Upgrade error.", ex);
				throw ex;
			}
		}
		{
			//add new fields
			if (oldVersion <= 21)
			{
				// The test is "<= 21", while the block above uses "< 21", so a database at exactly
				// version 21 also gets these nine text columns. Tables rebuilt from below 21 use
				// the older tblDownloadApps, which is why columns are still added here.
				addTextColumn(db, "tblDownloadApps", PROCESS_ID);
				addTextColumn(db, "tblDownloadApps", INSTALL_IGNITE_VERSION_NAME);
				addTextColumn(db, "tblDownloadApps", SITE_ID);
				addTextColumn(db, "tblDownloadApps", CAMPAIGN_ID);
				addTextColumn(db, "tblDownloadApps", VARIANT_SEGMENT_NAME);
				addTextColumn(db, "tblDownloadApps", REQ_ID);

				addTextColumn(db, "tblDownloadApps", INSTALLED_BY);
				addTextColumn(db, "tblDownloadApps", IMPRESSION_TRACKING_URL);
				addTextColumn(db, "tblDownloadApps", USE_INSTALLER_BROADCAST);
			}

			// Added before migrateRawValues, which writes into this column.
			if (oldVersion < 32)
			{
				addTextColumn(db, "tblAdditionalInfo", "RawValue");
			}

			// For example, going from 33 to 39 skips the RawValue add but still fills values here,
			// while going from 34 skips both steps.
			if (oldVersion < 34)
			{
				migrateRawValues(db);
			}

			// For example, 35 adds FLOW_TYPE here. 36 matches neither this test nor the one below.
			if (oldVersion < 36)
			{
				Logger.d("[IgniteDatabaseOpenHelper] Old DB version is below 36, doing migration.");
				addIntegerColumn(db, "tblDownloadApps", FLOW_TYPE);
			}
			// Only versions 37 and 38 reach the inner add; a duplicate column there is logged as a
			// warning by addIntegerColumn.
			if (oldVersion < 39)
			{
				if (oldVersion >= 37)
				{
					Logger.d("[IgniteDatabaseOpenHelper] 37 <= oldVersion < 39, doing migration. Warning could be thrown.");
					addIntegerColumn(db, "tblDownloadApps", FLOW_TYPE);
				}
			}
		}
	}

	// Recreates the table with the given schema, keeping its key and value columns through a backup table
	public final void rebuildAdditionalInfoTable(SQLiteDatabase db, String originalTableName, String schema)
	{
		// Name of the backup table.
		String temporalTableName = originalTableName + "_backup";
		// Step 1: Create the backup table
		db.execSQL("CREATE TABLE " + temporalTableName + schema);
		// Step 2: Transfer data from the old into the new table, maps the old columns to the new ones.
		db.execSQL("INSERT INTO " + temporalTableName + " (key, value) SELECT key, value FROM " + originalTableName + ";");
		// Step 3: The old is no longer needed.
		db.execSQL("DROP TABLE " + originalTableName + ";");
		// Step 4: Create table again with data
		db.execSQL("CREATE TABLE " + originalTableName + schema);
		// Only key and value are copied back, so ID values are renumbered by autoincrement and
		// RawValue starts as NULL. SQLite column names ignore case, so "key" matches "Key".
		db.execSQL("INSERT INTO " + originalTableName + " (key, value) SELECT key, value FROM " + temporalTableName + ";");
		//Step 5: drop temp table
		db.execSQL("DROP TABLE " + temporalTableName + ";");
	}

	/**
	 * Same backup, drop and recreate steps as rebuildAdditionalInfoTable, but the original table
	 * is first created if missing. This lets the SELECT below succeed on a database that has no
	 * tblEvents.
	 */
	public final void rebuildEventsTable(SQLiteDatabase db, String originalTableName, String schema)
	{
		// Name of the backup table.
		String temporalTableName = originalTableName + "_backup";

		// Step 1: Create the backup table
		db.execSQL("CREATE TABLE " + temporalTableName + schema);

		// Step 2: Transfer data from the old into the new table, maps the old columns to the new ones.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + originalTableName + schema);
		// Only the two data columns are copied, so PRIMARY_KEY_ID values are renumbered in the new
		// table.
		db.execSQL("INSERT INTO " + temporalTableName + " (" +
				TRACKING_URL + ", " +
				REFERER + ") " +
				"SELECT " +
				TRACKING_URL + ", " +
				REFERER + " FROM " + originalTableName + ";");

		// Step 3: The old is no longer needed.
		db.execSQL("DROP TABLE " + originalTableName + ";");

		// Step 4: Create table again with data
		db.execSQL("CREATE TABLE " + originalTableName + schema);
		// Reads back from the backup into the freshly created table; the backup is then dropped.
		db.execSQL("INSERT INTO " + originalTableName + " " +
				"(" + TRACKING_URL + ", " + REFERER + ") " +
				" SELECT " + TRACKING_URL + ", " + REFERER + " FROM " + temporalTableName + ";");

		//Step 5: drop temp table
		db.execSQL("DROP TABLE " + temporalTableName + ";");
	}

	/**
	 * Every path returns true. Conversion is skipped when the stored flag says it already ran, or
	 * when DB.isDBEncryptedWithAES reports true. When DB.isDBEncrypted reports false,
	 * plainConversion is cleared before converting.
	 */
	public final boolean checkAndConvert(SQLiteDatabase db)
	{
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: about to check if already converted ");

		// need to check if already converted
		if (DB.isDBAlreadyConverted())
		{
			Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: no need to convert already converted to AES once");
			return true;
		}
		else
		{
			Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: about to check if db is originaly aes ");
			// check if the db is already encrypted with aes
			if (DB.isDBEncryptedWithAES(db))
			{
				Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: conversion no need to convert already converted originaly");
				return true;
			}

			if (!DB.isDBEncrypted(db))
			{
				Logger.d(CONVERSION_TAG + " starting conversion reason: converting from decrypteddb  but not encrypted");
				plainConversion = false;
			}
			Logger.d(CONVERSION_TAG + " starting conversion reason: fro CK to AES");
			convertFromCkToAes(db);
		}
		return true;
	}

	/**
	 * Runs in three phases on the target database. First, backups are filled from the static
	 * oldDatabase; next, the live tables are dropped and recreated; last, rows are copied back
	 * from the backups with conversionMode off. The "DB_CONVERTED" flag, which checkAndConvert
	 * reads through DB.isDBAlreadyConverted, is stored only after the copy back succeeds.
	 */
	public final void convertFromCkToAes(SQLiteDatabase dbAes)
	{
		Logger.d(CONVERSION_TAG + " **********  start conversion ****************");

		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: start creating backup tables");
		//create 3 backup tables

		// additional info schema without the RawValue column
		dbAes.execSQL("CREATE TABLE IF NOT EXISTS " + "tblAdditionalInfoBackup" + " (ID INTEGER PRIMARY KEY autoincrement, Key  TEXT, Value  TEXT);");
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: convertFromCKToAES backup table created");

		// The apps and events backups use the full current schemas; only the additional-info
		// backup leaves out RawValue.
		dbAes.execSQL("CREATE TABLE IF NOT EXISTS " + "tblDownloadAppsBackup" + downloadAppsSchema);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: convertFromCKToAES tblDownloadAppsBackup created");

		dbAes.execSQL("CREATE TABLE IF NOT EXISTS " + "tblEventsBackup" + eventsSchema);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: convertFromCKToAES tblEventsBackup created");

		Logger.d("IgniteDatabaseOpenHelper: done creating backup tables");

		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: start copying data to backup tables");

		//copy data to the backup tables and convert it
		DB.convertAdditionalInfo(oldDatabase, dbAes, plainConversion);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: converted additional info backup table created");
		DB.convertDownloadApps(oldDatabase, dbAes, plainConversion);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: converted DownloadApps backup table created");
		DB.convertEvents(oldDatabase, dbAes, plainConversion);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: converted events table backup table created");

		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: done copying data to backup tables");

		//drop tables in the aes one and create again with the required schema
		dbAes.execSQL("DROP TABLE IF EXISTS tblDownloadApps");
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: TBL_DOWNLOAD_APPS dropped  ");
		dbAes.execSQL("CREATE TABLE IF NOT EXISTS tblDownloadApps" + downloadAppsSchema);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: TBL_DOWNLOAD_APPS created  ");

		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: start truncating original tables");
		dbAes.execSQL("DROP TABLE IF EXISTS tblAdditionalInfo");
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: TBL_ADDITIONAL_INFO dropped  ");
		// Recreated with the full schema, RawValue included, as onCreate makes it.
		dbAes.execSQL("CREATE TABLE IF NOT EXISTS tblAdditionalInfo" + additionalInfoSchema);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: TBL_ADDITIONAL_INFO created  ");

		dbAes.execSQL("DROP TABLE IF EXISTS tblEvents");
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: TBL_EVENTS dropped  ");
		dbAes.execSQL("CREATE TABLE IF NOT EXISTS tblEvents" + eventsSchema);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: TBL_EVENTS  created  ");

		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: done truncating original tables");

		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: start copying from backup to orig tables");

		// Cleared before the copy back, and cleared again by each caller's finally block, which
		// makes the copy back always run with the mode off.
		Encrypter.conversionMode = false;

		//copy data from backup to original tables, this time encryption happens
		DB.copyDataFromOldDBToEncryptedDBforAdditionalInfoTable(dbAes);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper:copied additional info and encrypted from backup to original");
		DB.copyDataFromOldDBToEncryptedDBforDownloadAppTable(dbAes);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper:copied apps and encrypted from backup to original");
		DB.copyDataFromOldDBToEncryptedDBforEventsTable(dbAes);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper:copied events and encrypted from backup to original");

		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: done copying from backup to orig tables");

		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: mark db as converted and create encryption tbl");
		//mark db as converted

		IgniteCommons.getInstance().getStorage().set("DB_CONVERTED", true);
		// The encryption table is created only at this point, after the converted flag is stored
		// and before the backup tables are dropped.
		dbAes.execSQL("CREATE TABLE IF NOT EXISTS tblEncryption" + encryptionSchema);
		Logger.d(CONVERSION_TAG + " IgniteDatabaseOpenHelper: ************ start cleanup ******************");
		//drop backup tables
		Logger.d("IgniteDatabaseOpenHelper: start dropping backup tables");
		dbAes.execSQL("DROP TABLE IF EXISTS tblAdditionalInfoBackup");
		Logger.d("IgniteDatabaseOpenHelper: backup table dropped");
		dbAes.execSQL("DROP TABLE IF EXISTS tblDownloadAppsBackup");
		Logger.d("IgniteDatabaseOpenHelper: backup tblDownloadAppsBackup table dropped");
		dbAes.execSQL("DROP TABLE IF EXISTS tblEventsBackup");
		Logger.d("IgniteDatabaseOpenHelper: backup tblEventsBackup table dropped");

		Logger.d("IgniteDatabaseOpenHelper: done dropping backup tables");

		Logger.d(CONVERSION_TAG + " **********  end cleanup ****************");

		Logger.d(CONVERSION_TAG + " **********  end conversion ****************");
	}

	/**
	 * Builds a DeviceInfoBase from the default Ignite controller, then reads six identifiers plus
	 * one IMSI per SIM slot. Both keys and values go through DB.encryptValues, and each row's
	 * RawValue is set where Key equals the encrypted key. Any failure is logged and not rethrown,
	 * so the upgrade continues without the values.
	 */
	public final void migrateRawValues(SQLiteDatabase db)
	{
		try
		{
			Logger.d("[IgniteDatabaseOpenHelper] migrateAddRawValues is called.");

			SimInfoBase simInfo = new SimInfoBase(appContext, true);
			CountryInfoReflection countryInfoReflection = new CountryInfoReflection(appContext);
			WifiInfoUtil wifiInfoUtil = new WifiInfoUtil((WifiManager)appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
			LocaleHelper localeHelper = new LocaleHelper(appContext);

			IgniteController igniteController = Ignite.getDefaultController();

			DeviceInfoBase deviceInfo = new DeviceInfoBase(
					appContext,
					igniteController.getIgniteConfig(), simInfo,
					countryInfoReflection,
					wifiInfoUtil,
					localeHelper,
					igniteController.getPreferences(),
					igniteController.getDbHelper());

			String imei = deviceInfo.getIMEI();
			String imsi = deviceInfo.getIMSI();
			List<String> mdns = deviceInfo.getMdns();
			String deviceId = deviceInfo.getDeviceId();
			// On devices below API 26 this stays null, and RawValue for O_DEVICE_ID_GUID is then
			// written as NULL.
			String oDeviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? deviceInfo.getODeviceId() : null;

			String[] tblAdditionalInfoRawKey = {"IMEI_GUID",
					"IMSI_GUID",
					"MDN1_GUID",
					"MDN2_GUID",
					"DEVICE_ID_GUID",
					"O_DEVICE_ID_GUID"
			};
			// The four arrays are parallel: index 2, for example, pairs "MDN1_GUID" with
			// mdns.get(0) in both plain and encrypted form. A list with fewer than two MDNs throws
			// here, and the outer catch then skips every update.
			String[] tblAdditionalInfoRawValue = new String[]{
					imei,
					imsi,
					mdns.get(0),
					mdns.get(1),
					deviceId,
					oDeviceId,
			};

			String[] encryptedRawKeys = DB.encryptValues(new String[]{"IMEI_GUID",
					"IMSI_GUID",
					"MDN1_GUID",
					"MDN2_GUID",
					"DEVICE_ID_GUID",
					"O_DEVICE_ID_GUID"
			}, true);

			String[] encryptedRawValues = DB.encryptValues(new String[]{
					imei,
					imsi,
					mdns.get(0),
					mdns.get(1),
					deviceId,
					oDeviceId,
			}, true);

			// When getSimData returns null, no multi-slot keys are built. Otherwise slot i is
			// stored under "MULTI_SLOT_IMSI_GUID" plus i, for example "MULTI_SLOT_IMSI_GUID0" and
			// "MULTI_SLOT_IMSI_GUID1" for two slots.
			List<MobileInfo> list = deviceInfo.getSimData();

			String[] tblAdditionalInfoMultiSlotKey = null;
			String[] tblAdditionalInfoMultiSlotValue = null;
			if (list != null)
			{
				tblAdditionalInfoMultiSlotKey = new String[list.size()];
				tblAdditionalInfoMultiSlotValue = new String[list.size()];

				for (int i = 0; i < list.size(); i++)
				{
					tblAdditionalInfoMultiSlotKey[i] = "MULTI_SLOT_IMSI_GUID" + i;
					tblAdditionalInfoMultiSlotValue[i] = list.get(i).getImsi();
				}
			}

			String[] encryptedMultiSlotKeys = null;
			String[] encryptedMultiSlotValues = null;
			if (tblAdditionalInfoMultiSlotKey != null)
			{
				encryptedMultiSlotKeys = DB.encryptValues(tblAdditionalInfoMultiSlotKey, true);
			}
			if (tblAdditionalInfoMultiSlotValue != null)
			{
				encryptedMultiSlotValues = DB.encryptValues(tblAdditionalInfoMultiSlotValue, true);
			}

			// Each key has its own try block, so one failed update does not stop the rest. A null
			// plain value writes SQL NULL rather than the encrypted form.
			for (int i = 0; i < encryptedRawKeys.length; i++)
			{
				try
				{
					String rawValue = null;
					if (tblAdditionalInfoRawValue[i] != null)
					{
						rawValue = String.valueOf(encryptedRawValues[i]);
					}

					db.execSQL("UPDATE tblAdditionalInfo SET RawValue=? WHERE Key=?", new Object[]{rawValue, encryptedRawKeys[i]});
				}
				catch (Exception ex)
				{
					Logger.d("IgniteDatabaseOpenHelper: error migrating additionalInfo rawKey: " + tblAdditionalInfoRawKey[i], ex);
				}
			}

			// Both arrays are built together from the same list, so they are either both null or
			// both the list's length.
			if (encryptedMultiSlotKeys != null && encryptedMultiSlotValues != null)
			{
				for (int i = 0; i < encryptedMultiSlotKeys.length; i++)
				{
					try
					{
						String rawValue = null;
						if (tblAdditionalInfoMultiSlotValue[i] != null)
						{
							rawValue = String.valueOf(encryptedMultiSlotValues[i]);
						}

						db.execSQL("UPDATE tblAdditionalInfo SET RawValue=? WHERE Key=?", new Object[]{rawValue, encryptedMultiSlotKeys[i]});
					}
					catch (Exception ex)
					{
						Logger.d("IgniteDatabaseOpenHelper: error migrating additionalInfo multiSlotKey: " + tblAdditionalInfoMultiSlotKey[i], ex);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.e("Failed to migrate raw values to additional info", ex);
		}
	}
}
