/*
 * Creates TestActivityViewModel instances for injection. get() pulls a MainRepo from the stored
 * provider and passes it to newInstance, so each get() builds a new view model. create() only
 * wraps a provider.
 */
package com.welsavel.igniteui.appdetails.viewmodel;

import com.welsavel.igniteui.MainRepo;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TestActivityViewModel_Factory implements Factory<TestActivityViewModel> {
  /**
   * Read on every get(); whether the same MainRepo comes back each time depends on the provider.
   */
  public final Provider<MainRepo> repoProvider;

  public TestActivityViewModel_Factory(Provider<MainRepo> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public TestActivityViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static TestActivityViewModel_Factory create(Provider<MainRepo> repoProvider) {
    return new TestActivityViewModel_Factory(repoProvider);
  }

  public static TestActivityViewModel newInstance(MainRepo repo) {
    return new TestActivityViewModel(repo);
  }
}
