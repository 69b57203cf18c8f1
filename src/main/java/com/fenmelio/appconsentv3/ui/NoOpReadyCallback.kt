/*
 * Default onReady callback that ignores its argument, so constructors can omit onReady.
 */
package com.fenmelio.appconsentv3.ui

import kotlin.jvm.internal.Lambda

internal object NoOpReadyCallback : Lambda<Unit>(1), Function1<AppConsentImpl, Unit> {
    override fun invoke(it: AppConsentImpl) {}
}
