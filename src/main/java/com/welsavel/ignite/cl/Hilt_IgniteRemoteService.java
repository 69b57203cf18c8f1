/*
 * Base service that gives IgniteRemoteService a lazily built ServiceComponentManager and injects
 * its fields once in onCreate, through the component cast to
 * IgniteRemoteService_GeneratedInjector.
 */
package com.welsavel.ignite.cl;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_IgniteRemoteService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  /**
   * The endpoints are injected before super.onCreate, so they are set before onBind can run.
   */
  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // null check under the lock stops two threads from each building a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected void inject() {
    // The injected flag makes inject idempotent, so a second call keeps the endpoints set by the
    // first.
    if (!injected) {
      injected = true;
      ((IgniteRemoteService_GeneratedInjector) this.generatedComponent()).injectIgniteRemoteService(UnsafeCasts.<IgniteRemoteService>unsafeCast(this));
    }
  }
}
