/*
 * Exposes the WebViewModel key string as a stateless Dagger factory: get forwards to provide,
 * which calls KeyModule.provide and rejects a null result through
 * Preconditions.checkNotNullFromProvides. create always returns the single INSTANCE from
 * InstanceHolder, which is built when that holder class is first loaded.
 */
package com.welsavel.igniteui.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class WebViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static WebViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(WebViewModel_HiltModules.KeyModule.provide());
  }

  public abstract static class InstanceHolder {
    public static final WebViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WebViewModel_HiltModules_KeyModule_ProvideFactory();

    public static WebViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
