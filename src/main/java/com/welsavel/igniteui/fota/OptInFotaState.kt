/*
 * Models the result of the opt-in Fota decision: either disabled with a reason, or successful with
 * the presentation variant the worker branches on.
 */
package com.welsavel.igniteui.fota

sealed class OptInFotaState {
    enum class FirmwareUpdateState {
        NotProvisioned, StoredFingerprintEmpty, FingerprintsEqual, FingerprintsNotEqual;

        /**
         * Only FingerprintsNotEqual counts as an update. NotProvisioned, StoredFingerprintEmpty
         * and FingerprintsEqual all yield false.
         */
        val isFirmwareUpdate: Boolean
            get() = this == FingerprintsNotEqual
    }

    class OptInFotaDisabled(val reason: OptInFotaDisabledReason) : OptInFotaState()
    class OptInFotaSuccess(val variant: OptInFotaSuccessVariant) : OptInFotaState()
    enum class OptInFotaDisabledReason {
        NoNotificationPermission, Config, NotMajorUpdate, SkippedNextFota, FotaTriggeredTooSoon, OptInFotaOptOutForever
    }
    enum class OptInFotaSuccessVariant {
        ShowInitialNotification,
        ShowInitialNotificationReminder,
        ShowFullScreenOptInFota,
        ShowOptOutNotificationAndRunDynamic,
        JustRunDynamic
    }
}
