/*
 * Supplies the IgniteConnector by passing an application-qualified Context to
 * AppListModule.provideIgniteConnector, with singleton scope recorded in its metadata.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import android.content.Context;

import com.welsavel.igniteui.igniteconnector.IgniteConnector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppListModule_ProvideIgniteConnectorFactory implements Factory<IgniteConnector> {
  public final Provider<Context> contextProvider;

  public AppListModule_ProvideIgniteConnectorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IgniteConnector get() {
    // The Context is resolved on each call, and this class keeps no instance, so a second get()
    // reaches the module again.
    return provideIgniteConnector(contextProvider.get());
  }

  public static AppListModule_ProvideIgniteConnectorFactory create(
      Provider<Context> contextProvider) {
    return new AppListModule_ProvideIgniteConnectorFactory(contextProvider);
  }

  public static IgniteConnector provideIgniteConnector(Context context) {
    // If the module method returns null, it fails here with a NullPointerException instead of
    // passing null into constructors that take an IgniteConnector.
    return Preconditions.checkNotNullFromProvides(AppListModule.INSTANCE.provideIgniteConnector(context));
  }
}
