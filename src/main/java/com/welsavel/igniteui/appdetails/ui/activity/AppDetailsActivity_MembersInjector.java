/*
 * Sets the two @Inject presenter fields of AppDetailsActivity from Dagger providers. The instance
 * method injectMembers asks each provider for a value and hands it to the matching static setter,
 * which writes the field directly. That works because the fields are package-private and this
 * class sits in the activity's package. The static setters can also be called alone, with a value
 * obtained elsewhere.
 */
package com.welsavel.igniteui.appdetails.ui.activity;

import com.welsavel.igniteui.appdetails.logic.AppDetailsFragmentPresenter;
import com.welsavel.igniteui.appdetails.logic.AppDetailsViewPresenter;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppDetailsActivity_MembersInjector implements MembersInjector<AppDetailsActivity> {
  // Kept until injectMembers runs; create() and the constructor only store the providers.
  private final Provider<AppDetailsFragmentPresenter> appDetailsFragmentPresenterProvider;

  private final Provider<AppDetailsViewPresenter> appDetailsViewPresenterProvider;

  public AppDetailsActivity_MembersInjector(Provider<AppDetailsFragmentPresenter> appDetailsFragmentPresenterProvider,
      Provider<AppDetailsViewPresenter> appDetailsViewPresenterProvider) {
    this.appDetailsFragmentPresenterProvider = appDetailsFragmentPresenterProvider;
    this.appDetailsViewPresenterProvider = appDetailsViewPresenterProvider;
  }

  public static MembersInjector<AppDetailsActivity> create(Provider<AppDetailsFragmentPresenter> appDetailsFragmentPresenterProvider,
      Provider<AppDetailsViewPresenter> appDetailsViewPresenterProvider) {
    return new AppDetailsActivity_MembersInjector(appDetailsFragmentPresenterProvider, appDetailsViewPresenterProvider);
  }

  // Calls get() on each provider every time it runs, so the providers decide whether the activity
  // gets a shared or a fresh presenter; the fragment presenter is set before the view presenter.
  @Override
  public void injectMembers(AppDetailsActivity instance) {
    injectAppDetailsFragmentPresenter(instance, appDetailsFragmentPresenterProvider.get());
    injectAppDetailsViewPresenter(instance, appDetailsViewPresenterProvider.get());
  }

  @InjectedFieldSignature("com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity.appDetailsFragmentPresenter")
  public static void injectAppDetailsFragmentPresenter(AppDetailsActivity instance, AppDetailsFragmentPresenter appDetailsFragmentPresenter) {
    instance.appDetailsFragmentPresenter = appDetailsFragmentPresenter;
  }

  @InjectedFieldSignature("com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity.appDetailsViewPresenter")
  public static void injectAppDetailsViewPresenter(AppDetailsActivity instance, AppDetailsViewPresenter appDetailsViewPresenter) {
    instance.appDetailsViewPresenter = appDetailsViewPresenter;
  }
}
