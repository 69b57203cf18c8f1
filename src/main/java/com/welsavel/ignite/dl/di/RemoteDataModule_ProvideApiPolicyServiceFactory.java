/*
 * Supplies IgniteApiPolicyRemoteService. It keeps only the module and a provider of the Retrofit
 * service factory; get() resolves that provider and passes the result to the static
 * provideApiPolicyService.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.dl.remote.IgniteApiPolicyRemoteService;
import com.welsavel.ignite.dl.remote.IgniteApiRetrofitServiceFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Unscoped: each get() creates the Retrofit service again from the shared factory.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RemoteDataModule_ProvideApiPolicyServiceFactory implements Factory<IgniteApiPolicyRemoteService> {
  private final RemoteDataModule module;

  private final Provider<IgniteApiRetrofitServiceFactory> factoryProvider;

  public RemoteDataModule_ProvideApiPolicyServiceFactory(RemoteDataModule module, Provider<IgniteApiRetrofitServiceFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public IgniteApiPolicyRemoteService get() {
    return provideApiPolicyService(module, factoryProvider.get());
  }

  /**
   * Used to wire the factory from the module and the provider; both are stored unchanged.
   */
  public static RemoteDataModule_ProvideApiPolicyServiceFactory create(RemoteDataModule module, Provider<IgniteApiRetrofitServiceFactory> factoryProvider) {
    return new RemoteDataModule_ProvideApiPolicyServiceFactory(module, factoryProvider);
  }

  public static IgniteApiPolicyRemoteService provideApiPolicyService(RemoteDataModule instance, IgniteApiRetrofitServiceFactory factory) {
    // The module's create result is checked here; a null throws NullPointerException before it
    // reaches the injection point.
    return Preconditions.checkNotNullFromProvides(instance.provideApiPolicyService(factory));
  }
}
