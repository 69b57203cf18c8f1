/*
 * Builds ModalActivityViewModel instances, asking the held MainRepo provider on each get() call
 * and passing the value to the constructor.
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
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ModalActivityViewModel_Factory implements Factory<ModalActivityViewModel> {
  // Raw Provider, so get() casts its value to MainRepo before building the ViewModel.
  public final Provider repoProvider;

  public ModalActivityViewModel_Factory(Provider<MainRepo> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ModalActivityViewModel get() {
    return newInstance((MainRepo) repoProvider.get());
  }

  public static ModalActivityViewModel_Factory create(Provider<MainRepo> repoProvider) {
    return new ModalActivityViewModel_Factory(repoProvider);
  }

  // Lets code that already has a MainRepo create the ViewModel without going through a factory
  // instance.
  public static ModalActivityViewModel newInstance(MainRepo repo) {
    return new ModalActivityViewModel(repo);
  }
}
