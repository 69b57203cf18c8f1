/*
 * Base class for AppDetailsActivity that injects its fields as soon as the activity has a context,
 * and that sends ViewModel creation through the same dependency graph. The constructor registers a
 * context-available listener that calls inject(). inject() reaches the component through a lazily
 * created ActivityComponentManager and hands the activity to the injector at most once. onCreate
 * then takes the SavedStateHandleHolder from that manager, and onDestroy clears it.
 * getDefaultViewModelProviderFactory wraps the superclass factory so ViewModels are built from the
 * component.
 */
package com.welsavel.igniteui.appdetails.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.welsavel.igniteui.activity.PreconditionActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AppDetailsActivity extends PreconditionActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that the unlocked null check in componentManager() sees a fully published manager,
   * even when another thread created it under the lock.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private SavedStateHandleHolder savedStateHandleHolder;

  public Hilt_AppDetailsActivity() {
    // Registering here means subclasses never call inject() themselves, because it runs when the
    // activity first receives a context.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initSavedStateHandleHolder() {
    // The holder is fetched only when the Application hosts the component. Otherwise
    // savedStateHandleHolder stays null, and the null check in onDestroy covers that case.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // A holder that reports itself invalid is given this activity's default creation extras,
      // which SavedStateHandle-backed ViewModels need.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the fast path skips the lock once the manager exists, and the second
    // check stops two threads from each creating one.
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
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  @CallSuper
  public void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    initSavedStateHandleHolder();
  }

  public void inject() {
    // Repeat calls return here, so the listener firing again does not inject the fields a second
    // time.
    if (injected) {
      return;
    }
    injected = true;
    ( (AppDetailsActivity_GeneratedInjector) generatedComponent()).injectAppDetailsActivity( (AppDetailsActivity) UnsafeCasts.<AppDetailsActivity>unsafeCast(this));
  }
}
