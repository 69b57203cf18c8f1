/*
 * Encrypts and decrypts strings with AES-GCM, using a key given as a hex string and carrying the
 * result as URL-safe Base64. encrypt decodes the hex key, lets the provider pick a nonce, and
 * emits the nonce followed by the ciphertext and tag. decrypt reverses that layout by reading the
 * first NONCE_SIZE bytes back as the nonce. Runtime failures inside the byte-level helpers become
 * an empty array, so callers get an empty Base64 string or an empty plaintext instead of an
 * exception.
 */
package com.welsavel.igniteui.util

import android.util.Base64
import com.welsavel.ignite.logger.Logger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.ShortBufferException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object AesGcmHelper {
    private val logTag = "[" + AesGcmHelper::class.simpleName + "]"
    /**
     * Length in bytes of the nonce prefix on every encrypted message; encryptBytes and
     * decryptBytes both depend on this value.
     */
    const val NONCE_SIZE = 12

    private fun toKeySpec(keyInBytes: ByteArray): SecretKeySpec {
        return SecretKeySpec(keyInBytes, 0, keyInBytes.size, "AES")
    }

    private fun decryptBytes(key: Key, encrypted: ByteArray): ByteArray {
        return try {
            val cipher = getCipher()
            // The nonce is read from the first NONCE_SIZE bytes and the tag length is 128 bits, so
            // a message is laid out as nonce, then ciphertext, then a 16-byte tag.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, encrypted, 0, NONCE_SIZE))
            val output = ByteArray(cipher.getOutputSize(encrypted.size - NONCE_SIZE))
            cipher.doFinal(encrypted, NONCE_SIZE, encrypted.size - NONCE_SIZE, output, 0)
            output
        } catch (exception: ShortBufferException) {
            throw RuntimeException(exception)
        } catch (exception: NoSuchAlgorithmException) {
            throw RuntimeException(exception)
        } catch (exception: NoSuchPaddingException) {
            throw RuntimeException(exception)
        } catch (exception: InvalidKeyException) {
            throw RuntimeException(exception)
        } catch (exception: InvalidAlgorithmParameterException) {
            throw RuntimeException(exception)
        } catch (exception: BadPaddingException) {
            throw RuntimeException(exception)
        } catch (exception: IllegalBlockSizeException) {
            throw RuntimeException(exception)
        } catch (exception: RuntimeException) {
            Logger.d(logTag + " " + exception.message)
            ByteArray(0)
        }
    }

    private fun encryptBytes(key: Key, plain: ByteArray): ByteArray {
        return try {
            val cipher = getCipher()
            // No parameters are passed, so the provider generates a fresh IV, and its first
            // NONCE_SIZE bytes are copied in front of the output.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val nonce = cipher.iv
            // For a 5-byte plaintext, getOutputSize gives 5 plus the 16-byte tag, which is 21. The
            // buffer is then 33 bytes, with the nonce in bytes 0 to 11.
            val output = ByteArray(NONCE_SIZE + cipher.getOutputSize(plain.size))
            System.arraycopy(nonce, 0, output, 0, NONCE_SIZE)
            cipher.doFinal(plain, 0, plain.size, output, NONCE_SIZE)
            output
        } catch (exception: ShortBufferException) {
            throw RuntimeException(exception)
        } catch (exception: NoSuchAlgorithmException) {
            throw RuntimeException(exception)
        } catch (exception: NoSuchPaddingException) {
            throw RuntimeException(exception)
        } catch (exception: InvalidKeyException) {
            throw RuntimeException(exception)
        } catch (exception: BadPaddingException) {
            throw RuntimeException(exception)
        } catch (exception: IllegalBlockSizeException) {
            throw RuntimeException(exception)
        } catch (exception: RuntimeException) {
            Logger.d(logTag + " " + exception.message)
            ByteArray(0)
        }
    }

    private fun getCipher(): Cipher {
        return try {
            Cipher.getInstance("AES/GCM/NoPadding", "AndroidOpenSSL")
        } catch (exception: Exception) {
            throw RuntimeException("getCipher: Failed to get an instance of Cipher", exception)
        }
    }

    fun decodeHexString(hexString: String): ByteArray {
        if (hexString.length % 2 == 1) {
            throw IllegalArgumentException("Invalid hexadecimal String supplied.")
        }

        val bytes = ByteArray(hexString.length / 2)
        var i = 0
        while (i < hexString.length) {
            // Each pair of characters becomes one byte, so "0aff" yields 0x0a and 0xff. An odd
            // length is rejected above, and a non-hex character fails in hexCharToInt.
            bytes[i / 2] = hexToByte(hexString.substring(i, i + 2))
            i += 2
        }
        return bytes
    }

    fun hexToByte(hexString: String): Byte {
        val firstDigit = hexCharToInt(hexString[0])
        val secondDigit = hexCharToInt(hexString[1])
        // The first digit is the high nibble: "a7" gives (10 shl 4) + 7 = 167, which toByte wraps
        // to -89.
        return ((firstDigit shl 4) + secondDigit).toByte()
    }

    private fun hexCharToInt(hexChar: Char): Int {
        val value = Character.digit(hexChar, 16)
        require(value != -1) { "Invalid Hexadecimal Character: $hexChar" }
        return value
    }

    fun encrypt(keyHexString: String, plaintext: String): String {
        // The decoded key must have a length AES accepts. Otherwise cipher init fails with
        // InvalidKeyException, which reaches the caller wrapped in a RuntimeException.
        val keySpec = toKeySpec(decodeHexString(keyHexString))
        val encrypted = encryptBytes(keySpec, plaintext.toByteArray())
        // The 33-byte example above encodes to 44 Base64 characters, URL-safe and without line
        // breaks.
        return Base64.encodeToString(encrypted, 0, encrypted.size, Base64.URL_SAFE or Base64.NO_WRAP)
    }

    fun decrypt(keyHexString: String, ciphertext: String?): String {
        val keySpec = toKeySpec(decodeHexString(keyHexString))
        val encrypted = Base64.decode(ciphertext, Base64.URL_SAFE)
        return String(decryptBytes(keySpec, encrypted))
    }
}
