/*
 * Fills the three @Inject fields of AppDetailsContentFragment, the engine controller and the two
 * presenters, from Dagger providers. injectMembers takes one value from each provider and passes
 * it to the static setter for that field. Each setter assigns the package-private field directly,
 * which is why this class shares the fragment's package. create() does the same as the
 * constructor, and the static setters can be used on their own to set a single field.
 */
package com.welsavel.igniteui.appdetails.ui.fragment;

import com.welsavel.ignite.controller.IgniteEngineController;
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
public final class AppDetailsContentFragment_MembersInjector implements MembersInjector<AppDetailsContentFragment> {
  // Stored once at construction and read again on every injectMembers call.
  private final Provider<IgniteEngineController> igniteEngineControllerProvider;

  private final Provider<AppDetailsViewPresenter> appDetailsViewPresenterProvider;

  private final Provider<AppDetailsFragmentPresenter> appDetailsFragmentPresenterProvider;

  public AppDetailsContentFragment_MembersInjector(Provider<IgniteEngineController> igniteEngineControllerProvider,
      Provider<AppDetailsViewPresenter> appDetailsViewPresenterProvider,
      Provider<AppDetailsFragmentPresenter> appDetailsFragmentPresenterProvider) {
    this.igniteEngineControllerProvider = igniteEngineControllerProvider;
    this.appDetailsViewPresenterProvider = appDetailsViewPresenterProvider;
    this.appDetailsFragmentPresenterProvider = appDetailsFragmentPresenterProvider;
  }

  public static MembersInjector<AppDetailsContentFragment> create(Provider<IgniteEngineController> igniteEngineControllerProvider,
      Provider<AppDetailsViewPresenter> appDetailsViewPresenterProvider,
      Provider<AppDetailsFragmentPresenter> appDetailsFragmentPresenterProvider) {
    return new AppDetailsContentFragment_MembersInjector(igniteEngineControllerProvider, appDetailsViewPresenterProvider, appDetailsFragmentPresenterProvider);
  }

  // Sets the fields in a fixed order: engine controller, then view presenter, then fragment
  // presenter. Each run calls get() again, so injecting the same fragment twice may give it new
  // instances if the providers hand out new ones.
  @Override
  public void injectMembers(AppDetailsContentFragment instance) {
    injectIgniteEngineController(instance, igniteEngineControllerProvider.get());
    injectAppDetailsViewPresenter(instance, appDetailsViewPresenterProvider.get());
    injectAppDetailsFragmentPresenter(instance, appDetailsFragmentPresenterProvider.get());
  }

  // Overwrites any value already in the field; a null argument is stored as it is, since nothing
  // here checks it.
  @InjectedFieldSignature("com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment.igniteEngineController")
  public static void injectIgniteEngineController(AppDetailsContentFragment instance, IgniteEngineController igniteEngineController) {
    instance.igniteEngineController = igniteEngineController;
  }

  @InjectedFieldSignature("com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment.appDetailsViewPresenter")
  public static void injectAppDetailsViewPresenter(AppDetailsContentFragment instance, AppDetailsViewPresenter appDetailsViewPresenter) {
    instance.appDetailsViewPresenter = appDetailsViewPresenter;
  }

  @InjectedFieldSignature("com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment.appDetailsFragmentPresenter")
  public static void injectAppDetailsFragmentPresenter(AppDetailsContentFragment instance, AppDetailsFragmentPresenter appDetailsFragmentPresenter) {
    instance.appDetailsFragmentPresenter = appDetailsFragmentPresenter;
  }
}
