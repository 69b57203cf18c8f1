/*
 * Supplies IgniteApiApkFetchRemoteService. get() resolves the Retrofit service factory through its
 * provider, then the static method passes it to RemoteDataModule.provideApiApkFetchService and
 * throws a NullPointerException if that returns null.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.dl.remote.IgniteApiApkFetchRemoteService;
import com.welsavel.ignite.dl.remote.IgniteApiRetrofitServiceFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Empty ScopeMetadata means unscoped: nothing caches the result, so every injection triggers
 * another create call on the service factory.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RemoteDataModule_ProvideApiApkFetchServiceFactory implements Factory<IgniteApiApkFetchRemoteService> {
  private final RemoteDataModule module;

  /**
   * Resolved on each get(), so the service factory's own binding decides whether one instance is
   * shared between calls.
   */
  private final Provider<IgniteApiRetrofitServiceFactory> factoryProvider;

  public RemoteDataModule_ProvideApiApkFetchServiceFactory(RemoteDataModule module, Provider<IgniteApiRetrofitServiceFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public IgniteApiApkFetchRemoteService get() {
    return provideApiApkFetchService(module, factoryProvider.get());
  }

  public static RemoteDataModule_ProvideApiApkFetchServiceFactory create(RemoteDataModule module, Provider<IgniteApiRetrofitServiceFactory> factoryProvider) {
    return new RemoteDataModule_ProvideApiApkFetchServiceFactory(module, factoryProvider);
  }

  public static IgniteApiApkFetchRemoteService provideApiApkFetchService(RemoteDataModule instance, IgniteApiRetrofitServiceFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiApkFetchService(factory));
  }
}
