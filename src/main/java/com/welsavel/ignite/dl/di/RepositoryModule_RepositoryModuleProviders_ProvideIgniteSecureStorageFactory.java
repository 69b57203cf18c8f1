/*
 * Supplies IgniteSecureStorage to the Dagger graph. get() takes the application Context from its
 * provider and hands it, with the module instance, to the module's provideIgniteSecureStorage. The
 * static create builds the factory. The static provideIgniteSecureStorage calls the module
 * directly, without a factory instance.
 */
package com.welsavel.ignite.dl.di;

import android.content.Context;

import com.welsavel.ignite.storage.IgniteSecureStorage;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class RepositoryModule_RepositoryModuleProviders_ProvideIgniteSecureStorageFactory implements Factory<IgniteSecureStorage> {
  private final RepositoryModule.RepositoryModuleProviders module;

  /**
   * Resolved on each get(), not when the factory is built, so constructing the factory does not
   * need the Context yet.
   */
  private final Provider<Context> contextProvider;

  public RepositoryModule_RepositoryModuleProviders_ProvideIgniteSecureStorageFactory(RepositoryModule.RepositoryModuleProviders module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IgniteSecureStorage get() {
    // No caching here: each call asks the module again.
    return provideIgniteSecureStorage(module, contextProvider.get());
  }

  public static RepositoryModule_RepositoryModuleProviders_ProvideIgniteSecureStorageFactory create(RepositoryModule.RepositoryModuleProviders module, Provider<Context> contextProvider) {
    return new RepositoryModule_RepositoryModuleProviders_ProvideIgniteSecureStorageFactory(module, contextProvider);
  }

  public static IgniteSecureStorage provideIgniteSecureStorage(RepositoryModule.RepositoryModuleProviders instance, Context context) {
    // If the module method returns null, this throws NullPointerException here, so the null never
    // reaches an injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideIgniteSecureStorage(context));
  }
}
