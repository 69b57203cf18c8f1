/*
 * Reads Android system properties by reflection, choosing the Samsung-specific properties class on
 * Samsung devices at API 28 (P) or higher and the standard SystemProperties class otherwise.
 */
package com.welsavel.ignite.util

import android.annotation.SuppressLint
import android.os.Build
import com.welsavel.ignite.logger.Logger
import javax.annotation.Nullable

class DevicePropertyUtil {
    companion object {
        private val TAG = "[" + DevicePropertyUtil::class.java.simpleName + "]"
        fun isSamsung(): Boolean {
            return Build.MANUFACTURER?.equals("samsung", ignoreCase = true) == true
        }

        /**
         * Calls the static get(String, String) on the named class with a null default; reflection
         * errors are not caught here, so callers other than readSystemProperty must handle them.
         */
        fun readPropertyFrom(property: String, className: String): String? {
            val clazz = Class.forName(className)
            val get = clazz.getMethod("get", String::class.java, String::class.java)
            val value = get.invoke(null, property, null) as String?
            Logger.d("$TAG readSystemProperty(): property value: $value")
            return value
        }

        @Nullable
        @SuppressLint("PrivateApi")
        fun readSystemProperty(property: String): String? {
            // use reflection to call SystemProperties.get()
            return try {
                Logger.d("$TAG readSystemProperty(): will read system property: $property")
                if (isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    readPropertyFrom(property, "android.os.SemSystemProperties")
                } else {
                    readPropertyFrom(property, "android.os.SystemProperties")
                }
            } catch (e: Throwable) {
                Logger.e("$TAG readSystemProperty(): error while trying to read system property", e)
                null
            }
        }
    }
}
