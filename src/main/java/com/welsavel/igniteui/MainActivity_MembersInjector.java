/*
 * Sets MainActivity's appListViewModel and afterWizardHelper fields from two providers.
 * injectMembers gets one value from each provider per call, the view model first and then the
 * helper. The static inject methods assign a single field, so generated components can set fields
 * directly without building this object.
 */
package com.welsavel.igniteui;

import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel;
import com.welsavel.igniteui.util.AfterWizardHelper;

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
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppListViewModel> appListViewModelProvider;

  private final Provider<AfterWizardHelper> afterWizardHelperProvider;

  public MainActivity_MembersInjector(Provider<AppListViewModel> appListViewModelProvider,
      Provider<AfterWizardHelper> afterWizardHelperProvider) {
    this.appListViewModelProvider = appListViewModelProvider;
    this.afterWizardHelperProvider = afterWizardHelperProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppListViewModel> appListViewModelProvider,
      Provider<AfterWizardHelper> afterWizardHelperProvider) {
    // Takes the providers as given; no value is fetched until injectMembers runs.
    return new MainActivity_MembersInjector(appListViewModelProvider, afterWizardHelperProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAppListViewModel(instance, appListViewModelProvider.get());
    injectAfterWizardHelper(instance, afterWizardHelperProvider.get());
  }

  // The annotation records the target field. Direct assignment from this class means the field
  // can't be private in MainActivity.
  @InjectedFieldSignature("com.welsavel.igniteui.MainActivity.appListViewModel")
  public static void injectAppListViewModel(MainActivity instance,
      AppListViewModel appListViewModel) {
    instance.appListViewModel = appListViewModel;
  }

  @InjectedFieldSignature("com.welsavel.igniteui.MainActivity.afterWizardHelper")
  public static void injectAfterWizardHelper(MainActivity instance,
      AfterWizardHelper afterWizardHelper) {
    instance.afterWizardHelper = afterWizardHelper;
  }
}
