package com.welsavel.ignite.cl.endpoint

import android.os.Bundle
import com.welsavel.ignite.cl.ServiceMetadataKeys
import com.welsavel.ignite.common.extensions.info
import javax.inject.Inject

/**
 * Writes a line the client SDK sends into the engine's log, so one log holds both sides.
 */
class LogIgniteApiEndpoint @Inject constructor() : BaseIgniteApiEndpoint() {

    operator fun invoke(message: String?, metadata: Bundle?) {
        execute {
            val sdkVersionName = metadata?.getString(ServiceMetadataKeys.SDK_VERSION_NAME)
            info("[sdk $sdkVersionName] $message", "AIDL")
        }
    }
}
