/*
 * Base receiver that injects ClientReceiver's fields from the application's component the first
 * time onReceive runs, and not again for that instance.
 */
package com.welsavel.ignite.cl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ClientReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  /**
   * Injects on the first broadcast; ClientReceiver.onReceive calls this before using its fields.
   */
  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    // Double-checked locking: the volatile flag skips the lock once it is set, and the recheck
    // under the lock stops two concurrent broadcasts from both injecting.
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((ClientReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectClientReceiver(UnsafeCasts.<ClientReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
