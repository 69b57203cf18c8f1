/*
 * Watches a content URI built from the sub channel id resource string and reports the OEM channel
 * and sub channel ids when the system sees it change. scheduleJob registers job 4000 with that URI
 * as a content trigger, and cancelJob removes the same id; both skip API 23 and lower. When the
 * trigger fires, onStartJob passes the changed URIs to readOemId. readOemId reports ids for a
 * matching URI and then, once storage marks both ids reported, dismisses task 900014 and runs the
 * controller's constrain check.
 */
package com.welsavel.igniteui.oemid

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting

import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.R
import com.welsavel.igniteui.util.OemChannelIdUtils

import unnamed.TriggerContentUriFactory

/**
 * Job service triggered by changes of the OEM sub channel id content URI
 * (content URI triggers require API lv 24, Nougat); reports the OEM channel ids when it fires.
 */
@RequiresApi(24)
class OemJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.d("$TAG onStartJob()")
        // With no parameters nothing is read, and true tells the system the job is still running.
        if (params == null) {
            return true
        }
        var started = true
        // A non-null authority list means a content trigger fired; otherwise the job returns true
        // without calling jobFinished.
        if (params.triggeredContentAuthorities != null) {
            // when too many changes occurred the system reports no URIs; only the sub channel id URI is watched
            readOemId(this, params.triggeredContentUris
                    ?: arrayOf(Uri.parse("content://${getString(R.string.OEM_CP_URI_SUB_CHANNEL_ID)}")))
            // The work ran synchronously in this call, so onStartJob reports false along with
            // jobFinished.
            started = false
            jobFinished(params, false) // Let the system know the work is done so that it can release the wake lock
        }
        return started
    }

    /**
     * Returning false asks the system not to reschedule a job that was stopped.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false

    @VisibleForTesting
    fun readOemId(context: Context, triggeredContentUris: Array<Uri>?) {
        try {
            // A null array skips the loop, but the constraint check below still runs; for example,
            // one changed URI equal to the watched one sends each report once.
            triggeredContentUris?.forEach {
                Logger.d("$TAG onStartJob() triggeredContentUris: ${it}")
                if (it == Uri.parse("content://${context.getString(R.string.OEM_CP_URI_SUB_CHANNEL_ID)}")) {
                    OemChannelIdUtils.reportChannelId(context, "jobService")
                    OemChannelIdUtils.reportSubChannelId(context, "jobService")
                }
            }
            checkForOemConstraint()
        } catch (e: Exception) {
            // Any failure while reporting or checking is only logged at debug level, so the job
            // still finishes normally.
            Logger.d("$TAG onStartJob() exception: $e")
        }
    }

    private fun checkForOemConstraint() {
        with(IgniteCommons.getInstance().storage) {
            // Both flags come from shared storage; if either is missing or false, nothing is
            // dismissed and no check runs.
            if (getBoolean("oemChannelIdReported") && getBoolean("oemSubChannelIdReported")) {
                // both channel ids have been reported, the retry task is no longer needed
                TaskManager.getInstance("igniteBroadcastTasks")?.let {
                    Logger.d("$TAG checkForOemConstraint() will dismiss task to retrieve channel id")
                    it.dismiss(900014)
                }
                // The returned value is used only in the log line below.
                val shouldConstraint = Ignite.getDefaultController().shouldConstrainIgnite()
                Logger.d("$TAG checkForOemConstraint() should constraint after job service is notified of changes: $shouldConstraint")
            }
        }
    }

    companion object {
        private val TAG = "[${OemJobService::class.java.simpleName}]"

        /**
         * @return constructed [JobInfo]
         */
        fun createJobInfo(context: Context, jobId: Int, uri: Uri): JobInfo {
            val builder = JobInfo.Builder(jobId, ComponentName(context.packageName, OemJobService::class.java.name))
            // Only a content URI trigger is set, built from the URI with flag value 0; no other
            // constraints are added to the job.
            builder.addTriggerContentUri(TriggerContentUriFactory.create(uri, 0))
            return builder.build()
        }

        fun cancelJob(context: Context) {
            // API 23 and lower return early, which matches the @RequiresApi(24) that content URI
            // triggers need.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Logger.d("$TAG cancelJob() not allowed")
                return
            }

            val jobScheduler = context.getSystemService(JobScheduler::class.java)
            // 4000 is the same job id that scheduleJob uses; a missing scheduler skips the cancel,
            // but the log still reports it cancelled.
            jobScheduler?.cancel(4000)

            Logger.d("$TAG cancelJob() job service has been cancelled")
        }

        fun scheduleJob(context: Context) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Logger.d("$TAG scheduleJob() not allowed")
                return
            }

            try {
                val jobScheduler = context.getSystemService(JobScheduler::class.java)
                val uri = Uri.parse("content://${context.getString(R.string.OEM_CP_URI_SUB_CHANNEL_ID)}")
                // Scheduling an id that is already scheduled replaces the earlier job; a null
                // scheduler throws here and is caught below.
                jobScheduler!!.schedule(createJobInfo(context, 4000, uri))

                Logger.d("$TAG scheduleJob() job service has been scheduled")
            } catch (e: Exception) {
                Logger.e("$TAG scheduleJob() error while scheduling job service", e)
            }
        }
    }
}
