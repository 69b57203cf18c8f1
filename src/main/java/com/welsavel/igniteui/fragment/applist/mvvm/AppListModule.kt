package com.welsavel.igniteui.fragment.applist.mvvm

import android.content.Context

import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.fragment.applist.mvvm.business_usecases.AppListUseCases
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.integration.IntegrationController
import com.welsavel.igniteui.util.AppListResources

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * The app list's process-wide objects: one AppListViewModel (shared by MainActivity and the view
 * model map), its use cases, and the connector, integration controller and repo they work on.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppListModule {

    /**
     * The app-list colours and texts of the options received so far; the use cases refresh them
     * when the options change.
     */
    @Provides
    @Singleton
    fun provideAppListResources(@ApplicationContext context: Context): AppListResources =
        AppListResources(context, AndroidApplicationInstance.mainRepo.appListOptions.value)

    @Provides
    @Singleton
    fun provideAppListUseCases(
        @ApplicationContext context: Context,
        integrationController: IntegrationController,
        repo: MainRepo,
        igniteConnector: IgniteConnector,
        resources: AppListResources,
    ): AppListUseCases = AppListUseCases(context, integrationController, repo, igniteConnector, resources)

    @Provides
    @Singleton
    fun provideAppListViewModel(
        useCases: AppListUseCases,
        repo: MainRepo,
        igniteConnector: IgniteConnector,
    ): AppListViewModel = AppListViewModel(useCases, repo, igniteConnector)

    @Provides
    @Singleton
    fun provideIgniteConnector(@ApplicationContext context: Context): IgniteConnector =
        IgniteConnector.getInstance(context)

    @Provides
    @Singleton
    fun provideIntegrationController(@ApplicationContext context: Context): IntegrationController =
        IntegrationController.getInstance(context)

    /**
     * The repo the Application set up (its locale and options are kept there), so every view
     * model of the graph sees the same state as the static callers.
     */
    @Provides
    @Singleton
    fun provideMainRepo(): MainRepo = AndroidApplicationInstance.mainRepo
}
