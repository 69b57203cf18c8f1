/*
 * Supplies the IntegrationController from an application-qualified Context through AppListModule.
 * get() resolves the Context and forwards it to the static provideIntegrationController, which
 * callers can also use directly when they already have a Context.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import android.content.Context;

import com.welsavel.igniteui.integration.IntegrationController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppListModule_ProvideIntegrationControllerFactory implements Factory<IntegrationController> {
  public final Provider<Context> contextProvider;

  public AppListModule_ProvideIntegrationControllerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IntegrationController get() {
    // No result is cached in this class, so repeated get() calls produce repeated module calls.
    return provideIntegrationController(contextProvider.get());
  }

  public static AppListModule_ProvideIntegrationControllerFactory create(
      Provider<Context> contextProvider) {
    return new AppListModule_ProvideIntegrationControllerFactory(contextProvider);
  }

  public static IntegrationController provideIntegrationController(Context context) {
    // A null result is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppListModule.INSTANCE.provideIntegrationController(context));
  }
}
