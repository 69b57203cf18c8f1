/*
 * Answers version queries with a JSON `Data` payload. The payload holds the API version constant,
 * a fixed SDK version string and one AIDL model per `SdkFeature` entry.
 */
package com.welsavel.ignite.cl.endpoint

import com.welsavel.ignite.cl.aidl.models.Data
import com.welsavel.ignite.cl.aidl.models.Version
import com.welsavel.ignite.cl.aidl.models.error.Error
import com.welsavel.ignite.cl.versionnegotiations.SdkFeature
import com.welsavel.ignite.common.extensions.debug
import com.google.gson.Gson
import javax.inject.Inject

class VersionIgniteApiEndpoint @Inject constructor(): BaseIgniteApiEndpoint() {
    private val gson: Gson = Gson()

    /**
     * When `execute` yields null, the Elvis branch serializes an `Error` carrying code 2 and
     * `REQUEST_FAILED_MESSAGE`, keeping the result a non-null JSON string.
     */
    operator fun invoke(): String = execute {
        debug("version()", "AIDL")
        gson.toJson(
            Data(
                data = Version(
                    apiVersion = VERSION,
                    sdkVersion = "11.1.09-14190",
                    featureList = SdkFeature.values().map {
                        // `values()` returns the entries in declaration order, so the feature list
                        // follows that order.
                        it.toAIDLModel()
                    }
                )
            )
        )
    } ?: gson.toJson(
        Data(
            data = Error(
                code = 2,
                message = REQUEST_FAILED_MESSAGE
            )
        )
    )

    companion object {
        const val VERSION = "1.0.1"
        const val REQUEST_FAILED_MESSAGE = "Exception occurred on client side."
    }
}
