/*
 * Supplies ServiceApiJwtValidator to the Dagger graph. get() pulls the application Context from
 * its provider and passes it, with the module, to the module's provideJwtValidator. The static
 * create and provideJwtValidator let callers build this factory or reach the module method without
 * one.
 */
package com.welsavel.ignite.dl.di;

import android.content.Context;

import com.welsavel.ignite.dl.repositories.session.ServiceApiJwtValidator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class RepositoryModule_RepositoryModuleProviders_ProvideJwtValidatorFactory implements Factory<ServiceApiJwtValidator> {
  private final RepositoryModule.RepositoryModuleProviders module;

  /**
   * Qualified as the application Context by the class's qualifier metadata. It is read only when
   * get() runs.
   */
  private final Provider<Context> contextProvider;

  public RepositoryModule_RepositoryModuleProviders_ProvideJwtValidatorFactory(RepositoryModule.RepositoryModuleProviders module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ServiceApiJwtValidator get() {
    // Builds a fresh validator on every call; nothing is held between calls.
    return provideJwtValidator(module, contextProvider.get());
  }

  public static RepositoryModule_RepositoryModuleProviders_ProvideJwtValidatorFactory create(RepositoryModule.RepositoryModuleProviders module, Provider<Context> contextProvider) {
    return new RepositoryModule_RepositoryModuleProviders_ProvideJwtValidatorFactory(module, contextProvider);
  }

  public static ServiceApiJwtValidator provideJwtValidator(RepositoryModule.RepositoryModuleProviders instance, Context context) {
    // A null returned by the module fails here with NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideJwtValidator(context));
  }
}
