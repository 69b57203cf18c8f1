package com.fenmelio.appconsent.core.dao

import android.content.Context
import ac.Models
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.model.reducer.VendorList
import com.fenmelio.appconsent.core.util.toConsent
import com.fenmelio.appconsent.core.util.toState
import java.io.File

/** The user's choices kept on the device, joined with the stored notice configuration. */
interface StateDao {
    /** The stored state; an empty one (no choice) when nothing was stored */
    val state: State
    suspend fun save(state: State): Boolean
    fun clear()
}

internal class FileStateDao(context: Context, private val configurationDao: ConfigurationDao) : StateDao {
    private val file = File(context.filesDir, "appconsent/consent.pb")

    override val state: State
        get() {
            val vendorList = configurationDao.configuration?.let { VendorList(it) }
            return ProtoFiles.read(file)?.let { Models.Consent.parseFrom(it).toState(vendorList) } ?: State(vendorList = vendorList)
        }

    /** The external ids are kept by the ConsentProvider, not here. */
    override suspend fun save(state: State): Boolean {
        ProtoFiles.write(file, state.toConsent(emptyMap()).toByteArray())
        return true
    }

    override fun clear() = ProtoFiles.delete(file)
}
