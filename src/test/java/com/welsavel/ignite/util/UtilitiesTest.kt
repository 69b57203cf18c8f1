/*
 * Covers small helpers: parsing "siteId:provider" strings, bit-mask tests, PendingIntent
 * mutability flags, usable space for a file that does not exist yet, and the JSON round trip of
 * Attributes with typed values.
 */
package com.welsavel.ignite.util

import android.app.PendingIntent
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.model.LegacyGetAppsSiteInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    @Test
    fun siteInfoParsesSiteIdAndProviderAndRefusesBlanks() {
        // The text is split at the colon into siteId and provider, and toString gives back a
        // string that parses to an equal object.
        val info = LegacyGetAppsSiteInfo.fromString("site-7:example-provider")!!
        assertEquals("site-7", info.siteId)
        assertEquals("example-provider", info.provider)
        assertEquals(info, LegacyGetAppsSiteInfo.fromString(info.toString()))
        // A string without a colon, or with a blank siteId, gives null.
        assertNull(LegacyGetAppsSiteInfo.fromString("no-colon"))
        assertNull(LegacyGetAppsSiteInfo.fromString(" :x"))
    }

    @Test
    fun maskHelpersTellWhetherFlagsStayInsideAMask() {
        // 624 is the agnostic-mobile-data mask of the reachability constraint
        assertTrue(IsUnchangedByMask(16, 624))
        // True when every bit of the first value lies inside the second: 624 (512+64+32+16) fits
        // inside 1011. Bit 2 is not part of 624, so the next call is false.
        assertTrue(IsUnchangedByMask(624, 1011))
        assertFalse(IsUnchangedByMask(2, 624))
        // Gives the bits of the second value that lie outside the first: 16 and 128 are both in
        // 1011, leaving 0, while 4 is not, leaving 4.
        assertEquals(0, invAndMask(1011, 16 or 128))
        assertEquals(4, invAndMask(1011, 4 or 16))
    }

    @Test
    fun pendingIntentFlagsAlwaysStateMutability() {
        // When no mutability flag is given, FLAG_IMMUTABLE is added. An explicit FLAG_MUTABLE is
        // returned unchanged.
        val flags = PendingIntentUtils.processMutabilityForTheFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE, flags)
        assertEquals(PendingIntent.FLAG_MUTABLE, PendingIntentUtils.processMutabilityForTheFlags(PendingIntent.FLAG_MUTABLE))
    }

    @Test
    fun usableSpaceIsMeasuredAtTheNearestExistingFolder() {
        val notYet = File(RuntimeEnvironment.getApplication().filesDir, "a/b/file.apk")
        assertEquals(0L, notYet.usableSpace) // java.io.File gives 0 for a path that does not exist
        // The space is measured at the nearest folder that exists on the path, so it is above 0.
        assertTrue(FileUtil.getUsableSpace(notYet) > 0)
        FileUtil.safeDelete(notYet) // no file: nothing happens
    }

    @Test
    fun attributesKeepTheirTypesThroughJson() {
        // Every value below has a different type, so the round trip must keep longs, booleans,
        // strings and the typed fields apart.
        val attributes = Attributes()
        attributes.triggerSource = "odfe"
        attributes.setFlowType(3)
        attributes.putLong("keyTime", 1_700_000_000_123L)
        attributes.putBoolean("recovery", true)
        attributes.putString("keyMccMnc", "310260")

        val back = Attributes.fromJson(attributes.toJson())
        assertEquals("odfe", back.triggerSource)
        assertEquals(3, back.flowType)
        assertEquals(1_700_000_000_123L, back.getLong("keyTime", 0))
        assertTrue(back.isRecovery)
        assertEquals("310260", back.getString("keyMccMnc", null))
        // Fields that were never set come back with their defaults: -1 and an empty string.
        assertEquals(-1, back.dynamicResponseEventCode)
        assertEquals("", back.sessionId)
    }
}
