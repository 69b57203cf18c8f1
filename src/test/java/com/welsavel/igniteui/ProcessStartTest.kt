package com.welsavel.igniteui

import androidx.startup.AppInitializer
import com.welsavel.ignite.Ignite
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.startup.IgniteCommonsInitializer
import com.welsavel.igniteui.startup.IgniteLoggingInitializer
import com.welsavel.igniteui.startup.IgniteUiInitializer
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The process starts as the manifest says: the application sets up the shared
 * state and the startup provider runs the startup initializers (logging, engine, UI).
 */
@RunWith(RobolectricTestRunner::class)
class ProcessStartTest {

    @get:Rule
    val host = AppHost()

    @Test
    fun startupInitializersThenApplicationSetUpTheSharedState() {
        val app = host.app
        assertTrue(app is MainAndroidApplicationInstance)

        val initializer = AppInitializer.getInstance(app)
        assertTrue(initializer.isEagerlyInitialized(IgniteLoggingInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(IgniteCommonsInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(IgniteUiInitializer::class.java))
        // the commons initializer started the engine, the UI initializer built the UI controller on it
        assertTrue(Ignite.isInitialized())
        assertNotNull(UIController.getInstance())

        assertSame(app, AndroidApplicationInstance.getInstance())
        val repo = AndroidApplicationInstance.mainRepo
        assertNotNull(repo.appListCache)
        // the saved locale options (none yet) give the bundled texts
        assertNotNull(repo.locale.value)
        assertTrue(repo.locale.value!!.igniteLoadingScreenTitleText.isNotEmpty())
    }
}
