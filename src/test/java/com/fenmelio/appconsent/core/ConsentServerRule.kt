package com.fenmelio.appconsent.core

import android.os.Looper
import com.fenmelio.appconsent.core.di.CoreInjector
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Starts the stand-in consent server for a test and points the consent library at it. */
class ConsentServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start()
        CoreInjector.apiUrl = server.httpBaseUrl() + "/appconsent"
    }

    override fun after() {
        CoreInjector.apiUrl = null
        server.stop()
    }
}

/** Runs the main looper until [condition] holds (the library works on background threads); fails after 10 s. */
fun await(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(5)
    }
}
