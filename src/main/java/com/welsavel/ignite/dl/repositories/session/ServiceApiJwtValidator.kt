package com.welsavel.ignite.dl.repositories.session

import android.content.Context
import android.util.Base64
import com.welsavel.ignite.bl.usecases.base.DataErrorException
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.dl.di.ConfigModule
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dagger.hilt.android.EntryPointAccessors
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Checks a session token the backend issued: a JWT signed with HS256 by one of the keys of the
 * config's JWS list, issued to the calling package (claim "sub") and not expired (claim "exp",
 * seconds).
 */
class ServiceApiJwtValidator(private val context: Context) {

    /**
     * Returns the token's expiry in ms since epoch, or throws DataErrorException with
     * AuthenticationFailedError.
     */
    fun validate(token: String, callerPackageName: String, now: Long = System.currentTimeMillis()): Long {
        val parts = token.split('.')
        if (parts.size != 3) fail("token is not a JWT")
        val header = decodeJson(parts[0])
        if (header.get("alg")?.asString != ALGORITHM) fail("unsupported token algorithm")
        val keys = EntryPointAccessors.fromApplication(context, ConfigModule.ConfigInterface::class.java)
            .getIgniteConfig().getJwsList().orEmpty()
        val signedPart = "${parts[0]}.${parts[1]}".toByteArray(Charsets.US_ASCII)
        val signature = decode(parts[2])
        if (keys.none { MessageDigest.isEqual(sign(it, signedPart), signature) }) fail("token signature is not valid")
        val claims = decodeJson(parts[1])
        if (claims.get("sub")?.asString != callerPackageName) fail("token was issued to another package")
        val expiresAt = (claims.get("exp")?.asLong ?: 0L) * 1000
        if (expiresAt <= now) fail("token is expired")
        return expiresAt
    }

    private fun sign(key: String, data: ByteArray): ByteArray =
        Mac.getInstance(MAC_ALGORITHM).apply { init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), MAC_ALGORITHM)) }.doFinal(data)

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

    private companion object {
        const val ALGORITHM = "HS256"
        const val MAC_ALGORITHM = "HmacSHA256"
    }
}
