/*
 * Supplies SfbxApi to the singleton component, constructed from the application context.
 */
package com.welsavel.igniteui.di

import android.content.Context

import com.welsavel.igniteui.web.wizard.SfbxApi

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object SfbxHiltModule {

    /**
     * No scope annotation, so every injection point receives a new SfbxApi.
     */
    @Provides
    fun provideSfbxApi(
        @ApplicationContext context: Context,
    ): SfbxApi = SfbxApi(context)
}
