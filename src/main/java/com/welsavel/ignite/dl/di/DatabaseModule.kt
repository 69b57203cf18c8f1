/*
 * Opens the database once on the application context and hands out its four DAOs as singletons,
 * each taken from that same database instance.
 */
package com.welsavel.ignite.dl.di

import android.content.Context
import androidx.room.Room
import com.welsavel.ignite.dl.IgniteDatabase
import com.welsavel.ignite.dl.daos.ApplicationDao
import com.welsavel.ignite.dl.daos.SessionDao
import com.welsavel.ignite.dl.daos.TaskInfoDao
import com.welsavel.ignite.dl.daos.ThrottableNotificationDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class DatabaseModule {

    /**
     * The builder registers no migrations. Any schema change therefore needs a higher version in
     * IgniteDatabase plus a migration added here, or Room fails when it opens an older file.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): IgniteDatabase =
        Room.databaseBuilder(context, IgniteDatabase::class.java, IgniteDatabase.DATABASE_NAME).build()

    /**
     * The DAO providers depend on the IgniteDatabase binding, so requesting any DAO first builds
     * the database.
     */
    @Provides
    @Singleton
    fun provideApplicationDao(database: IgniteDatabase): ApplicationDao = database.applicationDao()

    @Provides
    @Singleton
    fun provideTaskInfoDao(database: IgniteDatabase): TaskInfoDao = database.taskInfoDao()

    @Provides
    @Singleton
    fun provideSessionDao(database: IgniteDatabase): SessionDao = database.sessionDao()

    @Provides
    @Singleton
    fun provideThrottableNotificationDao(database: IgniteDatabase): ThrottableNotificationDao =
        database.throttableNotificationDao()
}
