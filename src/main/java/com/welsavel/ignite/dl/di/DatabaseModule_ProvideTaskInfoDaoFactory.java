/*
 * Hands out TaskInfoDao. Each get() asks the database provider for the IgniteDatabase, then the
 * static provideTaskInfoDao calls the module's method on it and rejects null with a
 * NullPointerException.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.dl.IgniteDatabase;
import com.welsavel.ignite.dl.daos.TaskInfoDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * This class keeps no instance. The Singleton recorded in ScopeMetadata tells the component to
 * wrap it so that one DAO is reused.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideTaskInfoDaoFactory implements Factory<TaskInfoDao> {
  private final DatabaseModule module;

  private final Provider<IgniteDatabase> databaseProvider;

  public DatabaseModule_ProvideTaskInfoDaoFactory(DatabaseModule module, Provider<IgniteDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TaskInfoDao get() {
    return provideTaskInfoDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideTaskInfoDaoFactory create(DatabaseModule module, Provider<IgniteDatabase> databaseProvider) {
    return new DatabaseModule_ProvideTaskInfoDaoFactory(module, databaseProvider);
  }

  /**
   * Callable without a factory instance, by code that already holds the module and the database.
   */
  public static TaskInfoDao provideTaskInfoDao(DatabaseModule instance, IgniteDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideTaskInfoDao(database));
  }
}
