/*
 * Supplies UserConfig to the Dagger graph with no dependencies other than the module itself. get()
 * calls the module's provideUserConfig on each call. The static create and provideUserConfig let
 * callers build the factory or call the module directly.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.config.UserConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RepositoryModule_RepositoryModuleProviders_ProvideUserConfigFactory implements Factory<UserConfig> {
  private final RepositoryModule.RepositoryModuleProviders module;

  public RepositoryModule_RepositoryModuleProviders_ProvideUserConfigFactory(RepositoryModule.RepositoryModuleProviders module) {
    this.module = module;
  }

  @Override
  public UserConfig get() {
    return provideUserConfig(module);
  }

  public static RepositoryModule_RepositoryModuleProviders_ProvideUserConfigFactory create(RepositoryModule.RepositoryModuleProviders module) {
    return new RepositoryModule_RepositoryModuleProviders_ProvideUserConfigFactory(module);
  }

  public static UserConfig provideUserConfig(RepositoryModule.RepositoryModuleProviders instance) {
    // NullPointerException here if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideUserConfig());
  }
}
