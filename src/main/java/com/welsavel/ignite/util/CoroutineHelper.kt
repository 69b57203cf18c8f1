/*
 * Runs Runnables on a private IO-dispatcher scope, optionally after a delay, and returns the Job
 * so a caller can block on it with waitForJob.
 */
package com.welsavel.ignite.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

open class CoroutineHelper {
    private val scope: CoroutineScope =  CoroutineScope(Dispatchers.IO)

    open fun runInCoroutine(r: Runnable): Job {
        return scope.launch {
            r.run()
        }
    }

    open fun runInCoroutineWithDelay(delay: Long, r: Runnable): Job = scope.launch {
        kotlinx.coroutines.delay(delay)
        r.run()
    }

    /**
     * Blocks the calling thread until the job completes or is cancelled.
     */
    open fun waitForJob(job: Job){
        runBlocking {
            val result = job.join()
            result
        }
    }
}
