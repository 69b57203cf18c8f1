package com.welsavel.igniteui.di

import android.content.Context
import com.welsavel.ignitefolder.FolderContentHelper
import com.welsavel.ignitefolder.FolderContentHelperImplBase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * Bindings of the UI: the smart-folder content helper, and the activity-scoped module of the UI's
 * activities (it adds nothing to the activity component yet).
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class UiModule {

    @Module
    @InstallIn(SingletonComponent::class)
    object UiModuleProviders {
        /**
         * The process-wide folder helper, set up on the given implementation the first time.
         */
        @Provides
        fun provideFolderContentHelper(
            @ApplicationContext context: Context,
            base: FolderContentHelperImplBase,
        ): FolderContentHelper = FolderContentHelper.init(context, base)
    }

    @Module
    @InstallIn(ActivityComponent::class)
    abstract class ActivityModule
}
