/*
 * Implements DeviceInfo by delegating: SIM values go to SimInfoBase, country values to
 * CountryInfoReflection, the IP address to WifiInfoUtil and locales to LocaleHelper, while build
 * and display values come straight from the platform. The advertising id is looked up once per
 * object. The first call makes the blocking Play services request, or falls back to the id last
 * stored in preferences, and the resulting pair is cached for the object's lifetime.
 * getIMSI(false) may return a configured IMSI in place of the SIM's.
 */
package com.welsavel.ignite.deviceinfo

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.welsavel.ignite.Database.DBHelper
import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.helper.IgnitePreferences
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.packagemanagement.devicespec.DeviceSpec
import com.welsavel.ignite.util.AndroidPermissionCheck
import com.welsavel.ignite.util.DeviceInfoUtils
import com.welsavel.ignite.util.LocaleHelper
import java.util.Locale

/**
 * The device information of a real device, read from the system each time it is asked for, except
 * the advertising id, which is fetched once (it needs a blocking call) and kept in the preferences.
 */
@SuppressLint("HardwareIds", "MissingPermission")
open class DeviceInfoBase(
    private val context: Context,
    private val igniteConfig: IgniteConfig?,
    private val simInfo: SimInfoBase,
    private val countryInfo: CountryInfoReflection,
    private val wifiInfoUtil: WifiInfoUtil,
    private val localeHelper: LocaleHelper,
    private val preferences: IgnitePreferences?,
    @Suppress("unused") private val dbHelper: DBHelper?,
) : DeviceInfo {

    /**
     * The cached pair of id and limit-ad-tracking flag, null until the first lookup finishes. No
     * lock is taken, so first calls that run at the same time may each perform the lookup.
     */
    @Volatile
    private var advertisingInfo: Pair<String?, Boolean?>? = null

    private fun advertisingInfo(): Pair<String?, Boolean?> {
        advertisingInfo?.let { return it }
        // Any exception falls back to the stored id, including the one this call throws when it is
        // made on the main thread.
        val info = try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            Pair(adInfo.id, adInfo.isLimitAdTrackingEnabled)
        } catch (e: Exception) {
            Logger.d("[DeviceInfoBase] advertising id not available: $e")
            // The fallback reuses the last stored id, treating an empty one as none. The flag is
            // left null because only the live call reports it.
            Pair(preferences?.getString(KEY_ADVERTISING_ID, null)?.takeIf { it.isNotEmpty() }, null)
        }
        // Only non-null ids are written, so a failed lookup never clears the stored id.
        info.first?.let { preferences?.set(KEY_ADVERTISING_ID, it) }
        // Failed results are cached too, so a failed first lookup is not retried for the rest of
        // this object's lifetime.
        advertisingInfo = info
        return info
    }

    override fun getAdvertisingId(): String? = advertisingInfo().first

    override fun isLimitAdTracking(): Boolean? = advertisingInfo().second

    override fun getIpAddress(): String? = wifiInfoUtil.getIpAddress()

    override fun getDefaultDataMccMnc(): String? = simInfo.getDefaultDataMccMnc()

    /**
     * Null when there is no ready SIM or the operator string is not 5 or 6 digits.
     */
    override fun getIgniteMccMnc(): IgniteMccMnc? = IgniteMccMnc.parse(getDefaultDataMccMnc())

    override fun getSimData(): List<MobileInfo> = simInfo.getSimData()

    override fun getDeviceScreenDensity(): String = densityName(context.resources.displayMetrics.densityDpi)

    override fun getDeviceManufacturer(): String? = Build.MANUFACTURER

    override fun getDeviceModel(): String? = Build.MODEL

    override fun getDeviceOSNumber(): String = Build.VERSION.SDK_INT.toString()

    override fun getDeviceOSVersion(): String? = Build.VERSION.RELEASE

    override fun getDeviceCscCountryCode(): String? = countryInfo.getCscCountryCode()

    override fun getDeviceOpenCsc(): String? = countryInfo.getOpenCsc()

    override fun getCountryCodeSourceValues(): CountryCodeSourceValues = countryInfo.getCountryCodeSourceValues()

    override fun isDeviceProvisioned(): Boolean = DeviceInfoUtils.isDeviceProvisioned(context)

    override fun getDeviceSpec(): DeviceSpec = DeviceSpec.fromDevice(context)

    /**
     * Reads the IMEI of slot 0 only, even on a device with several SIM slots.
     */
    override fun getIMEI(): String? = simInfo.getImei(0)

    /** The subscriber id of the default data SIM, as read from the SIM. */
    fun getIMSI(): String? = simInfo.getImsi()

    /**
     * With forceReal true, the IMSI is always read from the SIM. With forceImsi on but hardImsi
     * null or empty, it also falls through to the SIM.
     */
    override fun getIMSI(forceReal: Boolean): String? {
        if (!forceReal && igniteConfig?.forceImsi() == true) {
            igniteConfig.hardImsi()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        return getIMSI()
    }

    override fun getMdn(): String? = simInfo.getMdn()

    /** The phone number of each SIM slot (at least two entries, null where unknown). */
    fun getMdns(): List<String?> = simInfo.getMdns()

    /** Settings.Secure.ANDROID_ID. */
    fun getDeviceId(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** The hardware serial number (Android 8 and later, needs READ_PHONE_STATE). */
    fun getODeviceId(): String? = try {
        // Build.UNKNOWN becomes null. Without the permission, getSerial throws SecurityException,
        // which also gives null.
        Build.getSerial().takeIf { it != Build.UNKNOWN }
    } catch (e: SecurityException) {
        null
    }

    override fun getSimSlots(): String = simInfo.getSlotCount().toString()

    override fun getDefaultLocale(): List<Locale> = localeHelper.getLocales()

    /** Reading SIM data needs READ_PHONE_STATE since Android 6, when the app does not already hold it. */
    override fun isRequiresReadPhoneStatePermission(): Boolean =
        !AndroidPermissionCheck.canReadPhoneState(context)

    companion object {
        const val KEY_ADVERTISING_ID = "keyAdvertisingId"

        @JvmStatic
        fun densityName(densityDpi: Int): String = when {
            densityDpi <= DisplayMetrics.DENSITY_LOW -> "ldpi"
            densityDpi <= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            densityDpi <= DisplayMetrics.DENSITY_TV -> "tvdpi"
            densityDpi <= DisplayMetrics.DENSITY_HIGH -> "hdpi"
            densityDpi <= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            densityDpi <= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            else -> "xxxhdpi"
        }
    }
}
