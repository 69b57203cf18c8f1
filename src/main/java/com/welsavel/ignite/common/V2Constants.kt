package com.welsavel.ignite.common

object V2Constants {
    /** Version of the partner-app service API (the AIDL interface). */
    const val IGNITE_API_VERSION = "1.0.1"

    object Analytics {
        /** Fields every service-API UEvent carries. */
        val serviceApiUEventCommonFields: Array<Pair<String, Any>> = arrayOf(
            "eventSource" to "serviceApi",
            "igniteApiVersion" to IGNITE_API_VERSION,
        )
    }
}
