/*
 * Creates the three remote API service interfaces from the shared IgniteApiRetrofitServiceFactory.
 * None is scoped, so each injection point calls factory.create again.
 */
package com.welsavel.ignite.dl.di

import com.welsavel.ignite.dl.remote.IgniteApiApkFetchRemoteService
import com.welsavel.ignite.dl.remote.IgniteApiAuthenticationRemoteService
import com.welsavel.ignite.dl.remote.IgniteApiPolicyRemoteService
import com.welsavel.ignite.dl.remote.IgniteApiRetrofitServiceFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
class RemoteDataModule {

    /**
     * The class literal tells the factory which interface to implement; the return type is what
     * injection points ask for.
     */
    @Provides
    fun provideApiPolicyService(factory: IgniteApiRetrofitServiceFactory): IgniteApiPolicyRemoteService =
        factory.create(IgniteApiPolicyRemoteService::class.java)

    @Provides
    fun provideApiAuthenticationService(factory: IgniteApiRetrofitServiceFactory): IgniteApiAuthenticationRemoteService =
        factory.create(IgniteApiAuthenticationRemoteService::class.java)

    @Provides
    fun provideApiApkFetchService(factory: IgniteApiRetrofitServiceFactory): IgniteApiApkFetchRemoteService =
        factory.create(IgniteApiApkFetchRemoteService::class.java)
}
