/*
 * Runs one protobuf POST on the IO dispatcher each time the returned Flow is collected, then emits
 * a single parsed answer or throws an IOException. Answers outside 2xx become a
 * ConsentServerException that carries the status and an ErrorResponse.
 */
package com.fenmelio.appconsent.core.repository

import ac.AcError
import com.google.protobuf.MessageLite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** A failed call to the consent server: the HTTP status and the server's ErrorResponse. */
class ConsentServerException(val code: Int, val error: AcError.ErrorResponse) :
    IOException("Consent server answered $code: ${error.description}")

/** POSTs of protobuf messages to the consent server; the answer is parsed by the given parser. */
internal object ProtoHttp {
    private const val TIMEOUT_MS = 15_000

    fun <T> post(url: String, body: MessageLite, parse: (ByteArray) -> T): Flow<T> = flow {
        // A URL without an http or https scheme fails here, before any connection is opened.
        if (!url.startsWith("http")) throw IOException("No consent server URL set (CoreInjector.apiUrl): '$url'")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-protobuf")
            connection.setRequestProperty("Accept", "application/x-protobuf")
            // The body is written and its stream closed before responseCode is read, because
            // reading the code completes the request.
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            if (code !in 200..299) {
                // errorStream is null when the server sent no error body, and that case becomes an
                // empty array.
                val bytes = connection.errorStream?.use { it.readBytes() } ?: ByteArray(0)
                val error = try {
                    AcError.ErrorResponse.parseFrom(bytes)
                } catch (e: IOException) {
                    // Bytes that are not an ErrorResponse, such as an HTML error page, are kept as
                    // text in the description with the HTTP status as the code.
                    AcError.ErrorResponse.newBuilder().setCode(code).setDescription(String(bytes)).build()
                }
                throw ConsentServerException(code, error)
            }
            emit(parse(connection.inputStream.use { it.readBytes() }))
        } finally {
            // Runs on success, on a thrown error and when the collector cancels.
            connection.disconnect()
        }
    }.flowOn(Dispatchers.IO)
}
