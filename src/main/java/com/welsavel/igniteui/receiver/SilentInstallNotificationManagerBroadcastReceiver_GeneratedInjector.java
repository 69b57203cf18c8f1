/*
 * A Hilt entry point in the singleton component. The receiver's Hilt base class uses its one
 * method to inject SilentInstallNotificationManagerBroadcastReceiver before that receiver handles
 * a broadcast.
 */
package com.welsavel.igniteui.receiver;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SilentInstallNotificationManagerBroadcastReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface SilentInstallNotificationManagerBroadcastReceiver_GeneratedInjector {
  void injectSilentInstallNotificationManagerBroadcastReceiver(SilentInstallNotificationManagerBroadcastReceiver silentInstallNotificationManagerBroadcastReceiver);
}
