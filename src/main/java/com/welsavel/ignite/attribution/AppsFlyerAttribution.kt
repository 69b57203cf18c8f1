/*
 * Builds attribution payloads as JSON strings, from either a clickless attribution message or a
 * click tracking URL, and provides small helpers that read single values. Clickless data is a JSON
 * string that Gson parses into AppsFlyerClicklessAttributionUtils.Jsnodata and that is read
 * through message.params. Click-based data is read one query parameter at a time with
 * extractQueryParameterFromTrackingUrl. Both payload builders write a largely shared set of keys
 * in a fixed order and store absent values as JSON null, which removeNullObjectsFromJson can strip
 * afterwards. The top-level functions share no state, and the constants at the bottom name the
 * query parameters and output properties.
 */
package com.welsavel.ignite.attribution

import android.net.Uri
import android.net.UrlQuerySanitizer
import android.text.TextUtils
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/**
 * Returns null when there is no default controller or when it has no device info; otherwise it
 * returns whatever ipAddress holds.
 */
fun getDeviceIpAddress(): String? {
    return Ignite.getDefaultController()?.getDeviceInfo()?.ipAddress
}

/**
 * Reads the engagement type from the clickless JSON when isClickless is true, and from the
 * tracking URL query otherwise. Every path returns a non-null string, "" when nothing is found,
 * even though the declared return type is nullable.
 */
fun getAppsFlyerEngagementType(
    isClickless : Boolean,
    attributionData : String?,
    trackingUrl : String?) : String?{
    if(isClickless){
        val gson = Gson()
        // Gson returns null for a null or empty attributionData, and the safe calls below turn
        // that into "". Malformed JSON throws from here, since no try surrounds it.
        val jsnodata: AppsFlyerClicklessAttributionUtils.Jsnodata? =
            gson.fromJson(attributionData, AppsFlyerClicklessAttributionUtils.Jsnodata::class.java)
        // The raw string is searched for the key name before the parsed field is read. If the key
        // appears but the field is null, "" is returned.
        return if(attributionData != null && attributionData.contains(KEY_AF_ENGAGEMENT_TYPE)){
            jsnodata?.message?.params?.af_engagement_type?.toString() ?: ""
        }else {
            return ""
        }
    }else {
        // A null trackingUrl skips to the final return of "".
        if(trackingUrl  != null) {
            val afEngagementType = extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_ENGAGEMENT_TYPE)
            // A parameter present with an empty value, as in ?af_engagement_type=, counts the same
            // as a missing one and yields "".
            return if(!TextUtils.isEmpty(afEngagementType)){
                afEngagementType.toString()
            }else {
                return ""
            }
        }
    }
    return ""
}



/**
 * Picks the media source from the clickless JSON or from the tracking URL, depending on
 * isClickless. It prefers af_media_source and falls back to pid, and every path returns a non-null
 * string.
 */
fun getAppsFlyerMediaSource(
    isClickless: Boolean,
    attributionData: String?,
    trackingUrl: String?
): String? {
    if (isClickless) {
        val gson = Gson()
        val jsnodata: AppsFlyerClicklessAttributionUtils.Jsnodata? =
            gson.fromJson(attributionData, AppsFlyerClicklessAttributionUtils.Jsnodata::class.java)
        // The fallback to pid depends on whether the key text appears, not on its value. Data that
        // contains af_media_source with a null field returns "" even when pid is set.
        return if (attributionData != null && attributionData.contains(KEY_AF_MEDIA_SOURCE)) {
            jsnodata?.message?.params?.af_media_source?.toString() ?: ""
        } else if (attributionData != null && attributionData.contains(KEY_PID)) {
            jsnodata?.message?.params?.pid?.toString() ?: ""
        } else {
            return ""
        }
    } else {
        if(trackingUrl != null){
            val afMediaSource = extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_MEDIA_SOURCE)
            val pid = extractQueryParameterFromTrackingUrl(trackingUrl, KEY_PID)
            // Here the test is on the value. For ?pid=net1&af_media_source= the media source is
            // empty, so "net1" is returned.
            return if(!TextUtils.isEmpty(afMediaSource)){
                afMediaSource.toString()
            }else if (!TextUtils.isEmpty(pid)){
                pid.toString()
            }else{
                return ""
            }
        }
    }
    return ""
}
/**
 * Builds the payload for a clickless attribution. attributionData is URL-decoded before parsing,
 * so a '+' in it becomes a space, and a '%' not followed by two hex digits makes decode throw.
 * Each params field is copied under its own key. A missing message, params or field makes
 * addProperty store JSON null, so the key is still present in the output.
 */
fun getValueForAppsFlyerClickless(
    isTransactionIdObtained : Boolean,
    transactionId: String?,
    attributionData : String,
    isEngagementTypePreload : Boolean,
    isGettingDataForAppsFlyerEndpoint : Boolean,
    mediaSource: String
) : String {
    val jsonObject = JsonObject()

    // Decoding and parsing run before the try block, so their exceptions reach the caller instead
    // of being logged.
    val output: String = URLDecoder.decode(attributionData, "UTF-8")
    val gson = Gson()
    val jsnodata: AppsFlyerClicklessAttributionUtils.Jsnodata? =
        gson.fromJson(output, AppsFlyerClicklessAttributionUtils.Jsnodata::class.java)
    try {
        // Endpoint requests leave out provider here, and android_id, trackingUrl, gp_referrer and
        // created_at at the end.
        if (!isGettingDataForAppsFlyerEndpoint) {
            jsonObject.addProperty("provider", "digital_turbine")
        }

        // With the flag set, the key is written even for a null transactionId, which then becomes
        // JSON null.
        if(isTransactionIdObtained){
            jsonObject.addProperty("transaction_id", transactionId)
        }


        // Only these three media sources add af_media_source and a fixed af_request_id. Any other
        // value, including "", leaves both keys out.
        when(mediaSource){
            "welsavel_int" ->{
                jsonObject.addProperty("af_media_source", "welsavel_int")
                jsonObject.addProperty("af_request_id" , "fad7e92b-bb2e-47a4-9a6c-e2fd6943f041")
            }

            "appia_int" ->{
                jsonObject.addProperty("af_media_source", "appia_int")
                jsonObject.addProperty("af_request_id" , "1d4b880a-8b07-47bb-8100-75d61cd52b20")
            }

            "onedigitalturbine_int" ->{
                jsonObject.addProperty("af_media_source", "onedigitalturbine_int")
                jsonObject.addProperty("af_request_id" , "a749a79a-059a-42c1-83f8-03e63500ba2e")

            }
            }

        // The IP is always sent as the zeroed constant, not the device address from
        // getDeviceIpAddress.
        jsonObject.addProperty(
            "af_ip",
            VALUE_AF_ZEROED_IP_ADDRESS
        )

        val af_engagement_type =
             jsnodata?.message?.params?.af_engagement_type
        jsonObject.addProperty("af_engagement_type", af_engagement_type)

        val af_campaign = jsnodata?.message?.params?.af_campaign
        jsonObject.addProperty("af_campaign", af_campaign)

        val af_campaign_id = jsnodata?.message?.params?.af_campaign_id
        jsonObject.addProperty("af_campaign_id", af_campaign_id)

        val af_partner_engagement_id = jsnodata?.message?.params?.af_partner_engagement_id
        jsonObject.addProperty(
            "af_partner_engagement_id",
            af_partner_engagement_id
        )

        val af_cost_model = jsnodata?.message?.params?.af_cost_model
        jsonObject.addProperty("af_cost_model", af_cost_model)

        // With a preload engagement type this block is skipped.
        if(!isEngagementTypePreload) {
            val af_lookback_window = jsnodata?.message?.params?.af_lookback_window
            jsonObject.addProperty("af_lookback_window", af_lookback_window)
        }


        val af_adset = jsnodata?.message?.params?.af_adset
        jsonObject.addProperty("af_adset", af_adset)

        val af_adset_id = jsnodata?.message?.params?.af_adset_id
        jsonObject.addProperty("af_adset_id", af_adset_id)

        val af_ad = jsnodata?.message?.params?.af_ad
        jsonObject.addProperty("af_ad", af_ad)

        val af_ad_id = jsnodata?.message?.params?.af_ad_id
        jsonObject.addProperty("af_ad_id", af_ad_id)

        val af_agency = jsnodata?.message?.params?.af_agency
        jsonObject.addProperty("af_agency", af_agency)

        val af_ad_type = jsnodata?.message?.params?.af_ad_type
        jsonObject.addProperty("af_ad_type", af_ad_type)

        val af_channel = jsnodata?.message?.params?.af_channel
        jsonObject.addProperty("af_channel", af_channel)

        val af_cost_value = jsnodata?.message?.params?.af_cost_value
        jsonObject.addProperty("af_cost_value", af_cost_value)

        val af_cost_currency = jsnodata?.message?.params?.af_cost_currency
        jsonObject.addProperty(
            "af_cost_currency",
            af_cost_currency
        )

        val af_model = jsnodata?.message?.params?.af_model
        jsonObject.addProperty("af_model", af_model)

        // advertising_id is copied on every call here, while getValueForAppsFlyerClickBased adds
        // it only when it is not building endpoint data.
        val advertising_id = jsnodata?.message?.params?.advertising_id
        jsonObject.addProperty("advertising_id", advertising_id)

        val af_os_version = jsnodata?.message?.params?.af_os_version
        jsonObject.addProperty("af_os_version", af_os_version)

        val af_siteid = jsnodata?.message?.params?.af_siteid
        jsonObject.addProperty("af_siteid", af_siteid)

        val af_sub_siteid = jsnodata?.message?.params?.af_sub_siteid
        jsonObject.addProperty("af_sub_siteid", af_sub_siteid)

        val af_user_agent = jsnodata?.message?.params?.af_user_agent
        jsonObject.addProperty("af_user_agent", af_user_agent)

        val af_device_id_type = jsnodata?.message?.params?.af_device_id_type
        jsonObject.addProperty(
            "af_device_id_type",
            af_device_id_type
        )

        val af_device_id_value = jsnodata?.message?.params?.af_device_id_value
        jsonObject.addProperty(
            "af_device_id_value",
            af_device_id_value
        )

        val af_device_id_encoding = jsnodata?.message?.params?.af_device_id_encoding
        jsonObject.addProperty(
            "af_device_id_encoding",
            af_device_id_encoding
        )

        val af_custom1 = jsnodata?.message?.params?.af_custom1
        jsonObject.addProperty("af_custom1", af_custom1)

        val af_custom2 = jsnodata?.message?.params?.af_custom2
        jsonObject.addProperty("af_custom2", af_custom2)

        val af_custom3 = jsnodata?.message?.params?.af_custom3
        jsonObject.addProperty("af_custom3", af_custom3)

        val af_custom4 = jsnodata?.message?.params?.af_custom4
        jsonObject.addProperty("af_custom4", af_custom4)

        val af_custom5 = jsnodata?.message?.params?.af_custom5
        jsonObject.addProperty("af_custom5", af_custom5)

        val id2 = jsnodata?.message?.params?.id2
        jsonObject.addProperty("id2", id2)

        if (!isGettingDataForAppsFlyerEndpoint) {
            val android_id = jsnodata?.message?.params?.android_id
            jsonObject.addProperty("android_id", android_id)

            val trackingUrl = jsnodata?.message?.params?.trackingUrl
            jsonObject.addProperty("trackingUrl", trackingUrl)

            // gp_referrer takes the clickid field here, whereas the click-based builder fills it
            // from af_partner_engagement_id.
            jsonObject.addProperty(
                "gp_referrer",
                jsnodata?.message?.params?.clickid
            )

            // created_at is the current time truncated to whole seconds; for example, 5,999 ms
            // becomes 5.
            jsonObject.addProperty(
                "created_at",
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            )
        }
    } catch (e: java.lang.Exception) {
        // Only exceptions thrown while adding properties land here. The object built so far is
        // still returned, so a failure yields a partial payload rather than an error.
        Logger.e(e.localizedMessage)
    }
    return jsonObject.toString()
}


/**
 * Returns the first decoded value of queryParameter in trackingUrl. It returns null when the URL
 * is null, when the parameter is absent, or when reading it throws. Uri.getQueryParameter throws
 * for a non-hierarchical URI such as mailto:x and for a null key, and the catch turns both cases
 * into null. A parameter written with no value, as in ?a=, gives "" rather than null.
 */
fun extractQueryParameterFromTrackingUrl(trackingUrl: String?, queryParameter: String?): String? {
    var param: String? = null
    try {
        val queryUri = trackingUrl?.let { Uri.parse(it) }
        if (queryUri != null) {
            param = queryUri.getQueryParameter(queryParameter)
        }
    } catch (exception: Exception) {
        Logger.d("FirstAttributionTaskWorkerAn error occurred when trying to parse a trackingUrl: ${exception.message}", exception)
    }

    return param
}

/**
 * Does the same lookup as extractQueryParameterFromTrackingUrl, then converts the value with
 * toFloat. "2.5" gives 2.5f, while "abc" throws NumberFormatException, which is logged and yields
 * null; an absent parameter also yields null.
 */
fun extractFloatingValueQueryParameterFromTrackingUrl(
    trackingUrl: String?,queryParameter: String?): Float? {
    var param: Float? = null
    try {
        val queryUri = trackingUrl?.let { Uri.parse(it) }
        if (queryUri != null) {
            val val1 = queryUri.getQueryParameter(queryParameter)
            if (val1 != null) {
                param = val1.toFloat()
            }
        }
    } catch (exception: Exception) {
        Logger.d("FirstAttributionTaskWorkerAn error occurred when trying to parse a trackingUrl: ${exception.message}", exception)
    }

    return param
}
/**
 * Builds the click-based payload by reading each value from the tracking URL's query, with one
 * extractQueryParameterFromTrackingUrl call per key, so the URL is parsed again for every
 * property. Output keys mostly match the clickless builder; af_os and network_transaction_id
 * appear only here.
 */
fun getValueForAppsFlyerClickBased(
    isTransactionIdObtained: Boolean,
    transactionId: String?,
    isEngagementTypePreload: Boolean,
    trackingUrl: String,
    mediaSource:String,
    isGettingDataForAppsFlyerEndpoint: Boolean,
): String {
    val jsonObject = JsonObject()
    try {
        val urlSanitizer = UrlQuerySanitizer()
        urlSanitizer.allowUnregisteredParamaters = true
        urlSanitizer.registerParameter("install_callback", UrlQuerySanitizer.getUrlLegal())
        urlSanitizer.parseUrl(trackingUrl)

        if (!isGettingDataForAppsFlyerEndpoint) {
            jsonObject.addProperty("provider", "digital_turbine")
        }

        if(isTransactionIdObtained){
            jsonObject.addProperty("transaction_id", transactionId)
        }

        when(mediaSource){
            "welsavel_int" ->{
                jsonObject.addProperty("af_media_source", "welsavel_int")
                jsonObject.addProperty("af_request_id" , "fad7e92b-bb2e-47a4-9a6c-e2fd6943f041")

            }

            "appia_int" ->{
                jsonObject.addProperty("af_media_source", "appia_int")
                jsonObject.addProperty("af_request_id" , "1d4b880a-8b07-47bb-8100-75d61cd52b20")
            }

            "onedigitalturbine_int" ->{
                jsonObject.addProperty("af_media_source", "onedigitalturbine_int")
                jsonObject.addProperty("af_request_id" , "a749a79a-059a-42c1-83f8-03e63500ba2e")
            }
        }

        jsonObject.addProperty(
            "af_ip",
            VALUE_AF_ZEROED_IP_ADDRESS
        )

        // Absent parameters come back null and are stored as JSON null, which leaves the key in
        // place for removeNullObjectsFromJson to drop.
        jsonObject.addProperty(
            "af_engagement_type",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_ENGAGEMENT_TYPE)
        )
        jsonObject.addProperty(
            "af_campaign",
            extractQueryParameterFromTrackingUrl(
                trackingUrl,
                KEY_AF_CAMPAIGN_NAME
            )
        )
        jsonObject.addProperty(
            "af_campaign_id",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_CAMPAIGN_ID)
        )
        jsonObject.addProperty(
            "af_partner_engagement_id",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_PARTNER_ENGAGEMENT_ID)
        )
        jsonObject.addProperty(
            "af_cost_model",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_COST_MODEL)
        )

        // KEY_AF_CLICK_LOOKBACK is both the query key read and the output property name, so the
        // output key is af_lookback_window, as in the clickless builder.
        if (!isEngagementTypePreload) {
            jsonObject.addProperty(
                KEY_AF_CLICK_LOOKBACK, extractQueryParameterFromTrackingUrl(
                    trackingUrl,
                    KEY_AF_CLICK_LOOKBACK
                )
            )
        }


        jsonObject.addProperty(
            "af_adset",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_ADSET_NAME)
        )
        jsonObject.addProperty(
            "af_adset_id",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_ADSET_ID)
        )
        jsonObject.addProperty(
            "af_ad",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_AD_NAME)
        )
        jsonObject.addProperty(
            "af_ad_id",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_AD_ID)
        )
        jsonObject.addProperty(
            "af_agency",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_AGENCY)
        )
        jsonObject.addProperty(
            "network_transaction_id",
            extractQueryParameterFromTrackingUrl(
                trackingUrl,
                KEY_AF_NETWORK_TRANSACTION_ID
            )
        )
        jsonObject.addProperty(
            "af_ad_type",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_AD_TYPE)
        )
        jsonObject.addProperty(
            "af_channel",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_CHANNEL)
        )
        // af_cost_value is read as a Float, so it is added as a JSON number; a non-numeric value
        // becomes JSON null.
        jsonObject.addProperty(
            "af_cost_value",
            extractFloatingValueQueryParameterFromTrackingUrl(
                trackingUrl,
                KEY_AF_COST_VALUE
            )
        )
        jsonObject.addProperty(
            "af_cost_currency",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_COST_CURRENCY)
        )
        jsonObject.addProperty(
            "af_model",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_DEVICE_MODEL)
        )
        jsonObject.addProperty(
            "af_os",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_DEVICE_OS)
        )
        jsonObject.addProperty(
            "af_os_version",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_OS_VERSION)
        )
        jsonObject.addProperty(
            "af_device_id_type",
            extractQueryParameterFromTrackingUrl(
                trackingUrl,
                KEY_AF_DEVICE_ID_TYPE
            )
        )
        jsonObject.addProperty(
            "af_device_id_value",
            extractQueryParameterFromTrackingUrl(
                trackingUrl,
                KEY_AF_DEVICE_ID_VALUE
            )
        )
        jsonObject.addProperty(
            "af_device_id_encoding",
            extractQueryParameterFromTrackingUrl(
                trackingUrl,
                KEY_AF_DEVICE_ID_ENCODING
            )
        )
        jsonObject.addProperty(
            "android_id",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_ANDROID_ID)
        )
        jsonObject.addProperty(
            "af_siteid",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_SITEID)
        )
        jsonObject.addProperty(
            "af_sub_siteid",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_SUB_SITEID)
        )
        jsonObject.addProperty(
            "af_user_agent",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_USER_AGENT)
        )
        jsonObject.addProperty(
            "af_custom1",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_CUSTOM1)
        )
        jsonObject.addProperty(
            "af_custom2",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_CUSTOM2)
        )
        jsonObject.addProperty(
            "af_custom3",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_CUSTOM3)
        )
        jsonObject.addProperty(
            "af_custom4",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_CUSTOM4)
        )
        jsonObject.addProperty(
            "af_custom5",
            extractQueryParameterFromTrackingUrl(trackingUrl, KEY_AF_CUSTOM5)
        )
        jsonObject.addProperty(
            "id2",
            extractQueryParameterFromTrackingUrl(trackingUrl, "id2")
        )

        if (!isGettingDataForAppsFlyerEndpoint) {
            jsonObject.addProperty(
                "advertising_id",
                extractQueryParameterFromTrackingUrl(
                    trackingUrl,
                    KEY_ADVERTISING_ID
                )
            )
            jsonObject.addProperty("trackingUrl", trackingUrl)
            // gp_referrer is filled from af_partner_engagement_id here, so it repeats the value
            // already stored under that key.
            jsonObject.addProperty(
                "gp_referrer",
                extractQueryParameterFromTrackingUrl(
                    trackingUrl,
                    KEY_AF_PARTNER_ENGAGEMENT_ID
                )
            )
            // Adding 10000 ms before converting puts created_at 10 seconds ahead of the current
            // time; a current time of 4,500 ms would give 14 seconds.
            jsonObject.addProperty(
                "created_at",
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() + 10000)
            )
        }
    } catch (e: java.lang.Exception) {
        Logger.e(e.localizedMessage)
    }
    return jsonObject.toString()
}

/**
 * Prefixes the package name with mmp and a hyphen: ("af", "com.example") gives "af-com.example",
 * while an empty mmp gives just "com.example".
 */
fun getKeyForAppsFlyer(mmp:String,packageName:String): String {
    return if(mmp.isNotEmpty()) "$mmp-$packageName" else packageName
}
fun getTransactionIdForAppsFlyer(packageName: String,transactionId:String): String {
    return transactionId
}

// Copies only the members whose value is not JSON null.
fun removeNullObjectsFromJson(endpointDataParameters: String): String {
    // Only top-level members are filtered; nulls nested inside objects or arrays are kept, and the
    // remaining members keep their order. A null or empty input makes fromJson return null, and
    // the entrySet call then throws; JSON that is not an object throws from fromJson.
    val oldJsonObject: JsonObject = Gson().fromJson(endpointDataParameters,
        JsonObject::class.java)
    val entrySet: Set<Map.Entry<String, JsonElement>> = oldJsonObject.entrySet()
    val newObject = JsonObject()
    for ((key) in entrySet) {
        if (!oldJsonObject[key].isJsonNull) {
            newObject.add(key, oldJsonObject[key])
        }
    }
    return newObject.toString()
}

/**
 * These names serve as query parameter keys read from tracking URLs. In getAppsFlyerEngagementType
 * and getAppsFlyerMediaSource they are also the text searched for in the raw clickless JSON.
 */
const val KEY_ADVERTISING_ID = "advertising_id"
const val KEY_CLICKID = "clickid"
const val KEY_AF_CAMPAIGN_NAME = "af_campaign"
const val KEY_AF_ADSET_NAME = "af_adset"
const val KEY_AF_AD_NAME = "af_ad"
const val KEY_AF_C_NAME = "c"
const val KEY_AF_CAMPAIGN_ID = "af_campaign_id"
const val KEY_AF_COST_CURRENCY = "af_cost_currency"
const val KEY_AF_COST_MODEL = "af_cost_model"
const val KEY_AF_COST_VALUE = "af_cost_value"
const val KEY_AF_C_ID = "af_c_id"
const val KEY_AF_AD_ID = "af_ad_id"
const val KEY_AF_ADSET_ID = "af_adset_id"
const val KEY_AF_ENGAGEMENT_TYPE = "af_engagement_type"
const val KEY_AF_PARTNER_ENGAGEMENT_ID = "af_partner_engagement_id"
const val KEY_AF_AGENCY = "af_agency"
const val KEY_AF_NETWORK_TRANSACTION_ID = "network_transaction_id"
const val KEY_AF_CLICK_LOOKBACK = "af_lookback_window"
const val KEY_AF_AD_TYPE = "af_ad_type"
const val KEY_AF_CHANNEL = "af_channel"
const val KEY_AF_DEVICE_MODEL = "af_model"
const val KEY_AF_DEVICE_OS = "af_os"
const val KEY_AF_OS_VERSION = "af_os_version"
const val KEY_AF_DEVICE_ID_TYPE = "af_device_id_type"
const val KEY_AF_DEVICE_ID_VALUE = "af_device_id_value"
const val KEY_AF_DEVICE_ID_ENCODING = "af_device_id_encoding"
const val KEY_AF_ANDROID_ID = "android_id"
const val KEY_AF_SITEID = "af_siteid"
const val KEY_AF_SUB_SITEID = "af_sub_siteid"
const val KEY_AF_USER_AGENT = "af_user_agent"
const val KEY_PID = "pid"
const val KEY_AF_REQUEST_ID = "af_request_id"
const val KEY_AF_MEDIA_SOURCE = "af_media_source"
const val KEY_AF_GP_REFERRER = "gp_referrer"
const val KEY_AF_DEVICE_IP = "af_ip"
const val KEY_AF_TRACKING_URL = "trackingUrl"
const val KEY_AF_TRANSACTION_ID = "transaction_id"
const val KEY_AF_CUSTOM1 = "af_custom1"
const val KEY_AF_CUSTOM2 = "af_custom2"
const val KEY_AF_CUSTOM3 = "af_custom3"
const val KEY_AF_CUSTOM4 = "af_custom4"
const val KEY_AF_CUSTOM5 = "af_custom5"
/**
 * Both payload builders write this value to af_ip.
 */
const val VALUE_AF_ZEROED_IP_ADDRESS = "0.0.0.0"
