/*
 * Supplies MainRepo from AppListModule with no inputs. The factory therefore holds no state, and
 * one shared instance serves every create() call.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import com.welsavel.igniteui.MainRepo;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AppListModule_ProvideMainRepoFactory implements Factory<MainRepo> {
  @Override
  public MainRepo get() {
    return provideMainRepo();
  }

  public static AppListModule_ProvideMainRepoFactory create() {
    // Every call returns the same factory object instead of allocating a new one.
    return InstanceHolder.INSTANCE;
  }

  public static MainRepo provideMainRepo() {
    return Preconditions.checkNotNullFromProvides(AppListModule.INSTANCE.provideMainRepo());
  }

  /**
   * The nested holder class defers building the shared factory until create() first touches it,
   * relying on Java's lazy class initialisation.
   */
  public abstract static class InstanceHolder {
    public static final AppListModule_ProvideMainRepoFactory INSTANCE = new AppListModule_ProvideMainRepoFactory();
  }
}
