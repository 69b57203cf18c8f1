/*
 * Entry point in the singleton component whose method sets a ClientReceiver's injected fields;
 * Hilt_ClientReceiver casts the component to it on the first broadcast.
 */
package com.welsavel.ignite.cl.receiver;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ClientReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface ClientReceiver_GeneratedInjector {
  void injectClientReceiver(ClientReceiver clientReceiver);
}
