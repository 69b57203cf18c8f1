/*
 * Supplies DynamicResponseStorageUtils by passing a Context from its provider to
 * CoreModuleProviders.providesDynamicResponseStorageUtils. The wrapper built by create keeps only
 * that provider and consults it, along with the module, on every get.
 */
package com.welsavel.igniteui.di;

import android.content.Context;

import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Metadata records Singleton scope and the Hilt ApplicationContext qualifier on the Context. This
 * class itself calls the module on every get.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvidesDynamicResponseStorageUtilsFactory implements Factory<DynamicResponseStorageUtils> {
  public final Provider<Context> contextProvider;

  public CoreModule_CoreModuleProviders_ProvidesDynamicResponseStorageUtilsFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DynamicResponseStorageUtils get() {
    // The Context is pulled from the provider per call.
    return providesDynamicResponseStorageUtils(contextProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvidesDynamicResponseStorageUtilsFactory create(
      Provider<Context> contextProvider) {
    return new CoreModule_CoreModuleProviders_ProvidesDynamicResponseStorageUtilsFactory(contextProvider);
  }

  public static DynamicResponseStorageUtils providesDynamicResponseStorageUtils(Context context) {
    // Throws NullPointerException rather than returning a null storage helper.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.providesDynamicResponseStorageUtils(context));
  }
}
