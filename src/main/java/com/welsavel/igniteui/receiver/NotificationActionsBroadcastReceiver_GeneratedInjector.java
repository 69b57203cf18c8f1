/*
 * A Hilt entry point in the singleton component. Its one method injects the dependencies of a
 * NotificationActionsBroadcastReceiver, and that receiver's Hilt base class calls it before the
 * receiver handles a broadcast.
 */
package com.welsavel.igniteui.receiver;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = NotificationActionsBroadcastReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface NotificationActionsBroadcastReceiver_GeneratedInjector {
  void injectNotificationActionsBroadcastReceiver(NotificationActionsBroadcastReceiver notificationActionsBroadcastReceiver);
}
