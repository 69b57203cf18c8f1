package com.welsavel.ignite.common

object V2Enums {
    object Broadcast {
        /**
         * State of an install task as broadcast to the caller's receiver; code is the value put
         * into the broadcast.
         */
        enum class Status(val code: Int) {
            SCHEDULED(0),
            DOWNLOAD_STARTED(1),
            DOWNLOAD_IN_PROGRESS(2),
            DOWNLOAD_ENDED(3),
            INSTALLATION_STARTED(4),
            INSTALLATION_FINISHED(5),
            FAILED(6),
            CANCELLED(7),
        }
    }
}
