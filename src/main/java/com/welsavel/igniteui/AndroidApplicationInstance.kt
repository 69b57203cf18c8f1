/*
 * On creation, publishes the application object as a process-wide singleton and initializes Ignite
 * and the TV UI controller. It then builds the shared MainRepo with its app list cache, seeds the
 * repo's locale from the configured options and, in debug builds, registers QA receivers. The
 * companion accessors rely on onCreate having run, and mainRepo throws until then.
 */
package com.welsavel.igniteui

import android.app.Application

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.installer.InstallerContentHelperImplBase
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.controller.TVUIController
import com.welsavel.igniteui.util.AppListRequestCache
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.util.LocaleConfigHelper

open class AndroidApplicationInstance : Application() {
    companion object {
        const val TAG = "[IGNITE]"
        /**
         * Java sees this getter as requireInstance(), which keeps its signature apart from
         * getInstance() below.
         */
        @get:JvmName("requireInstance")
        lateinit var instance: AndroidApplicationInstance
            private set

        /**
         * Null until onCreate has assigned instance (the startup initializers run before it).
         */
        @JvmStatic
        fun getInstance(): AndroidApplicationInstance? = if (this::instance.isInitialized) instance else null

        @JvmStatic
        val mainRepo: MainRepo
            get() = instance.repo
    }

    private lateinit var repo: MainRepo

    fun registerQaReceiversIfDebug() {
        if (resources.getBoolean(R.bool.DEBUG)) {
            Logger.d("[IgniteApplication] Registering QA receivers.")
            InstallerContentHelperImplBase.registerQAReceivers(this)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because mainRepo and LocaleConfigHelper below read it.
        instance = this
        Ignite.init(this)
        TVUIController.setup(this)
        repo = MainRepo()
        repo.appListCache = AppListRequestCache(this)

        // Set the initial locale from the configured locale options
        val flightOverrideConfig = LocaleConfigHelper(instance).getConfiguredLocaleOptions()
        val localeConfigResources = LocaleConfigResources(instance, flightOverrideConfig)
        // Set synchronously on the main thread rather than through updateLocale, so no
        // notification channels are built here.
        mainRepo.locale.value = localeConfigResources

        registerQaReceiversIfDebug()
    }
}
