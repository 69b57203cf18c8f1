/*
 * Supplies ApplicationDao. get() first resolves the database through its provider, then passes it
 * with the module to the static method, which calls provideApplicationDao and rejects a null
 * result.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.dl.IgniteDatabase;
import com.welsavel.ignite.dl.daos.ApplicationDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The factory returns a DAO on every get(). Reuse of one DAO comes from the component honouring
 * the Singleton scope recorded here.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideApplicationDaoFactory implements Factory<ApplicationDao> {
  private final DatabaseModule module;

  /**
   * Resolved at each get() rather than in the constructor, so building this factory does not build
   * the database.
   */
  private final Provider<IgniteDatabase> databaseProvider;

  public DatabaseModule_ProvideApplicationDaoFactory(DatabaseModule module, Provider<IgniteDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ApplicationDao get() {
    return provideApplicationDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideApplicationDaoFactory create(DatabaseModule module, Provider<IgniteDatabase> databaseProvider) {
    return new DatabaseModule_ProvideApplicationDaoFactory(module, databaseProvider);
  }

  public static ApplicationDao provideApplicationDao(DatabaseModule instance, IgniteDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideApplicationDao(database));
  }
}
