/*
 * Registers AppSettingsViewModel with Hilt in two halves: BindsModule, in the view model
 * component, puts the instance into a map of ViewModel keyed by the class name string, while
 * KeyModule, in the activity-retained component, adds the same string to a key set. The two
 * strings must match exactly for the map entry to be found.
 */
package com.welsavel.igniteui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(
    topLevelClass = AppSettingsViewModel.class
)
public final class AppSettingsViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @StringKey("com.welsavel.igniteui.viewmodel.AppSettingsViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(AppSettingsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.welsavel.igniteui.viewmodel.AppSettingsViewModel";
    }
  }
}
