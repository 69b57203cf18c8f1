/*
 * Stores dynamic response data as JSON strings in a key-value storage, which by default is a
 * secure storage named keyDynamicResponseSharedPref. Saving turns the object into JSON with Gson
 * and writes it at once. Reading parses the string back, or returns null when nothing is stored.
 * Removing deletes the key. Callers supply the key, and the two companion constants are the keys
 * used by clearValues.
 */
package com.welsavel.ignite.dynamic

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.DynamicResponse
import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.ignite.storage.IgniteStorage
import com.google.gson.Gson

/**
 * All three parameters have defaults, and JvmOverloads lets Java callers pass fewer arguments.
 */
class DynamicResponseStorageUtils @JvmOverloads constructor(
  private val context: Context = IgniteCommons.getInstance().context,
  private val storage: IgniteStorage = IgniteSecureStorage(
    context,
    "keyDynamicResponseSharedPref"
  ),
  private val gson: Gson = Gson()
) {

  fun getDynamicResponseData(key: String): DynamicResponse.DynamicResponseData? {
    val dynamicResponseDataJsonString = storage.getString(key)

    // An empty string counts as nothing stored, so the method returns null instead of passing an
    // empty string to Gson.
    return if (dynamicResponseDataJsonString.isNotEmpty()) {

      val twa =
        gson.fromJson(dynamicResponseDataJsonString, DynamicResponse.DynamicResponseData::class.java)
      Logger.d("$logTag Getting value from storage $key returned : $twa")
      twa
    } else {
      Logger.d("$logTag Getting value from storage $key was null")
      null
    }
  }

  fun removeDynamicResponseData(key: String) {
    Logger.d("$logTag Removing Dynamic Response for $key")
    storage.remove(key)
  }

  /**
   * Returns the Boolean that the storage reports for the synchronous write of the serialized
   * object.
   */
  fun saveNewDynamicResponseData(key: String, appData: DynamicResponse.DynamicResponseData): Boolean {
    return storage.setSync(key, gson.toJson(appData))
  }

  @VisibleForTesting
  fun clearValues() {
    // Removes only these two known keys and leaves any other key in the storage unchanged.
    removeDynamicResponseData(KEY_DYNAMIC_RESPONSE_ODFE)
    removeDynamicResponseData(KEY_DYNAMIC_RESPONSE_OPT_IN_FOTA)
  }

  //region -- CompanionObject --//
  companion object {
    const val KEY_DYNAMIC_RESPONSE_ODFE = "keyDynamicResponseOdfe"
    const val KEY_DYNAMIC_RESPONSE_OPT_IN_FOTA = "keyDynamicResponseOptInFota"
    private val logTag = "[${DynamicResponseStorageUtils::class.java.simpleName}]"
  }
  //endregion
}
