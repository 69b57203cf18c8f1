package com.welsavel.ignite.cl

import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.google.gson.JsonObject
import com.welsavel.igniteui.idleUntil
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList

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
        idleUntil("$count $name") { events.count { it.first == name } >= count }
        return events.filter { it.first == name }[count - 1].second
    }

    /**
     * Waits for the first of success or error; returns its name and JSON.
     */
    fun awaitResult(): Pair<String, JsonObject> {
        idleUntil("a result") { events.any { it.first == "success" || it.first == "error" } }
        return events.first { it.first == "success" || it.first == "error" }
    }
}
