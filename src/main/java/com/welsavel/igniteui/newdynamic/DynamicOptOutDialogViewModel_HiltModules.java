/*
 * Registers DynamicOptOutDialogViewModel with Hilt's view-model lookup in two halves keyed by the
 * same class-name string. BindsModule puts the view model into the ViewModelComponent's map of
 * view models. KeyModule adds the key to the set that the activity-retained component provides.
 */
package com.welsavel.igniteui.newdynamic;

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
    topLevelClass = DynamicOptOutDialogViewModel.class
)
public final class DynamicOptOutDialogViewModel_HiltModules {
  /**
   * Never instantiated; the class only groups the two modules.
   */
  private DynamicOptOutDialogViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.welsavel.igniteui.newdynamic.DynamicOptOutDialogViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(DynamicOptOutDialogViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // The same literal as the StringKey above.
      return "com.welsavel.igniteui.newdynamic.DynamicOptOutDialogViewModel";
    }
  }
}
