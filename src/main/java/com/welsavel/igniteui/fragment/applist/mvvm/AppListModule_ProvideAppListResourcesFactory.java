/*
 * Supplies AppListResources to Dagger by taking a Context from the stored provider and passing it
 * to the shared AppListModule instance. The qualifier metadata marks that Context as the
 * application context, and the scope metadata records singleton scope. A null result from the
 * module is rejected before it reaches any caller.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import android.content.Context;

import com.welsavel.igniteui.util.AppListResources;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppListModule_ProvideAppListResourcesFactory implements Factory<AppListResources> {
  public final Provider<Context> contextProvider;

  public AppListModule_ProvideAppListResourcesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppListResources get() {
    // A fresh Context is resolved on every call, and nothing is cached in this class. Reusing a
    // single AppListResources across calls depends on whoever holds this factory.
    return provideAppListResources(contextProvider.get());
  }

  public static AppListModule_ProvideAppListResourcesFactory create(
      Provider<Context> contextProvider) {
    return new AppListModule_ProvideAppListResourcesFactory(contextProvider);
  }

  public static AppListResources provideAppListResources(Context context) {
    return Preconditions.checkNotNullFromProvides(AppListModule.INSTANCE.provideAppListResources(context));
  }
}
