package com.welsavel.ignite.reporting

import android.content.Context
import android.net.TrafficStats
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.ValnoMex.LogiaDeck.Networking.DataBucket
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Sends UEvents to the backend. Each reported event is written to the log as an "[Archer]" line
 * (the UI looks for some of them there), appended to a queue kept in a file, and sent in batches
 * with a POST to the UEvent URL of the Ignite config. A batch leaves the queue only when the backend
 * accepted it; otherwise it is sent again with the next event reported, or after a delay that
 * doubles up to 30 minutes when none comes.
 *
 * @param uEventUrl gives the URL to send to at the time of sending (null or empty: keep the events)
 */
class ReportingFacade(
    context: Context,
    private val uEventUrl: () -> String?,
) {
    private val queueFile = File(context.filesDir, QUEUE_FILE_NAME)
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "UEventSender").apply { isDaemon = true }
    }
    private val lock = Any()
    private var scheduledSend: ScheduledFuture<*>? = null
    private var sending = false
    private var retryDelayMs = FIRST_RETRY_DELAY_MS

    /**
     * Reports the event; the metadata of the source, if given, is reported with it.
     */
    @JvmOverloads
    fun report(reportingEvent: ReportingEvent, source: Source? = null) {
        val record = try {
            toJson(reportingEvent, source).toString()
        } catch (e: Exception) {
            Logger.e("$TAG report: could not build ${reportingEvent.eventName}", e)
            return
        }
        Logger.i("$ARCHER_TAG $record")
        synchronized(lock) {
            val queued = readQueue()
            queued.add(record)
            writeQueue(queued.takeLast(MAX_QUEUED_EVENTS))
        }
        scheduleSend()
    }

    /**
     * Number of events not yet accepted by the backend.
     */
    fun pendingCount(): Int = synchronized(lock) { readQueue().size }

    /**
     * Sends the queue now: a send that is running takes the new events too; a send waiting for its
     * retry delay is brought forward.
     */
    private fun scheduleSend() {
        synchronized(lock) {
            val pending = scheduledSend
            if (pending != null) {
                if (sending || !pending.cancel(false)) return
            }
            scheduledSend = executor.schedule({ sendQueued() }, 0L, TimeUnit.MILLISECONDS)
        }
    }

    private fun sendQueued() {
        while (true) {
            val batch = synchronized(lock) {
                readQueue().take(MAX_EVENTS_PER_REQUEST).also {
                    sending = it.isNotEmpty()
                    if (!sending) scheduledSend = null
                }
            }
            if (batch.isEmpty()) return
            val sent = post(batch)
            synchronized(lock) {
                if (sent) {
                    // Events reported while the batch was on its way stay behind it in the file.
                    writeQueue(readQueue().dropWhile { it in batch })
                    retryDelayMs = FIRST_RETRY_DELAY_MS
                } else {
                    val delay = retryDelayMs
                    retryDelayMs = (retryDelayMs * 2).coerceAtMost(MAX_RETRY_DELAY_MS)
                    Logger.d("$TAG ${batch.size} event(s) not sent, next attempt in $delay ms")
                    sending = false
                    scheduledSend = executor.schedule({ sendQueued() }, delay, TimeUnit.MILLISECONDS)
                }
            }
            if (!sent) return
        }
    }

    /**
     * @return true if the backend accepted the batch
     */
    private fun post(batch: List<String>): Boolean {
        val url = try {
            uEventUrl()
        } catch (e: Exception) {
            Logger.d("$TAG no UEvent URL yet: ${e.message}")
            null
        }
        if (url.isNullOrEmpty()) {
            return false
        }
        val body = batch.joinToString(",", "[", "]").toByteArray(StandardCharsets.UTF_8)
        var connection: HttpURLConnection? = null
        TrafficStats.setThreadStatsTag(DataBucket.DATA_BUCKET_UEVENT.id)
        return try {
            connection = AppDataManager.instance.getNormalNetworkHelper().openUrlConnection(URL(url), url)
                ?: return false
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            Logger.d("$TAG sent ${batch.size} event(s) to $url: HTTP $code")
            code in 200..299
        } catch (e: IOException) {
            Logger.d("$TAG sending to $url failed: ${e.message}")
            false
        } catch (e: RuntimeException) {
            // No network helper yet (the engine is not initialised) or a malformed URL setting.
            Logger.d("$TAG sending to $url failed: $e")
            false
        } finally {
            connection?.disconnect()
            TrafficStats.clearThreadStatsTag()
        }
    }

    private fun readQueue(): MutableList<String> =
        if (queueFile.exists()) queueFile.readLines(StandardCharsets.UTF_8).filter { it.isNotBlank() }.toMutableList()
        else mutableListOf()

    private fun writeQueue(records: List<String>) {
        queueFile.parentFile?.mkdirs()
        val tmp = File(queueFile.path + ".tmp")
        tmp.writeText(records.joinToString("") { it + "\n" }, StandardCharsets.UTF_8)
        if (!tmp.renameTo(queueFile)) {
            queueFile.writeText(tmp.readText(StandardCharsets.UTF_8), StandardCharsets.UTF_8)
            tmp.delete()
        }
    }

    companion object {
        private const val TAG = "[ReportingFacade]"
        const val ARCHER_TAG = "[Archer]"
        const val QUEUE_FILE_NAME = "ignite_uevents.queue"
        private const val MAX_EVENTS_PER_REQUEST = 50
        private const val MAX_QUEUED_EVENTS = 1000
        private const val FIRST_RETRY_DELAY_MS = 30_000L
        private const val MAX_RETRY_DELAY_MS = 30L * 60_000L

        private val gson = Gson()

        /**
         * The record sent for an event: its code and name, when it happened, the flow values, its
         * metadata and the metadata of its source. Keys without a value are left out.
         */
        @JvmStatic
        fun toJson(event: ReportingEvent, source: Source?): JsonObject {
            val json = JsonObject()
            json.addProperty("eventId", UUID.randomUUID().toString())
            json.addProperty("eventCode", event.eventCode)
            json.addProperty("eventName", event.eventName)
            json.addProperty("timestamp", event.timestamp)
            event.sessionId?.let { json.addProperty("sessionId", it) }
            event.processId?.let { json.addProperty("processId", it) }
            event.triggerSource?.let { json.addProperty("triggerSource", it) }
            event.deviceState?.let { json.addProperty("deviceState", it) }
            (event.metadata[ReportingEvent.KEY_PACKAGE_NAME] as? String)?.let { json.addProperty("packageName", it) }
            json.add("metadata", toJsonValue(event.metadata))
            source?.metadata?.let { json.add("source", toJsonValue(it)) }
            return json
        }

        /**
         * Metadata values are of many kinds (strings, numbers, lists, stack traces, config
         * objects): plain values and collections keep their shape, anything else is written as
         * Gson writes it, or as its text when Gson cannot.
         */
        private fun toJsonValue(value: Any?): JsonElement = when (value) {
            null -> JsonNull.INSTANCE
            is JsonElement -> value
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Char -> JsonPrimitive(value)
            is Enum<*> -> JsonPrimitive(value.name)
            is Map<*, *> -> JsonObject().also { obj ->
                for ((k, v) in value) {
                    if (k != null) obj.add(k.toString(), toJsonValue(v))
                }
            }
            is Iterable<*> -> JsonArray().also { arr -> value.forEach { arr.add(toJsonValue(it)) } }
            is Array<*> -> JsonArray().also { arr -> value.forEach { arr.add(toJsonValue(it)) } }
            is Source -> toJsonValue(value.metadata)
            is Throwable, is StackTraceElement -> JsonPrimitive(value.toString())
            else -> try {
                JsonParser.parseString(gson.toJson(value))
            } catch (e: Exception) {
                JsonPrimitive(value.toString())
            }
        }

        /**
         * The facade of the running engine, sending to the UEvent URL of its config.
         */
        @JvmStatic
        fun forEngine(context: Context): ReportingFacade =
            ReportingFacade(context) { Ignite.getDefaultController()?.igniteConfig?.uEventUrl() }
    }
}
