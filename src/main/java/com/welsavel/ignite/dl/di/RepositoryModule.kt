/*
 * Binds each repository interface to its implementation as one shared instance per component.
 * Through the nested module it also supplies unscoped engine objects, built from the application
 * context or read from the engine controller. Injecting a repository interface therefore resolves
 * to its Impl's binding, while the nested providers run again on every request.
 */
package com.welsavel.ignite.dl.di

import android.content.Context
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepositoryImpl
import com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepository
import com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepositoryImpl
import com.welsavel.ignite.dl.repositories.session.ServiceApiJwtValidator
import com.welsavel.ignite.dl.repositories.session.SessionRepository
import com.welsavel.ignite.dl.repositories.session.SessionRepositoryImpl
import com.welsavel.ignite.dl.repositories.task.TasksRepository
import com.welsavel.ignite.dl.repositories.task.TasksRepositoryImpl
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.storage.IgniteSecureStorage
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindApplicationsRepository(implementation: ApplicationsRepositoryImpl): ApplicationsRepository

    @Binds
    @Singleton
    abstract fun bindSessionRepository(implementation: SessionRepositoryImpl): SessionRepository

    @Binds
    @Singleton
    abstract fun bindTasksRepository(implementation: TasksRepositoryImpl): TasksRepository

    @Binds
    @Singleton
    abstract fun bindThrottableNotificationRepository(
        implementation: ThrottableNotificationRepositoryImpl,
    ): ThrottableNotificationRepository

    /**
     * The engine's own objects the repositories work with; each call asks their owner again.
     */
    @Module
    @InstallIn(SingletonComponent::class)
    class RepositoryModuleProviders {

        /**
         * Fails injection with IllegalArgumentException "no ReachabilityManager" when getInstance
         * returns null, rather than passing null to a non-null parameter.
         */
        @Provides
        fun provideReachabilityManger(@ApplicationContext context: Context): ReachabilityManager =
            requireNotNull(ReachabilityManager.getInstance(context)) { "no ReachabilityManager" }

        @Provides
        fun provideJwtValidator(@ApplicationContext context: Context): ServiceApiJwtValidator = ServiceApiJwtValidator(context)

        /**
         * Every request builds a new IgniteSecureStorage object, always with
         * SERVICE_LAYER_STORAGE_NAME as its name.
         */
        @Provides
        fun provideIgniteSecureStorage(@ApplicationContext context: Context): IgniteSecureStorage =
            IgniteSecureStorage(context, SERVICE_LAYER_STORAGE_NAME)

        @Provides
        fun provideAppDataHandler(@ApplicationContext context: Context): AppDataHandler =
            AppDataManager.getNormalAppDataHandler(context)

        /**
         * Read at each request, so a user config replaced on the controller reaches classes
         * injected after that.
         */
        @Provides
        fun provideUserConfig(): UserConfig = Ignite.getDefaultController().userConfig

        companion object {
            const val SERVICE_LAYER_STORAGE_NAME = "IgniteServiceLayerStorage"
        }
    }
}
