/*
 * Supplies an SfbxApi by passing a Context from its provider to SfbxHiltModule.provideSfbxApi. It
 * has no scope metadata and no cache, so each get repeats the lookup and the module call.
 */
package com.welsavel.igniteui.di;

import android.content.Context;

import com.welsavel.igniteui.web.wizard.SfbxApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Records the Hilt ApplicationContext qualifier on the Context dependency.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class SfbxHiltModule_ProvideSfbxApiFactory implements Factory<SfbxApi> {
  public final Provider<Context> contextProvider;

  public SfbxHiltModule_ProvideSfbxApiFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SfbxApi get() {
    // A new Context lookup happens on every get.
    return provideSfbxApi(contextProvider.get());
  }

  public static SfbxHiltModule_ProvideSfbxApiFactory create(Provider<Context> contextProvider) {
    return new SfbxHiltModule_ProvideSfbxApiFactory(contextProvider);
  }

  public static SfbxApi provideSfbxApi(Context context) {
    // Throws NullPointerException if provideSfbxApi returns null.
    return Preconditions.checkNotNullFromProvides(SfbxHiltModule.INSTANCE.provideSfbxApi(context));
  }
}
