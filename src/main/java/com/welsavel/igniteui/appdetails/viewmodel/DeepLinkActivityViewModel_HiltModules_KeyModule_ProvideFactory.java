/*
 * Provides the String map key that registers DeepLinkActivityViewModel in the
 * HiltViewModelMap.KeySet set. The value comes from
 * DeepLinkActivityViewModel_HiltModules.KeyModule, and create() hands out one shared factory
 * instance.
 */
package com.welsavel.igniteui.appdetails.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeepLinkActivityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DeepLinkActivityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return DeepLinkActivityViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.getInstance();
  }

  public static String provide() {
    // The module's return value passes through checkNotNullFromProvides, which throws on null
    // instead of returning it.
    return Preconditions.checkNotNullFromProvides(DeepLinkActivityViewModel_HiltModules.KeyModule.provide());
  }

  public abstract static class InstanceHolder {
    /**
     * The nested holder class delays creating this stateless factory until create() first needs
     * it; after that, every caller shares the same instance.
     */
    public static final DeepLinkActivityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeepLinkActivityViewModel_HiltModules_KeyModule_ProvideFactory();

    public static DeepLinkActivityViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
