/*
 * Supplies OdfeStorageUtils from CoreModuleProviders.providesOdfeStorageUtils, using a Context
 * drawn from the stored provider. create builds the wrapper, and get performs the draw and the
 * module call each time with no stored result.
 */
package com.welsavel.igniteui.di;

import android.content.Context;

import com.welsavel.igniteui.odfe.OdfeStorageUtils;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Marks the binding as Singleton-scoped and the Context as the Hilt application context. get still
 * calls through on every invocation.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvidesOdfeStorageUtilsFactory implements Factory<OdfeStorageUtils> {
  public final Provider<Context> contextProvider;

  public CoreModule_CoreModuleProviders_ProvidesOdfeStorageUtilsFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OdfeStorageUtils get() {
    // The provider is queried anew for each get.
    return providesOdfeStorageUtils(contextProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvidesOdfeStorageUtilsFactory create(
      Provider<Context> contextProvider) {
    return new CoreModule_CoreModuleProviders_ProvidesOdfeStorageUtilsFactory(contextProvider);
  }

  public static OdfeStorageUtils providesOdfeStorageUtils(Context context) {
    // NullPointerException is thrown if the module method returns null.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.providesOdfeStorageUtils(context));
  }
}
