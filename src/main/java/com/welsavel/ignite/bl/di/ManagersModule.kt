package com.welsavel.ignite.bl.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The managers (ApplicationsManager, SessionManager, TaskManagerV2, FileManager) are built
 * through their @Inject constructors; this module adds no bindings of its own.
 */
@Module
@InstallIn(SingletonComponent::class)
class ManagersModule
