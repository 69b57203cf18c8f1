/*
 * Sets the igniteFacade field of a ClientReceiver from a provider. create wraps the provider, and
 * injectMembers takes one facade from it and assigns it through the static injectIgniteFacade. The
 * field is set only after construction, so ClientReceiver cannot use it before injection.
 */
package com.welsavel.ignite.cl.receiver;

import com.welsavel.ignite.bl.IIgniteFacade;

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
public final class ClientReceiver_MembersInjector implements MembersInjector<ClientReceiver> {
  private final Provider<IIgniteFacade> igniteFacadeProvider;

  public ClientReceiver_MembersInjector(Provider<IIgniteFacade> igniteFacadeProvider) {
    this.igniteFacadeProvider = igniteFacadeProvider;
  }

  public static MembersInjector<ClientReceiver> create(Provider<IIgniteFacade> igniteFacadeProvider) {
    return new ClientReceiver_MembersInjector(igniteFacadeProvider);
  }

  @Override
  public void injectMembers(ClientReceiver instance) {
    // The provider is asked on each call, so whether receivers share one facade depends on the
    // provider's scope.
    injectIgniteFacade(instance, igniteFacadeProvider.get());
  }

  @InjectedFieldSignature("com.welsavel.ignite.cl.receiver.ClientReceiver.igniteFacade")
  public static void injectIgniteFacade(ClientReceiver instance, IIgniteFacade igniteFacade) {
    instance.igniteFacade = igniteFacade;
  }
}
