/*
 * The singleton component implements this interface, so a component cast to it can inject a
 * CancelNotificationBroadcastReceiver's fields.
 */
package com.welsavel.igniteui.receiver;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CancelNotificationBroadcastReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface CancelNotificationBroadcastReceiver_GeneratedInjector {
  void injectCancelNotificationBroadcastReceiver(CancelNotificationBroadcastReceiver cancelNotificationBroadcastReceiver);
}
