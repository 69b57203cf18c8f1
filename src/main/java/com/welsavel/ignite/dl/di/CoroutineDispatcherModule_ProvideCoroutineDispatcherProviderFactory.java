/*
 * Builds the CoroutinesDispatcherProvider binding: get() passes the held module to the static
 * method, which calls the module and rejects a null result. The factory itself creates a new
 * provider on every get(). The Singleton scope recorded in ScopeMetadata is what makes the
 * component cache one and reuse it.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CoroutineDispatcherModule_ProvideCoroutineDispatcherProviderFactory implements Factory<CoroutinesDispatcherProvider> {
  private final CoroutineDispatcherModule module;

  public CoroutineDispatcherModule_ProvideCoroutineDispatcherProviderFactory(CoroutineDispatcherModule module) {
    this.module = module;
  }

  @Override
  public CoroutinesDispatcherProvider get() {
    return provideCoroutineDispatcherProvider(module);
  }

  public static CoroutineDispatcherModule_ProvideCoroutineDispatcherProviderFactory create(CoroutineDispatcherModule module) {
    return new CoroutineDispatcherModule_ProvideCoroutineDispatcherProviderFactory(module);
  }

  public static CoroutinesDispatcherProvider provideCoroutineDispatcherProvider(CoroutineDispatcherModule instance) {
    // Throws NullPointerException if the module ever returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineDispatcherProvider());
  }
}
