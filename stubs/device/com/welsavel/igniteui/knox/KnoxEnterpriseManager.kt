// Stand-in for the app's wrapper around the vendor's Knox enterprise SDK (com.samsung.android.knox),
// which exists only on that vendor's firmware and can't be had here. Only the members the app calls.
// Like the SDK it answers from the device's device-policy state: Knox AER ("Android Enterprise
// Recommended" enrolment) counts as on when an enterprise owns the device, either as device owner
// (DO) or through a work profile on a company-owned device (WPCOD, profile owner).
package com.welsavel.igniteui.knox

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build

class KnoxEnterpriseManager private constructor(dpm: DevicePolicyManager) {

    private val impl = Impl(dpm)

    fun getImpl(): Impl = impl

    class Impl internal constructor(private val dpm: DevicePolicyManager) {

        private fun adminPackages(): List<String> =
            dpm.activeAdmins?.map { it.packageName }?.distinct() ?: emptyList()

        /** An active admin of this user is the device owner. */
        fun isKnoxAerDoEnabled(): Boolean = adminPackages().any { dpm.isDeviceOwnerApp(it) }

        /** A work profile managed by a profile owner sits on a device the organisation owns. */
        fun isKnoxAerWpcodPoEnabled(): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && dpm.isOrganizationOwnedDeviceWithManagedProfile

        fun isKnoxAerEnabled(): Boolean = isKnoxAerDoEnabled() || isKnoxAerWpcodPoEnabled()

        /** The current user is managed by an enterprise: it has a device owner or a profile owner. */
        fun isUserEnterpriseOne(): Boolean =
            adminPackages().any { dpm.isDeviceOwnerApp(it) || dpm.isProfileOwnerApp(it) }
    }

    companion object {
        @Volatile
        private var instance: KnoxEnterpriseManager? = null

        /** The manager, or null where the device has no device-policy service (no Knox). */
        fun getInstance(context: Context): KnoxEnterpriseManager? {
            instance?.let { return it }
            val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager
                ?: return null
            return synchronized(this) {
                instance ?: KnoxEnterpriseManager(dpm).also { instance = it }
            }
        }
    }
}
