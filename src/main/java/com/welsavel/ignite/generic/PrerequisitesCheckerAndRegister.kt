package com.welsavel.ignite.generic

import com.ValnoMex.LogiaDeck.IgniteCommons
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.google.gson.JsonObject
import com.welsavel.ignite.config.IgniteConfigJsonData
import com.welsavel.ignite.config.IgniteConfigUtils
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import java.net.URL

/**
 * The prerequisites check followed by the registration of the engine with the backend: once the
 * installed version is validated, the engine's configuration for this device's MCC/MNC is fetched
 * (POST baseURL/GetIgniteConfig), kept in the UserConfig and merged over the built-in one. The
 * first complete run (the out-of-box one) is remembered.
 */
open class PrerequisitesCheckerAndRegister : PrerequisitesChecker {

    constructor() : super()

    constructor(commons: IgniteCommons?, controller: IgniteController?) : super(commons, controller)

    override fun doTask(taskManager: TaskManager?, taskInfo: TaskInfo?): Exception? {
        val failure = super.doTask(taskManager, taskInfo)
        if (failure != null) return failure
        registerConfig()
        commons.storage.set(KEY_HAS_RUN_FOR_OOBE, true)
        return null
    }

    /** Fetches the engine configuration; a failure keeps the configuration in use. */
    fun registerConfig(): Boolean {
        val context = controller.context
        val config = controller.igniteConfig
        val baseUrl = config.baseUrl()?.trimEnd('/') ?: return false
        return try {
            val body = JsonObject().apply { addProperty("mccmnc", controller.deviceInfo.defaultDataMccMnc) }
            val connection = AppDataManager.instance.getNormalNetworkHelper()
                .openUrlConnection(URL("$baseUrl/$ENDPOINT_IGNITE_CONFIG"), ENDPOINT_IGNITE_CONFIG)
                ?: return false
            val json = try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                if (connection.responseCode != 200) {
                    Logger.e("$TAG config request answered ${connection.responseCode}")
                    return false
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val mccMnc = controller.deviceInfo.defaultDataMccMnc
            if (IgniteConfigUtils.extractConfigJsonData(IgniteConfigJsonData(), json, null) == null) {
                Logger.e("$TAG config answer holds no configuration")
                return false
            }
            Logger.d("$TAG configuration received (mccmnc $mccMnc entry: ${IgniteConfigUtils.checkIfMccMncExistInConfig(json, mccMnc)})")
            controller.userConfig.igniteConfigJsonString = json
            controller.igniteConfigManager.reloadIgniteConfig(context, controller.userConfig)
            true
        } catch (e: Exception) {
            Logger.e("$TAG config request failed", e)
            false
        }
    }

    /**
     * Runs the check as task 900003 on the "igniteTasks" queue. While that task is already queued
     * or running, the request is remembered instead, and the task runs once more after the
     * current check passed (IgniteConnectorImpl.checkRaceConditionFlag).
     */
    fun check(triggerSource: String) {
        val queue = TaskManager.getInstance(IgniteController.QUEUE_IGNITE_TASKS) ?: return
        if (queue.isTaskEnqueuedOrInProgressOrConstrained(TASK_ID)) {
            Logger.d("$TAG check($triggerSource): a check is already scheduled, running it again afterwards")
            commons.storage.set(KEY_RACE_CONDITION, true)
            return
        }
        val task = TaskInfo(TASK_ID, RegisterTaskWorker::class.java)
        task.attributes.triggerSource = triggerSource
        queue.post(task)
    }

    companion object {
        private const val TAG = "[PrerequisitesCheckerAndRegister]"
        const val ENDPOINT_IGNITE_CONFIG = "GetIgniteConfig"
        const val KEY_HAS_RUN_FOR_OOBE = "keyPrerequisitesCheckerHasRunForOobe"
        const val KEY_RACE_CONDITION = "prerequisitesCheckHandleRaceCondition"

        /** Whether a complete check-and-register run has passed since it was last asked to run again. */
        fun hasRunForOobe(): Boolean = IgniteCommons.getInstance().storage.getBoolean(KEY_HAS_RUN_FOR_OOBE)

        /** Makes the next launcher start run the check again; returns whether it had run before. */
        fun shouldRunAgain(): Boolean {
            val storage = IgniteCommons.getInstance().storage
            val hadRun = storage.getBoolean(KEY_HAS_RUN_FOR_OOBE)
            storage.set(KEY_HAS_RUN_FOR_OOBE, false)
            return hadRun
        }
    }
}
