/*
 * Supplies OptInFotaStorageUtils by handing the Context from its provider to
 * CoreModuleProviders.providesOptInFotaStorageUtils. The object from create holds only the
 * provider. Every get runs the lookup and the module method again, keeping nothing between calls.
 */
package com.welsavel.igniteui.di;

import android.content.Context;

import com.welsavel.igniteui.fota.OptInFotaStorageUtils;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Records Singleton scope and the ApplicationContext qualifier. The caching that scope implies is
 * not done in this class, which calls the module per get.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvidesOptInFotaStorageUtilsFactory implements Factory<OptInFotaStorageUtils> {
  public final Provider<Context> contextProvider;

  public CoreModule_CoreModuleProviders_ProvidesOptInFotaStorageUtilsFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OptInFotaStorageUtils get() {
    // The Context is obtained from the provider at each call.
    return providesOptInFotaStorageUtils(contextProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvidesOptInFotaStorageUtilsFactory create(
      Provider<Context> contextProvider) {
    return new CoreModule_CoreModuleProviders_ProvidesOptInFotaStorageUtilsFactory(contextProvider);
  }

  public static OptInFotaStorageUtils providesOptInFotaStorageUtils(Context context) {
    // Throws NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.providesOptInFotaStorageUtils(context));
  }
}
