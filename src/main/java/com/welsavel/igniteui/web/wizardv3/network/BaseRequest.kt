/*
 * Assembles the body of a wizard request describing the device, its SIMs, locale, app identity and
 * advertising state. The primary constructor only stores values; the secondary constructor gathers
 * them from DeviceInfo, IgnitePreferences, system resources and the default Ignite controller's
 * configuration. One SIM is chosen, preferably through getActiveDataSimInfo, to supply the
 * operator and network fields, while the full SIM list goes into mobileInfo.
 */
package com.welsavel.igniteui.web.wizardv3.network

import android.content.Context
import android.content.res.Resources

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.deviceinfo.DeviceInfo
import com.welsavel.ignite.deviceinfo.MobileInfo
import com.welsavel.ignite.helper.IgnitePreferences
import com.welsavel.ignite.packagemanagement.devicespec.DeviceSpec
import com.welsavel.ignite.reporting.Source

import java.net.URI
import java.util.UUID

/**
 * Every property is a var, so a caller can adjust the payload after building it; parameters
 * without defaults must be passed explicitly, nullable ones included.
 */
class BaseRequest(
    var requestType: Int?,
    var advertisingId: String?,
    var callingPackageName: String,
    var CSCCountryCode: String,
    var openCsc: String,
    var clicklessSupported: Boolean,
    var countryCode: String? = "CountryCode",
    var countrySource: String?,
    var DTID: String?,
    var density: String,
    var deviceAPI: String,
    var deviceFirmware: String,
    var deviceIP: String?,
    var deviceManufacturer: String,
    var deviceModel: String,
    var deviceOS: String,
    var deviceProvisioned: String,
    val deviceSpec: DeviceSpec?,
    var IMEI: String?,
    var IMSI: String?,
    var versionCode: Int,
    var versionName: String,
    var igniteVersionCode: String,
    var igniteVersionName: String,
    var languageIsoCode: String,
    var limitAdTracking: Boolean?,
    var localeInfo: List<String> = emptyList(),
    var MCCMNC: String?,
    var MDN: String?,
    var mobileInfo: List<MobileInfo>? = null,
    var simSlots: String,
    var supportApks: Boolean,
    var timeStamp: Long,
    var requestGuid: String,
    var LDActivationGuid: String,
    var gid1: String?,
    var simOperator: String?,
    var simCountryCode: String?,
    var simOperatorName: String?,
    var networkOperator: String?,
    var networkCountryCode: String?,
    var networkOperatorName: String?,
    var carrierName: String?,
    var moduleSet: Any?,
    var oemSubChannelId: String = "",
    var oemChannelId: String = "",
    var ipList: List<String>? = null,
    var partner: String?,
    var source: Map<String, Any>?,
    var installAgent: String?,
    var isUniversal: Boolean?,
    var fusedModules: List<String>? = null,
) {
    // Default arguments are evaluated in order, so the mobileInfo default can read the deviceInfo
    // argument. The mobileInfo parameter is the single chosen SIM, whereas the mobileInfo property
    // receives the whole non-null SIM list, or null when that list is empty. Missing device
    // strings become empty strings for the non-null properties. Each call gets its own timestamp
    // and random requestGuid. URI(...) throws URISyntaxException for a malformed base URL, and
    // partner is null when the URL has no host.
    constructor(
        context: Context,
        deviceInfo: DeviceInfo = Ignite.getDefaultController().deviceInfo,
        preferences: IgnitePreferences = Ignite.getDefaultController().preferences,
        mobileInfo: MobileInfo? = deviceInfo.simData?.filterNotNull()?.getActiveDataSimInfo()
            ?: kotlin.run {
                // Fallback when no SIM matches or simData is null: the first raw entry is taken
                // without the null filter, so a null first entry leaves every SIM-derived field
                // null even if later entries exist.
                deviceInfo.simData?.firstOrNull()
            },
        requestType: WizardRequestType = WizardRequestType.REQUEST_TYPE_NEW_ACTIVATION,
        sourceType: Source? = null
    ) : this(
        requestType = requestType.value,
        advertisingId = deviceInfo.advertisingId,
        callingPackageName = context.packageName,
        CSCCountryCode = deviceInfo.deviceCscCountryCode ?: "",
        openCsc = deviceInfo.deviceOpenCsc ?: "",
        clicklessSupported = true,
        countryCode = deviceInfo.countryCodeSourceValues?.countryCode,
        countrySource = deviceInfo.countryCodeSourceValues?.countrySource,
        DTID = preferences.getString("keyRegisteredDtid"),
        density = deviceInfo.deviceScreenDensity ?: "",
        deviceAPI = deviceInfo.deviceOSNumber ?: "",
        deviceFirmware = "DTLI1",
        deviceIP = deviceInfo.ipAddress,
        deviceManufacturer = deviceInfo.deviceManufacturer ?: "",
        deviceModel = deviceInfo.deviceModel ?: "",
        deviceOS = deviceInfo.deviceOSVersion ?: "",
        deviceProvisioned = deviceInfo.isDeviceProvisioned.toString(),
        deviceSpec = deviceInfo.deviceSpec,
        IMEI = deviceInfo.imei,
        IMSI = deviceInfo.getIMSI(false),
        versionCode = 100030420,
        versionName = "10.3.042-6642",
        igniteVersionCode = "100030420",
        igniteVersionName = "10.3.042-6642",
        languageIsoCode = Resources.getSystem().configuration.locales[0].language,
        limitAdTracking = deviceInfo.isLimitAdTracking,
        localeInfo = deviceInfo.defaultLocale?.map { it.toString() } ?: emptyList(),
        MCCMNC = deviceInfo.defaultDataMccMnc,
        MDN = deviceInfo.mdn,
        mobileInfo = deviceInfo.simData?.filterNotNull()?.takeIf { it.isNotEmpty() },
        simSlots = deviceInfo.simSlots,
        supportApks = true,
        timeStamp = System.currentTimeMillis(),
        requestGuid = UUID.randomUUID().toString(),
        LDActivationGuid = LegacyUUIDHelper(preferences).extractLDActivationGuidFromUuid(),
        gid1 = mobileInfo?.gid1,
        simOperator = mobileInfo?.simOperator,
        simCountryCode = mobileInfo?.simCountryCode,
        simOperatorName = mobileInfo?.simOperatorName,
        networkOperator = mobileInfo?.networkOperator,
        networkCountryCode = mobileInfo?.networkCountryCode,
        networkOperatorName = mobileInfo?.networkOperatorName,
        carrierName = mobileInfo?.carrierName,
        moduleSet = null,
        partner = URI(Ignite.getDefaultController().igniteConfig.baseUrl()).host,
        source = sourceType?.metadata,
        installAgent = "User",
        isUniversal = false,
        fusedModules = emptyList(),
    )

    // Being a companion member, the extension is in scope for the constructor's default argument
    // without an import.
    companion object {
        // First SIM whose feature bits 8 and 1 are both set
        fun Iterable<MobileInfo>.getActiveDataSimInfo(): MobileInfo? {
            // Returns the first match in iteration order, so with several qualifying SIMs the
            // earliest in simData wins.
            forEach {
                // The infix and binds tighter than >, so each mask is applied before the
                // comparison: features 9 passes (9 and 8 = 8, 9 and 1 = 1), while 8 fails because
                // 8 and 1 = 0.
                if (it.features and 8 > 0 && it.features and 1 > 0) {
                    return it
                }
            }
            // Reached on an empty list or when no SIM has both bits, which makes the constructor
            // fall back to the first SIM.
            return null
        }
    }
}
