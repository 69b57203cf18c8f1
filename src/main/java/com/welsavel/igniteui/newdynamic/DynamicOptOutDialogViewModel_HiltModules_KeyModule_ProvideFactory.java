/*
 * Supplies the String key from DynamicOptOutDialogViewModel_HiltModules.KeyModule that marks this
 * view model in Hilt's view model key set. All callers share one factory instance, and every get
 * call reads the key again through provide.
 */
package com.welsavel.igniteui.newdynamic;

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
public final class DynamicOptOutDialogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DynamicOptOutDialogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.instance();
  }

  // checkNotNullFromProvides throws if the module returns null, so get never hands out a null key.
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DynamicOptOutDialogViewModel_HiltModules.KeyModule.provide());
  }

  // Holds the single shared factory that create returns; it is built when this holder class is
  // first loaded.
  public abstract static class InstanceHolder {
    public static final DynamicOptOutDialogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DynamicOptOutDialogViewModel_HiltModules_KeyModule_ProvideFactory();

    public static DynamicOptOutDialogViewModel_HiltModules_KeyModule_ProvideFactory instance() {
      return INSTANCE;
    }
  }
}
