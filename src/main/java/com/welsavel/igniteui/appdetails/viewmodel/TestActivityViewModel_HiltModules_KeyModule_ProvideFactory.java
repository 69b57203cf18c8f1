/*
 * Provides the String key for TestActivityViewModel in the Hilt ViewModel key set, qualified by
 * HiltViewModelMap.KeySet. get() defers to the static provide(), and create() returns one
 * stateless instance held by InstanceHolder.
 */
package com.welsavel.igniteui.appdetails.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class TestActivityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TestActivityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    // Throws NullPointerException instead of returning null if
    // TestActivityViewModel_HiltModules.KeyModule.provide() yields null.
    return Preconditions.checkNotNullFromProvides(TestActivityViewModel_HiltModules.KeyModule.provide());
  }

  public abstract static class InstanceHolder {
    /**
     * Initialized once, when InstanceHolder is first loaded.
     */
    public static final TestActivityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TestActivityViewModel_HiltModules_KeyModule_ProvideFactory();

    public static TestActivityViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
