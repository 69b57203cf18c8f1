/*
 * Hilt base for the application. Its component manager wraps a supplier that builds the Dagger
 * singleton component, with this application as the context module. onCreate injects
 * MainAndroidApplicationInstance through that component, guarded so that it happens once, before
 * the parent onCreate runs.
 */
package com.welsavel.igniteui;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MainAndroidApplicationInstance extends AndroidApplicationInstance
    implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
        // The builder is called by the component manager when the component is first needed, not
        // when this field is set.
        return DaggerMainAndroidApplicationInstance_HiltComponents_SingletonC.builder()
            .applicationContextModule(new ApplicationContextModule(Hilt_MainAndroidApplicationInstance.this))
            .build();
      }
    });

  private boolean injected = false;

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((MainAndroidApplicationInstance_GeneratedInjector) generatedComponent())
          .injectMainAndroidApplicationInstance(UnsafeCasts.<MainAndroidApplicationInstance>unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injecting before super.onCreate means AndroidApplicationInstance.onCreate already sees
    // injected fields.
    hiltInternalInject();
    super.onCreate();
  }
}
