package com.welsavel.igniteui.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.R
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object MRUtils {

    val TAG = "[${javaClass.simpleName}]"

    /**
     * Copies the silent-MR fingerprint and SDK into the wizard keys at most once, guarded by
     * key_is_fingerprint_sdk_value_copied. An empty silent fingerprint or an SDK of -1 is copied
     * as read and still sets the flag.
     */
    @JvmStatic
    fun copyNecessaryValue() {
        Logger.d("$TAG init()")
        val igniteCommonKeyValueStorage = IgniteCommons.getInstance().storage
        val igniteKeyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch =
            igniteCommonKeyValueStorage.getString("keyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch_for_wizard")
        // Returning here also skips setFirstFingerprint.
        if (igniteKeyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch.isNotEmpty()) {
            return
        }

        Logger.d("$TAG KEY_ANDROID_BUILD_FINGERPRINT_FOR_WIZARD_MR_FLOW is empty")

        /**If it's first time then copy from silent MR flag, else do not copy.
         * **/
        if (!igniteCommonKeyValueStorage.getBoolean(
                "key_is_fingerprint_sdk_value_copied",
                false
            )
        ) {

            val igniteKeyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch =
                igniteCommonKeyValueStorage.getString("keyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch")
            val igniteKeyAndroidBuildSdkDuringUnProvisionedFirstLaunch =
                igniteCommonKeyValueStorage.getInt("key_android_build_sdk", -1)

            Logger.d("$TAG KEY_ANDROID_BUILD_FINGERPRINT_FOR_SILENT_MR_FLOW = $igniteKeyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch")
            Logger.d("$TAG KEY_ANDROID_BUILD_SDK_VERSION_FOR_SILENT_MR_FLOW = $igniteKeyAndroidBuildSdkDuringUnProvisionedFirstLaunch")

            igniteCommonKeyValueStorage.set(
                "keyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch_for_wizard",
                igniteKeyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch
            )
            igniteCommonKeyValueStorage.set(
                "key_android_build_sdk_for_wizard",
                igniteKeyAndroidBuildSdkDuringUnProvisionedFirstLaunch
            )
            igniteCommonKeyValueStorage.set(
                "key_is_fingerprint_sdk_value_copied",
                true
            )
        }

        setFirstFingerprint()
    }

    /**
     * Check if we are in an after wizard MR state
     *
     * @param context
     * @return True if in an after wizard MR state
     */
    @JvmStatic
    @JvmOverloads
    fun isInAfterWizardMRState(context: Context, checkMajorOnly: Boolean = false): Boolean {
        Logger.d("$TAG checking for MR Wizard State")

        val afterWizardFlow =
            AfterWizardFlow.fromFlowNumber(context.resources.getInteger(R.integer.AFTER_WIZARD_FLOW_NUMBER))

        var isInAfterWizardMRState = false
        // When the launcher class is missing, this returns false before storage is read or
        // written.
        try {
            Class.forName(afterWizardFlow.launcherPath)
        } catch (e: ClassNotFoundException) {
            Logger.d("$TAG Ignite launcher class not found")
            return false
        }

        val igniteCommonKeyValueStorage = IgniteCommons.getInstance().storage
        val savedBuildFingerprint =
            igniteCommonKeyValueStorage.getString("keyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch_for_wizard")
        val currentBuildFingerprint = Build.FINGERPRINT
        // Reads -1 when never stored, which always counts as an SDK change below.
        val savedBuildSdkVersion =
            igniteCommonKeyValueStorage.getInt("key_android_build_sdk_for_wizard", -1)
        val currentBuildSdkVersion = Build.VERSION.SDK_INT
        Logger.d("$TAG savedBuildFingerprint = $savedBuildFingerprint")
        Logger.d("$TAG currentBuildFingerprint = $currentBuildFingerprint")
        Logger.d("$TAG savedBuildSdkVersion = $savedBuildSdkVersion")
        Logger.d("$TAG currentBuildSdkVersion = $currentBuildSdkVersion")

        // If we are in an MR flow, the fingerprint will be different
        val sdkChanged = currentBuildSdkVersion != savedBuildSdkVersion
        // An unprovisioned device is never in this state, and nothing is stored for it.
        if (!Utils.isDeviceProvisioned(context)) {
            Logger.d("$TAG Device not provisioned")
        } else if (TextUtils.isEmpty(savedBuildFingerprint)) {
            Logger.d("$TAG Saved Build Fingerprint is empty")
            // With no saved fingerprint, the state is reported only when this version was not
            // installed by self-update. Otherwise the current build is stored and false is
            // returned.
            if (!Utils.isCurrentIgniteVersionInstalledBySelfUpdate(context)) {
                isInAfterWizardMRState = true
            } else {
                // storing current fingerprint and SDK value
                updateSDKFingerprintForWizardMRFlow()
            }
        } else if (TextUtils.equals(savedBuildFingerprint, currentBuildFingerprint)) {
            Logger.d("$TAG Saved Build Fingerprint equals current Build Fingerprint")
        } else {
            Logger.d("$TAG Saved Build Fingerprint not equal to current Build Fingerprint. So we are in an MR flow")
            // The fingerprints already differ here, so without checkMajorOnly this is always true;
            // with it, only an SDK change counts. Nothing is stored in this branch, so later calls
            // keep returning true until updateSDKFingerprintForWizardMRFlow saves the current
            // build.
            isInAfterWizardMRState =
                computeMajorUpdate(checkMajorOnly, sdkChanged, savedBuildFingerprint)
        }
        Logger.d("$TAG isInAfterWizardMRState = $isInAfterWizardMRState")
        return isInAfterWizardMRState
    }

    /**
     * Check if we are in a silent MR state
     *
     * @param context
     * @return True if in a silent MR state
     */
    @JvmStatic
    fun isInSilentMRState(context: Context): Boolean {
        // Uses the silent-MR keys, not the wizard keys. It returns true at most once per new
        // fingerprint, because the new one is stored before returning.
        val igniteCommonKeyValueStorage = IgniteCommons.getInstance().storage
        val savedBuildFingerprint =
            igniteCommonKeyValueStorage.getString("keyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch")
        val savedBuildSdkVersion =
            igniteCommonKeyValueStorage.getInt("key_android_build_sdk", -1)
        Logger.d("$TAG savedBuildFingerprint = $savedBuildFingerprint")

        // check current fingerprint
        val currentBuildFingerprint = Build.FINGERPRINT
        Logger.d("$TAG currentBuildFingerprint = $currentBuildFingerprint")
        Logger.d("$TAG savedBuildSdkVersion = $savedBuildSdkVersion")
        val currentBuildSdkVersion = Build.VERSION.SDK_INT
        Logger.d("$TAG currentBuildSdkVersion = $currentBuildSdkVersion")

        // An unprovisioned device returns false without storing anything, but setFirstFingerprint
        // still runs.
        var isInSilentMRState = false

        // If we are in an MR flow, the fingerprint will be different
        if (!Utils.isDeviceProvisioned(context)) {
            Logger.d("$TAG Device not provisioned")
        } else if (TextUtils.isEmpty(savedBuildFingerprint)) {
            Logger.d("$TAG Saved Build Fingerprint is empty")
            // We haven't enabled the MR tracking yet, so a difference in SDK
            // cannot be detected yet.
            // Still save the current values to the storage
            igniteCommonKeyValueStorage.set(
                "keyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch",
                currentBuildFingerprint
            )
            igniteCommonKeyValueStorage.set(
                "key_android_build_sdk",
                currentBuildSdkVersion
            )
        } else if (TextUtils.equals(savedBuildFingerprint, currentBuildFingerprint)) {
            Logger.d("$TAG Saved Build Fingerprint equals current Build Fingerprint")
        } else {
            // Only the fingerprint is rewritten in this branch; key_android_build_sdk keeps its
            // earlier value.
            Logger.d("$TAG Saved Build Fingerprint not equal to current Build Fingerprint")
            // first, store the current build fingerprint
            // so that the silent MR only happens once for one fingerprint
            igniteCommonKeyValueStorage.set(
                "keyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch",
                currentBuildFingerprint
            )

            // in this state, we will do some necessary things for the MR flow
            isInSilentMRState = true
        }

        // No condition of major/minor update here.

        setFirstFingerprint()

        Logger.d("$TAG isInSilentMRState = $isInSilentMRState")
        return isInSilentMRState
    }

    /**
     * Returns whether the MR counts as an update: with [checkMajorUpdateOnly] only the
     * SDK change counts, otherwise a changed build fingerprint counts as well.
     */
    fun computeMajorUpdate(
        checkMajorUpdateOnly: Boolean,
        isMajorMRUpdate: Boolean,
        buildFingerPrintDuringUnProvisionedFirstLaunch: String
    ): Boolean {
        return if (!checkMajorUpdateOnly) {
            /**
             * 1. Check for major update.
             * OR
             * 2. If major update is false, then check if there is a change in fingerprint.
             * */
            (isMajorMRUpdate || (buildFingerPrintDuringUnProvisionedFirstLaunch != Build.FINGERPRINT))
        } else {
            isMajorMRUpdate
        }
    }

    /**
     * Stores current build fingerprint and SDK version for future reference
     */
    @JvmStatic
    fun updateSDKFingerprintForWizardMRFlow() {
        // Overwrites both wizard keys on every call, unlike copyNecessaryValue. It leaves
        // key_is_fingerprint_sdk_value_copied as it is.
        Logger.d("$TAG updateSDKFingerprintForWizardMRFlow")
        val igniteCommonKeyValueStorage = IgniteCommons.getInstance().storage
        val currentBuildFingerprint = Build.FINGERPRINT
        igniteCommonKeyValueStorage.set(
            "keyAndroidBuildFingerPrintDuringUnProvisionedFirstLaunch_for_wizard",
            currentBuildFingerprint
        )
        igniteCommonKeyValueStorage.set(
            "key_android_build_sdk_for_wizard",
            Build.VERSION.SDK_INT
        )

        setFirstFingerprint()
    }

    /**
     * Writes only once. The check is on key presence, so a stored empty value is never replaced.
     */
    fun setFirstFingerprint() {
        val igniteCommonKeyValueStorage = IgniteCommons.getInstance().storage
        if (!igniteCommonKeyValueStorage.contains("keyAndroidFirstBuildFingerPrint")) {
            val currentBuildFingerprint = Build.FINGERPRINT
            Logger.d("$TAG KEY_ANDROID_FIRST_BUILD_FINGERPRINT = $currentBuildFingerprint")
            igniteCommonKeyValueStorage.set(
                "keyAndroidFirstBuildFingerPrint",
                currentBuildFingerprint
            )
        }
    }
}
