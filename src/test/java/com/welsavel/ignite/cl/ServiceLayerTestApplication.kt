package com.welsavel.ignite.cl

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The host application of the service-layer tests: it carries the service layer's component, as
 * the app's Hilt application carries the whole graph.
 */
class ServiceLayerTestApplication : Application(), GeneratedComponentManager<Any> {
    internal val component by lazy { ServiceLayerTestComponent(this) }

    override fun generatedComponent(): Any = component
}
