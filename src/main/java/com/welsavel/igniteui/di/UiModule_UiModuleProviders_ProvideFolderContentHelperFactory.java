/*
 * Supplies a FolderContentHelper by combining a Context and a FolderContentHelperImplBase, each
 * from its own provider, in UiModuleProviders.provideFolderContentHelper. create stores both
 * providers. Each get reads both of them and calls the module, caching nothing between calls.
 */
package com.welsavel.igniteui.di;

import android.content.Context;

import com.welsavel.ignitefolder.FolderContentHelper;
import com.welsavel.ignitefolder.FolderContentHelperImplBase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Only the Context is marked with the ApplicationContext qualifier; the base provider carries
 * none.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class UiModule_UiModuleProviders_ProvideFolderContentHelperFactory implements Factory<FolderContentHelper> {
  public final Provider<Context> contextProvider;

  public final Provider<FolderContentHelperImplBase> baseProvider;

  public UiModule_UiModuleProviders_ProvideFolderContentHelperFactory(
      Provider<Context> contextProvider, Provider<FolderContentHelperImplBase> baseProvider) {
    this.contextProvider = contextProvider;
    this.baseProvider = baseProvider;
  }

  @Override
  public FolderContentHelper get() {
    // Context is fetched before base, then both are passed to the module method in that order.
    return provideFolderContentHelper(contextProvider.get(), baseProvider.get());
  }

  public static UiModule_UiModuleProviders_ProvideFolderContentHelperFactory create(
      Provider<Context> contextProvider, Provider<FolderContentHelperImplBase> baseProvider) {
    return new UiModule_UiModuleProviders_ProvideFolderContentHelperFactory(contextProvider, baseProvider);
  }

  public static FolderContentHelper provideFolderContentHelper(Context context,
      FolderContentHelperImplBase base) {
    // If the module returns null, this throws NullPointerException instead of passing null on.
    return Preconditions.checkNotNullFromProvides(UiModule.UiModuleProviders.INSTANCE.provideFolderContentHelper(context, base));
  }
}
