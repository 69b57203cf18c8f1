package com.welsavel.ignite.deviceinfo

import android.content.Context
import android.telephony.TelephonyManager
import com.welsavel.ignite.util.DevicePropertyUtil
import java.util.Locale

/**
 * The country the device belongs to. The vendor's CSC (customer software configuration) system
 * properties are read by reflection (DevicePropertyUtil); they exist only on that vendor's devices.
 */
open class CountryInfoReflection(private val context: Context) {

    open fun readProperty(name: String): String? =
        DevicePropertyUtil.readSystemProperty(name)?.trim()?.takeIf { it.isNotEmpty() }

    /** The CSC country ISO code, for example "US". */
    fun getCscCountryCode(): String? = readProperty(PROPERTY_CSC_COUNTRY_ISO)?.uppercase(Locale.ROOT)

    /** The CSC sales code (for example "XAA"), the "open" CSC the firmware runs with. */
    fun getOpenCsc(): String? = readProperty(PROPERTY_CSC_SALES_CODE)

    /** The country from the SIM, else the network, else the CSC, else the device locale. */
    fun getCountryCodeSourceValues(): CountryCodeSourceValues {
        val tm = context.getSystemService(TelephonyManager::class.java)
        tm?.simCountryIso?.takeIf { it.isNotEmpty() }?.let { return CountryCodeSourceValues(it.uppercase(Locale.ROOT), SOURCE_SIM) }
        tm?.networkCountryIso?.takeIf { it.isNotEmpty() }?.let { return CountryCodeSourceValues(it.uppercase(Locale.ROOT), SOURCE_NETWORK) }
        getCscCountryCode()?.let { return CountryCodeSourceValues(it, SOURCE_CSC) }
        val locale = context.resources.configuration.locales[0]
        return CountryCodeSourceValues(locale?.country?.takeIf { it.isNotEmpty() }, SOURCE_LOCALE)
    }

    companion object {
        const val PROPERTY_CSC_COUNTRY_ISO = "ro.csc.countryiso_code"
        const val PROPERTY_CSC_SALES_CODE = "ro.csc.sales_code"
        const val SOURCE_SIM = "sim"
        const val SOURCE_NETWORK = "network"
        const val SOURCE_CSC = "csc"
        const val SOURCE_LOCALE = "locale"
    }
}
