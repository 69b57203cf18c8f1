/*
 * Provides one CoroutinesDispatcherProvider for the whole singleton component, so every injected
 * class shares the same provider instance.
 */
package com.welsavel.ignite.dl.di

import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class CoroutineDispatcherModule {

    @Provides
    @Singleton
    fun provideCoroutineDispatcherProvider(): CoroutinesDispatcherProvider = CoroutinesDispatcherProvider()
}
