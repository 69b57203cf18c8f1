package com.welsavel.ignite.util

import android.content.Context
import android.content.pm.PackageManager

/** Whether a package of that name is installed (and visible to the app). */
fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
