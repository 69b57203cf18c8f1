/*
 * Supplies ThrottableNotificationDao. get() pulls the database from its provider and passes it
 * with the module to the static method, where the module's DAO getter runs and a null result
 * throws NullPointerException.
 */
package com.welsavel.ignite.dl.di;

import com.welsavel.ignite.dl.IgniteDatabase;
import com.welsavel.ignite.dl.daos.ThrottableNotificationDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideThrottableNotificationDaoFactory implements Factory<ThrottableNotificationDao> {
  private final DatabaseModule module;

  /**
   * Read only inside get(), so constructing the factory neither builds nor opens the database.
   */
  private final Provider<IgniteDatabase> databaseProvider;

  public DatabaseModule_ProvideThrottableNotificationDaoFactory(DatabaseModule module, Provider<IgniteDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ThrottableNotificationDao get() {
    // Runs on every call; the single DAO instance comes from the component's Singleton caching,
    // not from this factory.
    return provideThrottableNotificationDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideThrottableNotificationDaoFactory create(DatabaseModule module, Provider<IgniteDatabase> databaseProvider) {
    return new DatabaseModule_ProvideThrottableNotificationDaoFactory(module, databaseProvider);
  }

  public static ThrottableNotificationDao provideThrottableNotificationDao(DatabaseModule instance, IgniteDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideThrottableNotificationDao(database));
  }
}
