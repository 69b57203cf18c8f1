/*
 * Writes values of several types through IgniteSecureStorage and checks that the SharedPreferences
 * file of the same name never contains the plain string. It then reads everything back through a
 * fresh instance to show the types survive the round trip.
 */
package com.welsavel.ignite.storage

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IgniteSecureStorageTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesAreEncryptedAtRestAndComeBackWithTheirTypes() {
        val storage = IgniteSecureStorage(context, "test_store")
        storage.set("name", "secret-value")
        storage.set("count", 7)
        storage.set("time", 1_700_000_000_000L)
        // setSync returns whether the write succeeded; the string "true" is later read by
        // getBoolean as true.
        assertTrue(storage.setSync("flag", "true"))
        // Index assignment is another way to call set.
        storage["optOut"] = true

        val raw = context.getSharedPreferences("test_store", Context.MODE_PRIVATE).all
        // Every raw stored value is scanned for the plain text.
        assertFalse(raw.values.any { it.toString().contains("secret-value") })

        // A new instance over the same name shows the values come from storage.
        val reopened = IgniteSecureStorage(context, "test_store")
        assertEquals("secret-value", reopened.getString("name"))
        assertEquals(7, reopened.getInt("count", 0))
        assertEquals(1_700_000_000_000L, reopened.getLong("time", 0))
        assertTrue(reopened.getBoolean("flag"))
        assertEquals(true, reopened.get("optOut", false))
        // all returns the decrypted values with their original types; "flag" stays a String.
        assertEquals(mapOf("name" to "secret-value", "count" to 7, "time" to 1_700_000_000_000L, "flag" to "true", "optOut" to true), reopened.all)

        // missing keys and values of another type give the default
        assertEquals("", reopened.getString("missing"))
        // "name" holds a String, so getInt returns the default of -1.
        assertEquals(-1, reopened.getInt("name", -1))
        reopened.remove("name")
        assertFalse(reopened.contains("name"))
    }
}
