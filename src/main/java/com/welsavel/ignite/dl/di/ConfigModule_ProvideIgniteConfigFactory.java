/*
 * Adapts ConfigModule.provideIgniteConfig to Dagger's Factory. get() hands the held module to the
 * static provideIgniteConfig, which calls the module and checks the result before returning it.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.config.IgniteConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Unscoped: every get() asks the module, which reads the engine controller's current config.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ConfigModule_ProvideIgniteConfigFactory implements Factory<IgniteConfig> {
  private final ConfigModule module;

  public ConfigModule_ProvideIgniteConfigFactory(ConfigModule module) {
    this.module = module;
  }

  @Override
  public IgniteConfig get() {
    return provideIgniteConfig(module);
  }

  public static ConfigModule_ProvideIgniteConfigFactory create(ConfigModule module) {
    return new ConfigModule_ProvideIgniteConfigFactory(module);
  }

  public static IgniteConfig provideIgniteConfig(ConfigModule instance) {
    // Throws NullPointerException if the controller's config is null, so injection fails at once
    // instead of passing null on.
    return Preconditions.checkNotNullFromProvides(instance.provideIgniteConfig());
  }
}
