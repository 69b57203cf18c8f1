/*
 * Supplies the String key for NotificationsActivityViewModel in Hilt's ViewModel key set, marked
 * by the HiltViewModelMap.KeySet qualifier. get() and the static provide() both return
 * NotificationsActivityViewModel_HiltModules.KeyModule.provide(). create() always hands back the
 * one shared instance, which keeps no state.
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
public final class NotificationsActivityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static NotificationsActivityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // never receive a null key.
    return Preconditions.checkNotNullFromProvides(NotificationsActivityViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The single instance is created when this holder class is first initialized, on the first
   * access to getInstance or INSTANCE.
   */
  public abstract static class InstanceHolder {
    public static final NotificationsActivityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotificationsActivityViewModel_HiltModules_KeyModule_ProvideFactory();

    public static NotificationsActivityViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
