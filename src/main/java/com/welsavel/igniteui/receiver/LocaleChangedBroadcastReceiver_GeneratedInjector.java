/*
 * The singleton component implements this interface, so a component cast to it can inject a
 * LocaleChangedBroadcastReceiver's fields.
 */
package com.welsavel.igniteui.receiver;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = LocaleChangedBroadcastReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface LocaleChangedBroadcastReceiver_GeneratedInjector {
  void injectLocaleChangedBroadcastReceiver(LocaleChangedBroadcastReceiver localeChangedBroadcastReceiver);
}
