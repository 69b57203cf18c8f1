/*
 * Supplies IgniteApiAuthenticationRemoteService. It holds the module and a provider of the
 * Retrofit service factory; get() resolves that provider and hands both to the static method,
 * which returns the module's result or throws NullPointerException on null.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.dl.remote.IgniteApiAuthenticationRemoteService;
import com.welsavel.ignite.dl.remote.IgniteApiRetrofitServiceFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Unscoped, as the empty ScopeMetadata shows: the component keeps no copy, so every request ends
 * in a fresh create call.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RemoteDataModule_ProvideApiAuthenticationServiceFactory implements Factory<IgniteApiAuthenticationRemoteService> {
  private final RemoteDataModule module;

  private final Provider<IgniteApiRetrofitServiceFactory> factoryProvider;

  public RemoteDataModule_ProvideApiAuthenticationServiceFactory(RemoteDataModule module, Provider<IgniteApiRetrofitServiceFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public IgniteApiAuthenticationRemoteService get() {
    // Every call runs provideApiAuthenticationService, which calls create with the authentication
    // interface's class.
    return provideApiAuthenticationService(module, factoryProvider.get());
  }

  public static RemoteDataModule_ProvideApiAuthenticationServiceFactory create(RemoteDataModule module, Provider<IgniteApiRetrofitServiceFactory> factoryProvider) {
    return new RemoteDataModule_ProvideApiAuthenticationServiceFactory(module, factoryProvider);
  }

  public static IgniteApiAuthenticationRemoteService provideApiAuthenticationService(RemoteDataModule instance, IgniteApiRetrofitServiceFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiAuthenticationService(factory));
  }
}
