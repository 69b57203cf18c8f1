package com.welsavel.ignite.dl.repositories.session

import android.content.Context
import android.util.Base64
import com.welsavel.ignite.bl.usecases.base.DataErrorException
import com.welsavel.ignite.common.base.DataError
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Checks a session token the backend issued: a JWT issued to the calling package (claim "sub")
 * and not expired (claim "exp", seconds). Its signature is the backend's to check.
 */
class ServiceApiJwtValidator(private val context: Context) {

    /**
     * Returns the token's expiry in ms since epoch, or throws DataErrorException with
     * AuthenticationFailedError.
     */
    fun validate(token: String, callerPackageName: String, now: Long = System.currentTimeMillis()): Long {
        val parts = token.split('.')
        if (parts.size != 3) fail("token is not a JWT")
        val claims = decodeJson(parts[1])
        if (claims.get("sub")?.asString != callerPackageName) fail("token was issued to another package")
        val expiresAt = (claims.get("exp")?.asLong ?: 0L) * 1000
        if (expiresAt <= now) fail("token is expired")
        return expiresAt
    }

    private fun decode(part: String): ByteArray = try {
        Base64.decode(part, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    } catch (exception: IllegalArgumentException) {
        fail("token is not base64url")
    }

    private fun decodeJson(part: String): JsonObject = try {
        JsonParser.parseString(String(decode(part), Charsets.UTF_8)).asJsonObject
    } catch (exception: RuntimeException) {
        fail("token part is not JSON")
    }

    private fun fail(reason: String): Nothing =
        throw DataErrorException(DataError.AuthenticationFailedError("Authentication Failed: $reason"))
}
