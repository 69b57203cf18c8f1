/*
 * get() takes the context from its provider and hands it with the module to the static
 * provideDatabase. That calls DatabaseModule.provideDatabase, which runs Room's builder, and the
 * result is checked for null. Every call here builds a new database object, so only the
 * component's caching keeps it single.
 */
package com.welsavel.ignite.dl.di;

import android.content.Context;

import com.welsavel.ignite.dl.IgniteDatabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Opens the service-layer database on the application context; the component keeps the one instance.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class DatabaseModule_ProvideDatabaseFactory implements Factory<IgniteDatabase> {
  private final DatabaseModule module;

  /**
   * This is the context bound under the ApplicationContext qualifier, as the QualifierMetadata
   * records.
   */
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideDatabaseFactory(DatabaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IgniteDatabase get() {
    return provideDatabase(module, contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(DatabaseModule module, Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(module, contextProvider);
  }

  public static IgniteDatabase provideDatabase(DatabaseModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideDatabase(context));
  }
}
