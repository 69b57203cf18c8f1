/*
 * Supplies AppDataHandler. get() takes the application context from its provider and passes it
 * with the nested module to the static method. That method calls
 * AppDataManager.getNormalAppDataHandler through the module and throws NullPointerException on a
 * null result.
 */
package com.welsavel.ignite.dl.di;

import android.content.Context;

import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Unscoped, with an input qualified as ApplicationContext. The component does not cache the
 * handler, so whether callers share one depends on what getNormalAppDataHandler returns.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class RepositoryModule_RepositoryModuleProviders_ProvideAppDataHandlerFactory implements Factory<AppDataHandler> {
  /**
   * The nested RepositoryModuleProviders instance, not RepositoryModule, since the provider method
   * lives on the nested class.
   */
  private final RepositoryModule.RepositoryModuleProviders module;

  private final Provider<Context> contextProvider;

  public RepositoryModule_RepositoryModuleProviders_ProvideAppDataHandlerFactory(RepositoryModule.RepositoryModuleProviders module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDataHandler get() {
    return provideAppDataHandler(module, contextProvider.get());
  }

  public static RepositoryModule_RepositoryModuleProviders_ProvideAppDataHandlerFactory create(RepositoryModule.RepositoryModuleProviders module, Provider<Context> contextProvider) {
    return new RepositoryModule_RepositoryModuleProviders_ProvideAppDataHandlerFactory(module, contextProvider);
  }

  public static AppDataHandler provideAppDataHandler(RepositoryModule.RepositoryModuleProviders instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppDataHandler(context));
  }
}
