/*
 * Dagger MembersInjector that fills the eight endpoint fields of an IgniteRemoteService. It holds
 * one Provider per field. On injectMembers it asks each provider for an instance and assigns it
 * through a static setter for that field. The static setters take the service and the value
 * directly and need no injector instance.
 */
package com.welsavel.ignite.cl;

import com.welsavel.ignite.cl.endpoint.ActionsIgniteApiEndpoint;
import com.welsavel.ignite.cl.endpoint.ApplicationsIgniteApiEndpoints;
import com.welsavel.ignite.cl.endpoint.AuthorizationIgniteApiEndpoints;
import com.welsavel.ignite.cl.endpoint.InstallationIgniteApiEndpoint;
import com.welsavel.ignite.cl.endpoint.LogIgniteApiEndpoint;
import com.welsavel.ignite.cl.endpoint.PropertyIgniteApiEndpoint;
import com.welsavel.ignite.cl.endpoint.TaskIgniteApiEndpoints;
import com.welsavel.ignite.cl.endpoint.VersionIgniteApiEndpoint;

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
public final class IgniteRemoteService_MembersInjector implements MembersInjector<IgniteRemoteService> {
  // There is one provider per injected field. get is called on each provider at injection time,
  // not here, so whether a service receives a shared or a fresh endpoint depends on that
  // provider's binding.
  private final Provider<AuthorizationIgniteApiEndpoints> authorizationApiEndpointsProvider;

  private final Provider<LogIgniteApiEndpoint> logApiEndpointProvider;

  private final Provider<VersionIgniteApiEndpoint> versionApiEndpointProvider;

  private final Provider<InstallationIgniteApiEndpoint> installationApiEndpointProvider;

  private final Provider<PropertyIgniteApiEndpoint> propertiesApiEndpointProvider;

  private final Provider<ApplicationsIgniteApiEndpoints> applicationsApiEndpointProvider;

  private final Provider<TaskIgniteApiEndpoints> taskApiEndpointsProvider;

  private final Provider<ActionsIgniteApiEndpoint> actionsEndpointProvider;

  public IgniteRemoteService_MembersInjector(
      Provider<AuthorizationIgniteApiEndpoints> authorizationApiEndpointsProvider,
      Provider<LogIgniteApiEndpoint> logApiEndpointProvider,
      Provider<VersionIgniteApiEndpoint> versionApiEndpointProvider,
      Provider<InstallationIgniteApiEndpoint> installationApiEndpointProvider,
      Provider<PropertyIgniteApiEndpoint> propertiesApiEndpointProvider,
      Provider<ApplicationsIgniteApiEndpoints> applicationsApiEndpointProvider,
      Provider<TaskIgniteApiEndpoints> taskApiEndpointsProvider,
      Provider<ActionsIgniteApiEndpoint> actionsEndpointProvider) {
    // The constructor only stores the providers; nothing is resolved until injectMembers.
    this.authorizationApiEndpointsProvider = authorizationApiEndpointsProvider;
    this.logApiEndpointProvider = logApiEndpointProvider;
    this.versionApiEndpointProvider = versionApiEndpointProvider;
    this.installationApiEndpointProvider = installationApiEndpointProvider;
    this.propertiesApiEndpointProvider = propertiesApiEndpointProvider;
    this.applicationsApiEndpointProvider = applicationsApiEndpointProvider;
    this.taskApiEndpointsProvider = taskApiEndpointsProvider;
    this.actionsEndpointProvider = actionsEndpointProvider;
  }

  public static MembersInjector<IgniteRemoteService> create(
      Provider<AuthorizationIgniteApiEndpoints> authorizationApiEndpointsProvider,
      Provider<LogIgniteApiEndpoint> logApiEndpointProvider,
      Provider<VersionIgniteApiEndpoint> versionApiEndpointProvider,
      Provider<InstallationIgniteApiEndpoint> installationApiEndpointProvider,
      Provider<PropertyIgniteApiEndpoint> propertiesApiEndpointProvider,
      Provider<ApplicationsIgniteApiEndpoints> applicationsApiEndpointProvider,
      Provider<TaskIgniteApiEndpoints> taskApiEndpointsProvider,
      Provider<ActionsIgniteApiEndpoint> actionsEndpointProvider) {
    // create is a static factory equal to the constructor, taking the providers in the same order:
    // authorization, log, version, installation, properties, applications, task, actions.
    return new IgniteRemoteService_MembersInjector(authorizationApiEndpointsProvider, logApiEndpointProvider, versionApiEndpointProvider, installationApiEndpointProvider, propertiesApiEndpointProvider, applicationsApiEndpointProvider, taskApiEndpointsProvider, actionsEndpointProvider);
  }

  @Override
  public void injectMembers(IgniteRemoteService instance) {
    // Fields are set in this order, each from one provider.get call. If a provider throws, the
    // later fields stay unset, and reading them as lateinit properties would then fail.
    injectAuthorizationApiEndpoints(instance, authorizationApiEndpointsProvider.get());
    injectLogApiEndpoint(instance, logApiEndpointProvider.get());
    injectVersionApiEndpoint(instance, versionApiEndpointProvider.get());
    injectInstallationApiEndpoint(instance, installationApiEndpointProvider.get());
    injectPropertiesApiEndpoint(instance, propertiesApiEndpointProvider.get());
    injectApplicationsApiEndpoint(instance, applicationsApiEndpointProvider.get());
    injectTaskApiEndpoints(instance, taskApiEndpointsProvider.get());
    injectActionsEndpoint(instance, actionsEndpointProvider.get());
  }

  // Sets the endpoint that the service's binder uses for authenticate. The annotation names the
  // Kotlin property being injected. The backing field is assigned directly, with no null check.
  @InjectedFieldSignature("com.welsavel.ignite.cl.IgniteRemoteService.authorizationApiEndpoints")
  public static void injectAuthorizationApiEndpoints(IgniteRemoteService instance,
      AuthorizationIgniteApiEndpoints authorizationApiEndpoints) {
    instance.authorizationApiEndpoints = authorizationApiEndpoints;
  }

  // Sets the endpoint that the binder's log call is forwarded to, the only endpoint called without
  // a callback.
  @InjectedFieldSignature("com.welsavel.ignite.cl.IgniteRemoteService.logApiEndpoint")
  public static void injectLogApiEndpoint(IgniteRemoteService instance,
      LogIgniteApiEndpoint logApiEndpoint) {
    instance.logApiEndpoint = logApiEndpoint;
  }

  // Sets the endpoint invoked by version, whose String result goes straight back to the binding
  // client.
  @InjectedFieldSignature("com.welsavel.ignite.cl.IgniteRemoteService.versionApiEndpoint")
  public static void injectVersionApiEndpoint(IgniteRemoteService instance,
      VersionIgniteApiEndpoint versionApiEndpoint) {
    instance.versionApiEndpoint = versionApiEndpoint;
  }

  // Sets the endpoint invoked for install, which receives the nullable data string and defaulted
  // bundles.
  @InjectedFieldSignature("com.welsavel.ignite.cl.IgniteRemoteService.installationApiEndpoint")
  public static void injectInstallationApiEndpoint(IgniteRemoteService instance,
      InstallationIgniteApiEndpoint installationApiEndpoint) {
    instance.installationApiEndpoint = installationApiEndpoint;
  }

  // Sets the endpoint invoked for getProperty.
  @InjectedFieldSignature("com.welsavel.ignite.cl.IgniteRemoteService.propertiesApiEndpoint")
  public static void injectPropertiesApiEndpoint(IgniteRemoteService instance,
      PropertyIgniteApiEndpoint propertiesApiEndpoint) {
    instance.propertiesApiEndpoint = propertiesApiEndpoint;
  }

  // The field is internal in Kotlin; its backing field is public on the JVM, so it is set directly.
  @InjectedFieldSignature("com.welsavel.ignite.cl.IgniteRemoteService.applicationsApiEndpoint")
  public static void injectApplicationsApiEndpoint(IgniteRemoteService instance,
      ApplicationsIgniteApiEndpoints applicationsApiEndpoint) {
    // This endpoint serves getApplications, getApplicationDetails and getInventory on the binder.
    instance.applicationsApiEndpoint = applicationsApiEndpoint;
  }

  // Sets the one endpoint that serves both getTaskInfo and cancel.
  @InjectedFieldSignature("com.welsavel.ignite.cl.IgniteRemoteService.taskApiEndpoints")
  public static void injectTaskApiEndpoints(IgniteRemoteService instance,
      TaskIgniteApiEndpoints taskApiEndpoints) {
    instance.taskApiEndpoints = taskApiEndpoints;
  }

  // Sets the endpoint for launch, which receives metadata without a null default.
  @InjectedFieldSignature("com.welsavel.ignite.cl.IgniteRemoteService.actionsEndpoint")
  public static void injectActionsEndpoint(IgniteRemoteService instance,
      ActionsIgniteApiEndpoint actionsEndpoint) {
    instance.actionsEndpoint = actionsEndpoint;
  }
}
