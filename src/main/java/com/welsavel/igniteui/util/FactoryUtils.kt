/*
 * Answers package-manager questions about this app and other packages. It checks whether an
 * activity is declared in this app's package info, fetched with fixed flags, and whether a package
 * is privileged, which is read through reflection. isActivityFoundInFirmwareApk builds on
 * getFirmwarePackageInfo, so a lookup failure there becomes false instead of an exception.
 */
package com.welsavel.igniteui.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.welsavel.ignite.logger.Logger
import java.lang.reflect.InvocationTargetException
import kotlin.jvm.JvmStatic

internal object FactoryUtils {

    private val logTag = "[" + FactoryUtils::class.java.simpleName + "]"

    /**
     * Checks whether the given activity is declared in this app's factory package info.
     *
     * @return true/false.
     */
    @JvmStatic
    fun isActivityFoundInFirmwareApk(activityName: String, context: Context): Boolean {
        val packageInfo = getFirmwarePackageInfo(context)
        var installMethod = false
        val mySet = packageInfo?.activities
        if (mySet != null) {
            for (i in mySet) {
                // The name must equal the ActivityInfo name exactly, as the package manager
                // reports it.
                if (i.name == activityName) {
                    installMethod = true
                    break
                }
            }
        }
        return installMethod
    }

    /**
     * Checks via reflection whether the given package is a privileged app (priv-app).
     * @param packageName
     * @param context
     * @return true, if the package is a privileged app; else, false
     */
    @JvmStatic
    @Throws(
        PackageManager.NameNotFoundException::class,
        IllegalAccessException::class,
        InvocationTargetException::class,
    )
    fun isApplicationInPrivAppFolder(packageName: String, context: Context): Boolean {
        val applicationInfo: ApplicationInfo
        // API 33 and later use the ApplicationInfoFlags overload; both branches request no extra
        // flags.
        applicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val flags: PackageManager.ApplicationInfoFlags = PackageManager.ApplicationInfoFlags.of(0)
            context.packageManager.getApplicationInfo(packageName, flags)
        } else {
            context.packageManager.getApplicationInfo(packageName, 0)
        }
        // single throws unless exactly one declared method has this name, and the reflective
        // invoke then returns that method's boolean result.
        val necessaryMethod = ApplicationInfo::class.java.declaredMethods.single {
            it.name == "isPrivilegedApp"
        }
        return necessaryMethod.invoke(applicationInfo) as Boolean
    }

    fun getFirmwarePackageInfo(context: Context): PackageInfo? {
        val packageInfo = try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    // activities, meta-data and disabled components of the factory-installed package
                    val packageFlags = PackageManager.PackageInfoFlags.of(2097793L)
                    context.packageManager.getPackageInfo(context.packageName, packageFlags)
                }

                else -> context.packageManager.getPackageInfo(
                    context.packageName,
                    2097793,
                )
            }
        } catch (e: Exception) {
            Logger.d("$logTag Package not found in FACTORY: $e")
            null
        }
        return packageInfo
    }
}
