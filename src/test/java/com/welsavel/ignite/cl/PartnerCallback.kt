package com.welsavel.ignite.cl

import android.os.Looper
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * A partner app's callback: keeps every call it gets as (name, JSON).
 */
class PartnerCallback : IIgniteServiceCallback.Stub() {
    val events = CopyOnWriteArrayList<Pair<String, JsonObject>>()

    override fun onScheduled(data: String?) = record("scheduled", data)
    override fun onStart(data: String?) = record("start", data)
    override fun onProgress(data: String?) = record("progress", data)
    override fun onSuccess(data: String?) = record("success", data)
    override fun onError(data: String?) = record("error", data)

    private fun record(name: String, data: String?) {
        events.add(name to JsonParser.parseString(data ?: "{}").asJsonObject)
    }

    fun names(): List<String> = events.map { it.first }

    /**
     * Runs the main looper until an event of that name arrived (the engine answers from its IO
     * threads through the main thread); returns its JSON.
     */
    fun await(name: String, count: Int = 1): JsonObject {
        idleUntil({ "$count $name; got ${names()}" }) { events.count { it.first == name } >= count }
        return events.filter { it.first == name }[count - 1].second
    }

    /**
     * Waits for the first of success or error; returns its name and JSON.
     */
    fun awaitResult(): Pair<String, JsonObject> {
        idleUntil({ "a result; got ${names()}" }) { events.any { it.first == "success" || it.first == "error" } }
        return events.first { it.first == "success" || it.first == "error" }
    }
}

/**
 * Runs the main looper until the condition holds (the engine answers from its IO threads through
 * the main thread), failing after 20 s.
 */
fun idleUntil(what: String, condition: () -> Boolean) = idleUntil({ what }, condition)

fun idleUntil(what: () -> String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("no ${what()} within 20 s")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
