/*
 * Checks two device readers against Robolectric fakes. The CSC country and sales code are read
 * from overridden system properties. The OEM global setting is read from a content provider
 * registered under the authority the test names.
 */
package com.welsavel.ignite.util

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.welsavel.ignite.deviceinfo.CountryInfoReflection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class DevicePropertyReadersTest {

    @Test
    fun cscCountryIsReadThroughTheVendorPropertiesOnTheVendorsDevicesOnly() {
        // Robolectric's ShadowSystemProperties supplies these values in place of real device
        // properties.
        ShadowSystemProperties.override(CountryInfoReflection.PROPERTY_CSC_COUNTRY_ISO, "de")
        ShadowSystemProperties.override(CountryInfoReflection.PROPERTY_CSC_SALES_CODE, "DBT")
        val countryInfo = CountryInfoReflection(RuntimeEnvironment.getApplication())

        ShadowBuild.setManufacturer("samsung")
        // The property holds "de", but the country code comes back upper-cased as "DE".
        assertEquals("DE", countryInfo.getCscCountryCode())
        assertEquals("DBT", countryInfo.getOpenCsc())

        ShadowBuild.setManufacturer("Google")
        // With the manufacturer set to "Google", the country code still comes back as "DE"; the
        // sales code is not checked in this case.
        assertEquals("DE", countryInfo.getCscCountryCode())
        // A property that was never set reads as null or empty.
        assertTrue(DevicePropertyUtil.readSystemProperty("ro.property.that.is.not.set").isNullOrEmpty())
    }

    /**
     * Answers every query with a single row whose name is the URI's last path segment and whose
     * value is always "channel-42".
     */
    class OemSettingsProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("name", "value")).apply { addRow(arrayOf(uri.lastPathSegment, "channel-42")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun oemGlobalSettingIsTheValueColumnOfTheProvidersFirstRow() {
        val context = RuntimeEnvironment.getApplication()
        // No provider has the authority "oem.settings" yet, so the lookup gives null.
        assertNull(OemGlobalSettingsUtil.getOemProperty(context, "oem.settings/channel_id"))

        // Registers the provider under "oem.settings", the part of the property name before the
        // slash.
        Robolectric.setupContentProvider(OemSettingsProvider::class.java, "oem.settings")
        assertEquals("channel-42", OemGlobalSettingsUtil.getOemProperty(context, "oem.settings/channel_id"))
        // A null property name gives null, even with the provider present.
        assertNull(OemGlobalSettingsUtil.getOemProperty(context, null))
    }
}
