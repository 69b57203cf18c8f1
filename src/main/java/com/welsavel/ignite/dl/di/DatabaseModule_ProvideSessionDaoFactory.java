/*
 * Supplies SessionDao. Each get() resolves the database from its provider and passes it with the
 * module to the static provideSessionDao, which calls the module and throws if it returns null.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.dl.IgniteDatabase;
import com.welsavel.ignite.dl.daos.SessionDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The Singleton scope is only recorded here; caching the DAO is left to the component.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideSessionDaoFactory implements Factory<SessionDao> {
  private final DatabaseModule module;

  /**
   * Held as a provider, not an instance, so the database is only requested when a SessionDao is
   * first needed.
   */
  private final Provider<IgniteDatabase> databaseProvider;

  public DatabaseModule_ProvideSessionDaoFactory(DatabaseModule module, Provider<IgniteDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SessionDao get() {
    return provideSessionDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideSessionDaoFactory create(DatabaseModule module, Provider<IgniteDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSessionDaoFactory(module, databaseProvider);
  }

  public static SessionDao provideSessionDao(DatabaseModule instance, IgniteDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideSessionDao(database));
  }
}
