/*
 * Supplies an OdfeHelper by giving a Context from its provider to
 * CoreModuleProviders.providesOdfeHelper. create wraps the provider, and each get repeats both the
 * provider lookup and the module call.
 */
package com.welsavel.igniteui.di;

import android.content.Context;

import com.welsavel.igniteui.odfe.OdfeHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Scope metadata says Singleton and the Context is ApplicationContext-qualified. No instance is
 * cached inside this class.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvidesOdfeHelperFactory implements Factory<OdfeHelper> {
  public final Provider<Context> contextProvider;

  public CoreModule_CoreModuleProviders_ProvidesOdfeHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OdfeHelper get() {
    // The Context is read from the provider on every call.
    return providesOdfeHelper(contextProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvidesOdfeHelperFactory create(
      Provider<Context> contextProvider) {
    return new CoreModule_CoreModuleProviders_ProvidesOdfeHelperFactory(contextProvider);
  }

  public static OdfeHelper providesOdfeHelper(Context context) {
    // A null from the module raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.providesOdfeHelper(context));
  }
}
