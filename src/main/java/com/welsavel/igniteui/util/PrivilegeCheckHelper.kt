/*
 * Checks whether the app is installed as a system or updated-system app. When it is not, the
 * reason is logged and the user can be sent to an exit screen. verifyIgniteIsPrivileged returns a
 * flag with an optional explanatory exception, and processIgniteIsPrivilegedAction consumes that
 * pair to decide whether to call startExitActivity.
 */
package com.welsavel.igniteui.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.welsavel.ignite.helper.HibernationHelper
import com.welsavel.ignite.logger.Logger

object PrivilegeCheckHelper {

    private const val logTag = "[PrivilegeCheckHelper] "
    private const val notPrivilegedMessage = "Ignite isn't installed as privileged application. " +
            "Please, reinstall application as privileged one"
    private const val notInstalledMessage = "Ignite wasn't found." +
            " Please, install Ignite as privileged application to proceed"

    fun startExitActivity(context: Context) {
        // NEW_TASK combined with CLEAR_TASK starts the exit activity as the root of a fresh task,
        // discarding the existing task.
        val exitActivity = Intent(context.applicationContext, HibernationHelper.ExitActivity::class.java)
        exitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        exitActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        exitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(exitActivity)
    }

    fun processIgniteIsPrivilegedAction(
        isPrivilegedAction: Pair<Boolean, Exception?>,
        context: Context,
        shouldExitIgnite: Boolean
    ) {
        // Acts only on a failed check that carries an exception; exiting is further gated by
        // shouldExitIgnite.
        if (!isPrivilegedAction.first && isPrivilegedAction.second != null) {
            Logger.e(logTag + isPrivilegedAction.second?.message)

            if (shouldExitIgnite) {
                startExitActivity(context)
            }
        }
    }

    /**
     * Privileged means FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set. A false result always
     * carries an exception, and a missing package yields the not-installed message.
     */
    fun verifyIgniteIsPrivileged(context: Context): Pair<Boolean, Exception?> {
        return try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(context.packageName, 0)
            val isPrivileged =
                applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 ||
                        applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
            Pair(first = isPrivileged, second = if (isPrivileged) null else Exception(notPrivilegedMessage))
        } catch (e: PackageManager.NameNotFoundException) {
            Pair(first = false, second = Exception(notInstalledMessage))
        }
    }
}
