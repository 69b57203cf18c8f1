package com.welsavel.ignite.cl.endpoint

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.welsavel.ignite.cl.ServiceMetadataKeys
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.cl.aidl.models.Application
import com.welsavel.ignite.cl.aidl.models.Data
import com.welsavel.ignite.cl.aidl.models.error.Error
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.extensions.debug
import com.google.gson.Gson
import com.google.gson.JsonObject
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Actions on installed applications: launch opens an installed app by package name, e.g. after
 * the partner installed it. It needs no session, because any app may start another's launcher
 * activity.
 */
class ActionsIgniteApiEndpoint @Inject constructor(
    @ApplicationContext private val context: Context,
) : BaseIgniteApiEndpoint() {
    private val gson = Gson()

    /**
     * data is {"data":{"packageName":"..."}}. Replies onSuccess with the application, or onError
     * 24 when no launchable package of that name is installed.
     */
    fun launch(data: String?, metadata: Bundle?, callback: IIgniteServiceCallback?) = execute {
        debug("launch($data)", "AIDL")
        val partnerMetadata = metadata?.getString(ServiceMetadataKeys.PARTNER_METADATA)
        val application = try {
            gson.fromJson(gson.fromJson(data, JsonObject::class.java).get("data"), Application::class.java)
        } catch (exception: Exception) {
            null
        }
        val packageName = application?.packageName
        val launchIntent = packageName?.let { context.packageManager.getLaunchIntentForPackage(it) }
        if (launchIntent == null) {
            callback?.onError(gson.toJson(Data(Error(CODE_LAUNCH_ERROR, DataError.LaunchError.message), partnerMetadata = partnerMetadata)))
            return@execute
        }
        context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        callback?.onSuccess(gson.toJson(Data(application, partnerMetadata = partnerMetadata)))
    }

    companion object {
        const val CODE_LAUNCH_ERROR = 24
    }
}
