/*
 * Checks how DB opens database files left by earlier versions. Before DB.getDatabase() is first
 * called, each test writes the old tables with plain SQLiteDatabase, either into a separate file
 * named IgniteDB or at DB.DATABASE_NAME with an older user version. It then asserts that the
 * opened database has DB.DATABASE_VERSION, AES-prefixed values, readable settings and app ids, and
 * the columns that later versions add. IgniteCommons.init runs before each test and Ignite.release
 * after it.
 */
package com.ValnoMex.LogiaDeck

import android.database.sqlite.SQLiteDatabase
import com.ValnoMex.LogiaDeck.Database.DB
import com.ValnoMex.LogiaDeck.Database.IgniteDatabaseOpenHelper
import com.welsavel.ignite.Database.DBHelper
import com.welsavel.ignite.Ignite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LegacyDatabaseTest {
    // the files of an earlier version are there before the engine starts: no host start here
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        IgniteCommons.init(app)
    }

    @After
    fun tearDown() = Ignite.release()

    private fun columns(db: SQLiteDatabase, table: String) =
        db.rawQuery("PRAGMA table_info($table)", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList() }

    /** The tables of an earlier version, unencrypted, with a setting and an app. */
    private fun createOldTables(old: SQLiteDatabase) {
        // The setting row and the app row with AAB 7 are the values each test later reads back
        // through DBHelper and DB.getIdForPackageName.
        old.execSQL("CREATE TABLE tblAdditionalInfo (ID INTEGER PRIMARY KEY autoincrement, Key TEXT, Value TEXT)")
        old.execSQL("INSERT INTO tblAdditionalInfo (Key, Value) VALUES ('REPORT_TYPE_EVENTS', 'true')")
        old.execSQL("CREATE TABLE tblDownloadApps (AAA INTEGER PRIMARY KEY autoincrement, AAB INTEGER, AAF TEXT)")
        old.execSQL("INSERT INTO tblDownloadApps (AAB, AAF) VALUES (7, 'com.example.old')")
        old.execSQL("CREATE TABLE tblEvents (AAA INTEGER PRIMARY KEY autoincrement, ABO TEXT, ABN INTEGER)")
    }

    /** The database of an earlier version, as this version opens it. */
    private fun upgradedFrom(version: Int): SQLiteDatabase {
        // The old tables go into the very file DB opens, so DB.getDatabase() finds an existing
        // database at the version set here.
        val file = app.getDatabasePath(DB.DATABASE_NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            createOldTables(old)
            // The user version set here is what DB later sees as the old version; use closes the
            // file before DB opens it.
            old.version = version
        }
        val db = DB.getDatabase()
        // The returned database must already report the current version, so the upgrade has
        // finished before any test reads it.
        assertEquals(DB.DATABASE_VERSION, db.version)
        return db
    }

    @Test
    fun anOldPlainIgniteDbIsConvertedToAesAndRemoved() {
        // Only the separately named old file exists, so DB has to create its own database and
        // carry the old rows over.
        val oldFile = app.getDatabasePath("IgniteDB").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(oldFile, null).use { old -> createOldTables(old) }

        val db = DB.getDatabase() // created now: onCreate converts the old file

        // The old file is gone and its stored values carry the AES: prefix, yet DBHelper still
        // returns the plain "true", so reads decrypt.
        assertFalse(oldFile.exists())
        assertTrue(DB.isDBAlreadyConverted())
        assertTrue(DB.isDBEncryptedWithAES(db))
        db.rawQuery("SELECT Key, Value FROM tblAdditionalInfo", null).use {
            assertTrue(it.moveToFirst())
            assertTrue(it.getString(0).startsWith("AES:") && it.getString(1).startsWith("AES:"))
        }
        assertEquals("true", DBHelper(app).getDBAdditionalInfoParam("REPORT_TYPE_EVENTS"))
        assertEquals(7, DB.getIdForPackageName("com.example.old"))
        // the converted table keeps the full schema
        assertTrue(columns(db, "tblAdditionalInfo").contains("RawValue"))
    }

    @Test
    fun upgradingAVersion10DatabaseConvertsItToAesAndAddsTheLaterColumns() {
        // Data at version 10 is still plain, so this one upgrade both encrypts it and adds
        // FLOW_TYPE to tblDownloadApps.
        val db = upgradedFrom(10)

        assertTrue(DB.isDBAlreadyConverted())
        assertTrue(DB.isDBEncryptedWithAES(db))
        assertEquals("true", DBHelper(app).getDBAdditionalInfoParam("REPORT_TYPE_EVENTS"))
        assertEquals(7, DB.getIdForPackageName("com.example.old"))
        assertTrue(columns(db, "tblDownloadApps").contains(IgniteDatabaseOpenHelper.FLOW_TYPE))
    }

    @Test
    fun upgradingAVersion21DatabaseAddsTheLaterColumns() {
        // Starting from version 21, only the added columns are checked.
        val db = upgradedFrom(21)

        val apps = columns(db, "tblDownloadApps")
        for (column in listOf(IgniteDatabaseOpenHelper.PROCESS_ID, IgniteDatabaseOpenHelper.SITE_ID, IgniteDatabaseOpenHelper.FLOW_TYPE,
                IgniteDatabaseOpenHelper.USE_INSTALLER_BROADCAST)) {
            // The column name is the assertion message, so a failure names the missing column.
            assertTrue(column, apps.contains(column))
        }
        assertTrue(columns(db, "tblAdditionalInfo").contains("RawValue"))
    }
}
