package com.welsavel.ignite.model

import com.welsavel.ignite.logger.Logger

data class LegacyGetAppsSiteInfo(val siteId: String, val provider: String) {
    override fun toString(): String {
        // Writes siteId:provider, the form fromString reads back.
        return "$siteId:$provider"
    }

    companion object {
        /**
         * Parse a String to a LegacyGetAppsSiteInfo object or return null if it could not be parsed correctly.
         * @param str
         * @return A new instance of class LegacyGetAppsSiteInfo with the data parsed from str, or null.
         */
        @JvmStatic
        fun fromString(str: String): LegacyGetAppsSiteInfo? {
            if (str.isBlank()) {
                Logger.d("[LegacyGetAppsSiteInfo] stored value cannot be blank, returning null")
                return null
            }

            return try {
                // Without a colon the split has one part, so index 1 throws and the catch returns
                // null. With extra colons the parts after the second are dropped: a:b:c gives
                // provider b.
                val virtualSiteInfo = str.split(":")
                if (virtualSiteInfo[0].isBlank() || virtualSiteInfo[1].isBlank()) {
                    Logger.d("[LegacyGetAppsSiteInfo] neither siteId nor provider can be blank, returning null")
                    return null
                }

                LegacyGetAppsSiteInfo(virtualSiteInfo[0], virtualSiteInfo[1])
            } catch (e: Exception) {
                Logger.d("[LegacyGetAppsSiteInfo] error parsing stored site info", e)
                null
            }
        }
    }
}
