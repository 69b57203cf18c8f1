package com.welsavel.ignite.dl.di

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.IgniteConfig
import dagger.Module
import dagger.Provides
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The engine configuration, read from the engine controller on every request so a replaced
 * config is seen at once. Classes that only get a Context reach it through [ConfigInterface].
 */
@Module
@InstallIn(SingletonComponent::class)
class ConfigModule {

    @Provides
    fun provideIgniteConfig(): IgniteConfig = Ignite.getDefaultController().igniteConfig

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ConfigInterface {
        fun getIgniteConfig(): IgniteConfig
    }
}
