package com.fenmelio.appconsent.core.dao

import android.content.Context
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import java.io.File

/** The notice configuration last loaded from the consent server, kept on the device. */
interface ConfigurationDao {
    val configuration: Configuration?
    fun save(configuration: Configuration)
    fun clear()
}

internal class FileConfigurationDao(context: Context) : ConfigurationDao {
    private val file = File(context.filesDir, "appconsent/configuration.pb")

    override val configuration: Configuration?
        get() = ProtoFiles.read(file)?.let { Configuration.parseFrom(it) }

    override fun save(configuration: Configuration) = ProtoFiles.write(file, configuration.toByteArray())

    override fun clear() = ProtoFiles.delete(file)
}

/** Whole-file reads and writes; a write goes to a temporary file first so a reader never sees half of it. */
internal object ProtoFiles {
    @Synchronized
    fun read(file: File): ByteArray? = if (file.exists()) file.readBytes() else null

    @Synchronized
    fun write(file: File, bytes: ByteArray) {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeBytes(bytes)
        if (!tmp.renameTo(file)) throw java.io.IOException("Cannot write $file")
    }

    @Synchronized
    fun delete(file: File) {
        file.delete()
    }
}
