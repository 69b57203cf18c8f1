/*
 * Base activity that wires WizardActivity into Hilt. Each constructor registers a
 * context-available listener that runs inject, which casts the activity component to
 * WizardActivity_GeneratedInjector and injects the subclass. The component manager is built lazily
 * under a lock and shared by generatedComponent and the saved-state setup; onCreate fetches the
 * SavedStateHandleHolder after super.onCreate, and onDestroy clears it. View models requested
 * through this activity go through the Hilt-aware factory returned by
 * getDefaultViewModelProviderFactory.
 */
package com.welsavel.igniteui.web.wizardv3.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_WizardActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the double-checked read in componentManager sees a fully assigned reference
   * written by another thread.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject so that a second onContextAvailable callback does not inject the fields again.
   */
  private boolean injected = false;

  private SavedStateHandleHolder savedStateHandleHolder;

  public Hilt_WizardActivity() {
    this._initHiltInternal();
  }

  public Hilt_WizardActivity(int contentLayoutId) {
    super(contentLayoutId);
    this._initHiltInternal();
  }

  private void _initHiltInternal() {
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initSavedStateHandleHolder() {
    // The holder is fetched only when the application hosts a Hilt component; otherwise
    // savedStateHandleHolder stays null and onDestroy skips clearing it.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      // The flag is set before the injection call, so an injection that throws is not attempted a
      // second time.
      injected = true;
      ((WizardActivity_GeneratedInjector) generatedComponent()).injectWizardActivity(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  @CallSuper
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
