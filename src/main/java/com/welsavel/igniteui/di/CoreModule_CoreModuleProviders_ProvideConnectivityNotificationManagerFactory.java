/*
 * Supplies a ConnectivityNotificationManager by reading a Context from its provider and handing it
 * to CoreModuleProviders.provideConnectivityNotificationManager. The instance from create holds
 * only that provider, and every get repeats the lookup and the module call.
 */
package com.welsavel.igniteui.di;

import android.content.Context;

import com.welsavel.igniteui.notification.ConnectivityNotificationManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Records that the Context dependency carries the Hilt ApplicationContext qualifier.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvideConnectivityNotificationManagerFactory implements Factory<ConnectivityNotificationManager> {
  public final Provider<Context> contextProvider;

  public CoreModule_CoreModuleProviders_ProvideConnectivityNotificationManagerFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityNotificationManager get() {
    // A fresh Context is taken from the provider on each call.
    return provideConnectivityNotificationManager(contextProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvideConnectivityNotificationManagerFactory create(
      Provider<Context> contextProvider) {
    return new CoreModule_CoreModuleProviders_ProvideConnectivityNotificationManagerFactory(contextProvider);
  }

  public static ConnectivityNotificationManager provideConnectivityNotificationManager(
      Context context) {
    // A null result from the module method makes this throw NullPointerException instead of
    // returning null.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.provideConnectivityNotificationManager(context));
  }
}
