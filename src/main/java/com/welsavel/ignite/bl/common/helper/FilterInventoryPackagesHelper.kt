/*
 * Filters inventory packages against the versions installed on the device, keeping the input
 * order. A package with a version code is dropped when that code is not greater than the installed
 * one. Packages without a version code, or whose lookup throws (such as NameNotFoundException when
 * not installed), are kept.
 */
package com.welsavel.ignite.bl.common.helper

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.welsavel.ignite.cl.aidl.models.InventoryPackageData
import com.welsavel.ignite.common.extensions.debug
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Helper class that drops inventory packages whose installed version is not older than the server version
 */
class FilterInventoryPackagesHelper @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val packageManager: PackageManager = context.packageManager

    fun filterPackage(inventoryList: List<InventoryPackageData>): List<InventoryPackageData> {
        val acceptedPackages = mutableListOf<InventoryPackageData>()

        // return@apply skips the add call for this package only and continues with the next.
        inventoryList.forEach { tmp ->
            tmp.apply {
                if (versionCode != null) {
                    try {
                        val versionCodeOnPhone =
                            PackageInfoCompat.getLongVersionCode(
                                packageManager.getPackageInfo(
                                    this.packageName,
                                    0,
                                ),
                            )
                        val versionCodeServer = versionCode
                        val pckName = packageName
                        debug(
                            """
                            ################################
                            Filtering package info
                             
                            Version code on phone: $versionCodeOnPhone
                            Version code from server: $versionCodeServer
                            Package name: $pckName
                            
                            ################################
                        """.trimIndent(),
                        )

                        // Example: server 5 and phone 5 drops the package; server 6 and phone 5
                        // keeps it.
                        if (versionCode!! <= versionCodeOnPhone) {
                            return@apply
                        }
                    } catch (e: Throwable) { }
                }
                // Reached when versionCode is null, when the lookup threw, or when the server
                // version is newer.
                acceptedPackages.add(tmp)
            }
        }
        return acceptedPackages
    }
}
