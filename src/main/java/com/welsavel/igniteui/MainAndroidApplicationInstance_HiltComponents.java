/*
 * Declares the Dagger component tree for the app's Hilt setup. SingletonC is the root @Component,
 * and the nested subcomponents cover activity-retained, activity, view model, fragment, view,
 * view-with-fragment and service scopes. Each component implements the generated injector
 * interfaces of the classes injected at its level, which is why the Hilt base classes can cast
 * generatedComponent() to an injector. Builder entry points link parents to children: SingletonC
 * builds the activity-retained and service components, ActivityRetainedC builds ActivityC,
 * ActivityC builds the fragment and view components, and FragmentC builds the view-with-fragment
 * component.
 */
package com.welsavel.igniteui;

import com.welsavel.ignite.bl.di.BLModule;
import com.welsavel.ignite.bl.di.ManagersModule;
import com.welsavel.ignite.cl.IgniteRemoteService_GeneratedInjector;
import com.welsavel.ignite.cl.receiver.ClientReceiver_GeneratedInjector;
import com.welsavel.ignite.dl.di.ConfigModule;
import com.welsavel.ignite.dl.di.CoroutineDispatcherModule;
import com.welsavel.ignite.dl.di.DatabaseModule;
import com.welsavel.ignite.dl.di.RemoteDataModule;
import com.welsavel.ignite.dl.di.RepositoryModule;
import com.welsavel.igniteui.activity.AppDetailsWebViewActivity_GeneratedInjector;
import com.welsavel.igniteui.activity.AppSettingsActivity_GeneratedInjector;
import com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity_GeneratedInjector;
import com.welsavel.igniteui.activity.PrivacyPolicyActivity_GeneratedInjector;
import com.welsavel.igniteui.activity.deeplink.DeepLinkActivity_GeneratedInjector;
import com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity_GeneratedInjector;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment_GeneratedInjector;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsErrorFragment_GeneratedInjector;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsImageSliderFragment_GeneratedInjector;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsLoadingFragment_GeneratedInjector;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsWebViewFragment_GeneratedInjector;
import com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel_HiltModules;
import com.welsavel.igniteui.appdetails.viewmodel.DeepLinkActivityViewModel_HiltModules;
import com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel_HiltModules;
import com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel_HiltModules;
import com.welsavel.igniteui.appdetails.viewmodel.ModalActivityViewModel_HiltModules;
import com.welsavel.igniteui.appdetails.viewmodel.NotificationsActivityViewModel_HiltModules;
import com.welsavel.igniteui.appdetails.viewmodel.TestActivityViewModel_HiltModules;
import com.welsavel.igniteui.di.CoreModule;
import com.welsavel.igniteui.di.SfbxHiltModule;
import com.welsavel.igniteui.di.UiModule;
import com.welsavel.igniteui.di.ViewModelModule;
import com.welsavel.igniteui.fragment.IgniteWizardFragment_GeneratedInjector;
import com.welsavel.igniteui.fragment.InstallPageFragment_GeneratedInjector;
import com.welsavel.igniteui.fragment.WebViewFragment_GeneratedInjector;
import com.welsavel.igniteui.fragment.WelcomeScreenFragment_GeneratedInjector;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListFragment_GeneratedInjector;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListModule;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel_HiltModules;
import com.welsavel.igniteui.menu.ModalActivity_GeneratedInjector;
import com.welsavel.igniteui.menu.ModalWebFragment_GeneratedInjector;
import com.welsavel.igniteui.newdynamic.DynamicOptOutDialogActivity_GeneratedInjector;
import com.welsavel.igniteui.newdynamic.DynamicOptOutDialogViewModel_HiltModules;
import com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver_GeneratedInjector;
import com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver_GeneratedInjector;
import com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver_GeneratedInjector;
import com.welsavel.igniteui.receiver.LocaleChangedBroadcastReceiver_GeneratedInjector;
import com.welsavel.igniteui.receiver.NotificationActionsBroadcastReceiver_GeneratedInjector;
import com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver_GeneratedInjector;
import com.welsavel.igniteui.viewmodel.AppSettingsViewModel_HiltModules;
import com.welsavel.igniteui.viewmodel.WebViewModel_HiltModules;
import com.welsavel.igniteui.web.wizard.SfbxWizardJavascriptHelper;
import com.welsavel.igniteui.web.wizardv3.ui.WizardActivity_GeneratedInjector;
import com.welsavel.igniteui.web.wizardv3.ui.WizardViewModel_HiltModules;

import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Set;

import javax.inject.Singleton;

/**
 * The outer class only groups the nested types; Dagger derives the name
 * DaggerMainAndroidApplicationInstance_HiltComponents_SingletonC from it and SingletonC.
 */
public final class MainAndroidApplicationInstance_HiltComponents {
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements
      ViewWithFragmentComponent,
      GeneratedComponent {
  }

  /**
   * Injects the eleven listed fragments. FragmentEntryPoint supplies the fragments' default view
   * model factory, and FragmentModule adds nothing.
   */
  @Subcomponent(
      modules = {
          FragmentModule.class
      }
  )
  @FragmentScoped
  public abstract static class FragmentC implements
      AppDetailsContentFragment_GeneratedInjector,
      AppDetailsErrorFragment_GeneratedInjector,
      AppDetailsImageSliderFragment_GeneratedInjector,
      AppDetailsLoadingFragment_GeneratedInjector,
      AppDetailsWebViewFragment_GeneratedInjector,
      IgniteWizardFragment_GeneratedInjector,
      InstallPageFragment_GeneratedInjector,
      WebViewFragment_GeneratedInjector,
      WelcomeScreenFragment_GeneratedInjector,
      AppListFragment_GeneratedInjector,
      ModalWebFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
  }

  /**
   * Views built with an activity context use this component. Like ViewWithFragmentC, it has no
   * injectors of its own.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements
      ViewComponent,
      GeneratedComponent {
  }

  /**
   * Holds one BindsModule for each of the twelve Hilt view models. HiltViewModelFactory uses
   * ViewModelFactoriesEntryPoint to get their providers. A view model added here also needs its
   * KeyModule in ActivityRetainedC, or its key will be missing from the key set.
   */
  @Subcomponent(
      modules = {
          AppDetailsViewModel_HiltModules.BindsModule.class,
          AppListViewModel_HiltModules.BindsModule.class,
          AppSettingsViewModel_HiltModules.BindsModule.class,
          DeepLinkActivityViewModel_HiltModules.BindsModule.class,
          DynamicOptOutDialogViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          IgniteViewModel_HiltModules.BindsModule.class,
          MainActivityViewModel_HiltModules.BindsModule.class,
          ModalActivityViewModel_HiltModules.BindsModule.class,
          NotificationsActivityViewModel_HiltModules.BindsModule.class,
          TestActivityViewModel_HiltModules.BindsModule.class,
          WebViewModel_HiltModules.BindsModule.class,
          WizardViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements
      ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
  }

  /**
   * Injects the ten listed activities, including MainActivity, whose injector Hilt_MainActivity
   * casts to. UiModule.ActivityModule adds the app's activity-level bindings.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          ActivityBindingsModule.class,
          ActivityProvidesModule.class,
          UiModule.ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements
      MainActivity_GeneratedInjector,
      AppDetailsWebViewActivity_GeneratedInjector,
      AppSettingsActivity_GeneratedInjector,
      IgniteLauncherLoadingActivity_GeneratedInjector,
      PrivacyPolicyActivity_GeneratedInjector,
      DeepLinkActivity_GeneratedInjector,
      AppDetailsActivity_GeneratedInjector,
      ModalActivity_GeneratedInjector,
      DynamicOptOutDialogActivity_GeneratedInjector,
      WizardActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // HiltViewModelFactory builds a ViewModelC from this builder when it creates a Hilt view model
    // for this activity.
    @Override
    public abstract ViewModelComponentBuilder getViewModelComponentBuilder();

    // The raw Set holds the keys contributed by the KeyModules. The factory checks it to decide
    // whether a requested view model class is a Hilt one.
    @Override
    @HiltViewModelMap.KeySet
    public abstract Set getViewModelKeys();
  }

  /**
   * Lives for the activity across configuration changes. It carries the twelve view model
   * KeyModules and the saved-state module that supplies the SavedStateHandleHolder used in
   * Hilt_MainActivity.
   */
  @Subcomponent(
      modules = {
          AppDetailsViewModel_HiltModules.KeyModule.class,
          AppListViewModel_HiltModules.KeyModule.class,
          AppSettingsViewModel_HiltModules.KeyModule.class,
          DeepLinkActivityViewModel_HiltModules.KeyModule.class,
          DynamicOptOutDialogViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          IgniteViewModel_HiltModules.KeyModule.class,
          MainActivityViewModel_HiltModules.KeyModule.class,
          ActivityRetainedBindingsModule.class,
          ActivityRetainedProvidesModule.class,
          ModalActivityViewModel_HiltModules.KeyModule.class,
          NotificationsActivityViewModel_HiltModules.KeyModule.class,
          TestActivityViewModel_HiltModules.KeyModule.class,
          WebViewModel_HiltModules.KeyModule.class,
          WizardViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements
      ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
  }

  /**
   * Service-scoped component that injects IgniteRemoteService.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements
      IgniteRemoteService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
  }

  /**
   * Root component, built once per application by Hilt_MainAndroidApplicationInstance. The data,
   * business, UI and config modules listed here supply the singleton bindings that every child
   * component inherits.
   */
  @Component(
      modules = {
          AppListModule.class,
          ApplicationContextModule.class,
          BLModule.class,
          ConfigModule.class,
          CoreModule.class,
          CoreModule.CoreModuleProviders.class,
          CoroutineDispatcherModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          SingletonBindingsModule.class,
          SingletonProvidesModule.class,
          ManagersModule.class,
          RemoteDataModule.class,
          RepositoryModule.class,
          RepositoryModule.RepositoryModuleProviders.class,
          SfbxHiltModule.class,
          UiModule.class,
          UiModule.UiModuleProviders.class,
          ViewModelModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements
      ClientReceiver_GeneratedInjector,
      ConfigModule.ConfigInterface,
      MainAndroidApplicationInstance_GeneratedInjector,
      CancelNotificationBroadcastReceiver_GeneratedInjector,
      DeepLinkHandledBroadcastReceiver_GeneratedInjector,
      GlobalNotificationBroadcastReceiver_GeneratedInjector,
      LocaleChangedBroadcastReceiver_GeneratedInjector,
      NotificationActionsBroadcastReceiver_GeneratedInjector,
      SilentInstallNotificationManagerBroadcastReceiver_GeneratedInjector,
      SfbxWizardJavascriptHelper.SfbxWizardJavascriptHelperEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Empty module in FragmentC's module list; it contributes no bindings.
   */
  @Module
  public interface FragmentModule {
  }

  /**
   * This module and ActivityProvidesModule are in ActivityC's module list and contribute no
   * bindings.
   */
  @Module
  public interface ActivityBindingsModule {
  }

  @Module
  public interface ActivityProvidesModule {
  }

  /**
   * This module and ActivityRetainedBindingsModule are in ActivityRetainedC's module list and
   * contribute no bindings.
   */
  @Module
  public interface ActivityRetainedProvidesModule {
  }

  @Module
  public interface ActivityRetainedBindingsModule {
  }

  /**
   * This module and SingletonProvidesModule are in SingletonC's module list and contribute no
   * bindings.
   */
  @Module
  public interface SingletonBindingsModule {
  }

  @Module
  public interface SingletonProvidesModule {
  }
}
