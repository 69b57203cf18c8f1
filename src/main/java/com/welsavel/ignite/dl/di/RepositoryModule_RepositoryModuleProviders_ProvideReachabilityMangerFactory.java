/*
 * Supplies ReachabilityManager to the Dagger graph. get() fetches the application Context lazily
 * from its provider and forwards it, with the module instance, to the module method. The
 * misspelled Manger in the names matches the module's method and must stay as it is for the
 * binding to line up. The static create and provideReachabilityManger let callers build the
 * factory or reach the module method without one.
 */
package com.welsavel.ignite.dl.di;

import android.content.Context;

import com.welsavel.ignite.jobs.reachability.ReachabilityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Unscoped, as every RepositoryModuleProviders binding: the module is asked on each get().
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class RepositoryModule_RepositoryModuleProviders_ProvideReachabilityMangerFactory implements Factory<ReachabilityManager> {
  private final RepositoryModule.RepositoryModuleProviders module;

  /**
   * Resolved per get() call, so building the factory does not resolve the Context.
   */
  private final Provider<Context> contextProvider;

  public RepositoryModule_RepositoryModuleProviders_ProvideReachabilityMangerFactory(RepositoryModule.RepositoryModuleProviders module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ReachabilityManager get() {
    return provideReachabilityManger(module, contextProvider.get());
  }

  public static RepositoryModule_RepositoryModuleProviders_ProvideReachabilityMangerFactory create(RepositoryModule.RepositoryModuleProviders module, Provider<Context> contextProvider) {
    return new RepositoryModule_RepositoryModuleProviders_ProvideReachabilityMangerFactory(module, contextProvider);
  }

  public static ReachabilityManager provideReachabilityManger(RepositoryModule.RepositoryModuleProviders instance, Context context) {
    // A null from the module throws NullPointerException here rather than being handed to the
    // caller.
    return Preconditions.checkNotNullFromProvides(instance.provideReachabilityManger(context));
  }
}
