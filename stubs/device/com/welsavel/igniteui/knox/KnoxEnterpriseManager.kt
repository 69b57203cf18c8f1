/*
 * Stand-in for the app's wrapper over Samsung Knox (the vendor's enterprise device-management SDK,
 * com.samsung.android.knox.*), which can't be had here. It answers from the platform's own
 * DevicePolicyManager / UserManager instead of the Knox SDK: "AER" (Android Enterprise
 * Recommended enrolment) means the device is managed, as a fully managed device (device owner,
 * "DO") or as a company-owned device with a work profile ("WPCOD PO"); "Enterprise One" means the
 * app runs in a managed (work) profile.
 */
package com.welsavel.igniteui.knox

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.os.UserManager

class KnoxEnterpriseManager private constructor(private val context: Context) {

    /**
     * The enrolment checks, read afresh on every call.
     */
    inner class Impl {
        private val devicePolicyManager: DevicePolicyManager?
            get() = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager

        fun isKnoxAerDoEnabled(): Boolean {
            val dpm = devicePolicyManager ?: return false
            val admins = dpm.activeAdmins ?: return false
            return admins.any { dpm.isDeviceOwnerApp(it.packageName) }
        }

        fun isKnoxAerWpcodPoEnabled(): Boolean {
            val dpm = devicePolicyManager ?: return false
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && dpm.isOrganizationOwnedDeviceWithManagedProfile
        }

        fun isKnoxAerEnabled(): Boolean = isKnoxAerDoEnabled() || isKnoxAerWpcodPoEnabled()

        fun isUserEnterpriseOne(): Boolean {
            val userManager = context.getSystemService(Context.USER_SERVICE) as? UserManager ?: return false
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && userManager.isManagedProfile
        }
    }

    private val impl = Impl()

    fun getImpl(): Impl? = impl

    companion object {
        /**
         * Null when the device has no device-policy service.
         */
        @JvmStatic
        fun getInstance(context: Context): KnoxEnterpriseManager? {
            val appContext = context.applicationContext ?: context
            if (appContext.getSystemService(Context.DEVICE_POLICY_SERVICE) == null) {
                return null
            }
            return KnoxEnterpriseManager(appContext)
        }
    }
}
