package com.welsavel.igniteui.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.controller.PackageAddedController

/**
 * A package was installed (android.intent.action.PACKAGE_ADDED, data package:<name>): the package
 * transfer attribution checks whether it is one of the campaign's packages.
 */
class PackageAddedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_PACKAGE_ADDED) {
            return
        }
        val packageName = intent.data?.schemeSpecificPart ?: return
        Logger.d("[${PackageAddedReceiver::class.java.simpleName}] onReceive: $packageName")
        PackageAddedController.onPackageAdded(context.applicationContext ?: context, packageName)
    }
}
