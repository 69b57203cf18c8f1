/*
 * Hilt wiring for app-wide Ignite dependencies. A single IgniteController is obtained from Ignite
 * once for the singleton component. The database helper, action manager, event manager and engine
 * controller are each read off that controller on every injection instead of being cached
 * themselves. The storage helpers and the ODFE helper are built once from the application context.
 * The connector implementation is bound to its base type.
 */
package com.welsavel.igniteui.di

import android.content.Context

import com.welsavel.ignite.Database.DBHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.controller.IgniteEngineController
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils
import com.welsavel.ignite.event.ActionManager
import com.welsavel.ignite.event.EventManager
import com.welsavel.igniteui.fota.OptInFotaStorageUtils
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImplBase
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.odfe.OdfeStorageUtils

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class CoreModule {
    /**
     * Consumers that ask for IgniteConnectorImplBase receive IgniteConnectorImpl, which Hilt must
     * be able to construct through an injectable constructor.
     */
    @Binds
    abstract fun bindIgniteConnector(
        implementation: IgniteConnectorImpl,
    ): IgniteConnectorImplBase

    @InstallIn(SingletonComponent::class)
    @Module
    object CoreModuleProviders {
        /**
         * Singleton scope means Ignite.getDefaultController() is called once, and every accessor
         * provider below reads from that same controller instance.
         */
        @Provides
        @Singleton
        fun provideIgniteController(): IgniteController = Ignite.getDefaultController()

        /**
         * Unscoped, so each injection reads the property again from the shared controller and gets
         * whatever it returns at that moment.
         */
        @Provides
        fun provideDbHelper(igniteController: IgniteController): DBHelper = igniteController.dbHelper

        @Provides
        fun provideActionManager(igniteController: IgniteController): ActionManager = igniteController.actionManager

        @Provides
        fun provideEventManager(igniteController: IgniteController): EventManager = igniteController.eventManager

        @Provides
        fun provideIgniteEngineController(igniteController: IgniteController): IgniteEngineController =
            igniteController.igniteEngineController

        /**
         * One instance per application, built from the application context rather than an activity
         * context, so it does not keep an activity alive.
         */
        @Provides
        @Singleton
        fun providesDynamicResponseStorageUtils(
            @ApplicationContext context: Context,
        ): DynamicResponseStorageUtils = DynamicResponseStorageUtils(context)

        @Provides
        @Singleton
        fun providesOptInFotaStorageUtils(
            @ApplicationContext context: Context,
        ): OptInFotaStorageUtils = OptInFotaStorageUtils(context)

        @Provides
        @Singleton
        fun providesOdfeStorageUtils(
            @ApplicationContext context: Context,
        ): OdfeStorageUtils = OdfeStorageUtils(context)

        @Provides
        @Singleton
        fun providesOdfeHelper(
            @ApplicationContext context: Context,
        ): OdfeHelper = OdfeHelper(context)
        /**
         * No Hilt scope here, so whether instances are reused depends on getInstance, not on Hilt.
         */
        @Provides
        fun provideConnectivityNotificationManager(
            @ApplicationContext context: Context,
        ): ConnectivityNotificationManager = ConnectivityNotificationManager.getInstance(context)
    }
}
