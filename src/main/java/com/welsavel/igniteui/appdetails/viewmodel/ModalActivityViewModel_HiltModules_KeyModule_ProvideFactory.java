/*
 * Provides the String key that places ModalActivityViewModel in HiltViewModelMap.KeySet, taken
 * from ModalActivityViewModel_HiltModules.KeyModule. create() returns one shared, stateless
 * factory.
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
public final class ModalActivityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ModalActivityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return ModalActivityViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.getInstance();
  }

  public static String provide() {
    // If the module method returns null, checkNotNullFromProvides throws here rather than letting
    // null reach the key set.
    return Preconditions.checkNotNullFromProvides(ModalActivityViewModel_HiltModules.KeyModule.provide());
  }

  public abstract static class InstanceHolder {
    /**
     * The singleton is created only when InstanceHolder is first used through create(); every
     * later call returns that same object.
     */
    public static final ModalActivityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ModalActivityViewModel_HiltModules_KeyModule_ProvideFactory();

    public static ModalActivityViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
