/*
 * Exposes the String key that AppListViewModel_HiltModules.KeyModule supplies for Hilt's ViewModel
 * key set, as its qualifier metadata names it. It needs no inputs, so create() always hands out
 * one shared instance.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
@DaggerGenerated
public final class AppListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AppListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null key from KeyModule.provide() raises a NullPointerException here instead of entering
    // the key set.
    return Preconditions.checkNotNullFromProvides(AppListViewModel_HiltModules.KeyModule.provide());
  }

  public abstract static class InstanceHolder {
    public static final AppListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
