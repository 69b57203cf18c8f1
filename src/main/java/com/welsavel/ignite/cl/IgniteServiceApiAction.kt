/*
 * Models the actions the Ignite service can perform as a sealed hierarchy, each action fixing a
 * verification mode through its superclass constructor. Install wraps an installation type and is
 * the only action with per-instance data; the other actions are singletons. getName maps some
 * actions to a string name and yields null for the rest.
 */
package com.welsavel.ignite.cl

import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.common.FileData
import com.welsavel.ignite.common.extensions.info

/**
 * verificationMode is a var, so on the singleton objects any reassignment is seen by every later
 * use of that action.
 */
sealed class IgniteServiceApiAction(var verificationMode: VerificationMode) {
    data class Install(val installationType: ApplicationInstallationType): IgniteServiceApiAction(VerificationMode.ALL) {
        /**
         * The safe cast gives null for every installation type that is not Single, rather than
         * throwing.
         */
        fun getSingleInstallationTypeOrNull(): ApplicationInstallationType.Single? {
            return installationType as? ApplicationInstallationType.Single
        }

        fun updateFileData(fileData: FileData) {
            // Only ByUri installations accept file data; for any other type the data is dropped
            // and only a log line records it.
            if (installationType is ApplicationInstallationType.ByUri) {
                installationType.setFileData(fileData)
            } else {
                info("fileData was not updated: installation type is $installationType")
            }
        }
    }
    object GetApplications: IgniteServiceApiAction(VerificationMode.ALL)
    object GetApplicationDetails: IgniteServiceApiAction(VerificationMode.ALL)
    object GetTaskInfo: IgniteServiceApiAction(VerificationMode.LOCAL)
    object Cancel: IgniteServiceApiAction(VerificationMode.LOCAL)
    object GetInventory : IgniteServiceApiAction(VerificationMode.LOCAL)
    object GetDTID : IgniteServiceApiAction(VerificationMode.ALL)
    object GetMccMnc : IgniteServiceApiAction(VerificationMode.ALL)
    object NONE: IgniteServiceApiAction(VerificationMode.LOCAL)

    /**
     * Five actions have names; GetTaskInfo, Cancel, GetInventory and NONE fall to else and return
     * null.
     */
    fun getName(): String? {
        return when (this) {
            is Install -> "install"
            is GetApplications -> "get_applications"
            is GetApplicationDetails -> "get_app_details"
            is GetDTID -> "onedtid"
            is GetMccMnc -> "mccmnc"
            else -> null
        }
    }

    enum class VerificationMode {
        LOCAL,
        REMOTE,
        ALL
    }
}
