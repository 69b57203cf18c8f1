/*
 * Builds one WizardViewModel for the whole application from the connector, main repository, opt-in
 * FOTA storage, ODFE helper, dynamic-response storage and database helper supplied by other
 * modules. Because the module is installed in the singleton component, every screen that injects
 * it shares the same view model, which is not tied to any single screen's lifecycle.
 */
package com.welsavel.igniteui.di

import android.content.Context

import com.welsavel.ignite.Database.DBHelper
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.fota.OptInFotaStorageUtils
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.web.wizardv3.ui.WizardViewModel

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ViewModelModule {
    /**
     * Arguments are passed in constructor order, so any change to WizardViewModel's constructor
     * has to be mirrored here.
     */
    @Provides
    @Singleton
    fun provideWizardViewModel(
        @ApplicationContext context: Context,
        igniteConnector: IgniteConnector,
        mainRepo: MainRepo,
        optInFotaStorageUtils: OptInFotaStorageUtils,
        odfeHelper: OdfeHelper,
        dynamicResponseStorageUtils: DynamicResponseStorageUtils,
        dbHelper: DBHelper,
    ): WizardViewModel =
        WizardViewModel(
            context,
            igniteConnector,
            mainRepo,
            optInFotaStorageUtils,
            odfeHelper,
            dynamicResponseStorageUtils,
            dbHelper,
        )
}
