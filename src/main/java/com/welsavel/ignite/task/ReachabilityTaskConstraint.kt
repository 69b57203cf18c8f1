/*
 * Decides whether a task must wait, based on the task's allowed connection-type flags checked
 * against the active network type and roaming state from ReachabilityManager. A
 * ReachabilityConstraintCallback is registered at construction so that network changes reach the
 * base class. A task is constrained when IsUnchangedByMask rejects the active type against its
 * flags, when the active type is 0, or when it allows the 624 group without 128 while the active
 * network is in that group and roaming.
 */
package com.welsavel.ignite.task

import com.welsavel.ignite.helper.UniqueWorkQueue
import com.welsavel.ignite.jobs.reachability.NetworkTypeLogHelper
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.util.IsUnchangedByMask
import com.welsavel.ignite.util.invAndMask

class ReachabilityTaskConstraint(uniqueWorkQueue: UniqueWorkQueue, private val reachabilityManager: ReachabilityManager) :
    TaskConstraint(uniqueWorkQueue) {
    private val callback = ReachabilityConstraintCallback(this)

    init {
        reachabilityManager.registerCallback(callback)
    }

    override fun shouldBeConstrained(taskInfo: TaskInfo?): Boolean {
        // The task's allowed connection types default to the globally allowed networks

        val globalAllowedNetworkTypes = reachabilityManager.globalAllowedNetworks

        // A null taskInfo yields 0 for the allowed types.
        val allowedConnectionTypes = taskInfo?.getInt(KEY_ALLOWED_CONNECTION_TYPES,
            globalAllowedNetworkTypes)?: 0


        Logger.d(TAG + "allowedConnectionTypes for task: "+
                NetworkTypeLogHelper.getHumanReadableNetworkTypesFromFlags(allowedConnectionTypes))

        // Throws instead of returning a verdict when invAndMask with 1011 gives a nonzero result,
        // so the caller sees an exception for unsupported flags.
        if(0 != invAndMask(1011, allowedConnectionTypes)) {
            throw IllegalArgumentException("${ReachabilityTaskConstraint::class.java.simpleName} " +
                    "only accepts ReachabilityManager network type flags.")
        }

        val activeNetworkType = reachabilityManager.activeNetworkType

        if (!IsUnchangedByMask(activeNetworkType,allowedConnectionTypes)
            || activeNetworkType == 0) {

            return true
        }

        // at this point we know the active network type is among allowed ones

        // constrain while roaming on agnostic mobile data if the task allows agnostic mobile data
        // but not non-metered networks
        val needsAgnosticMobileDataNetwork = IsUnchangedByMask(624,allowedConnectionTypes)
        val needsAgnosticButNotNonMeteredTypes =  needsAgnosticMobileDataNetwork &&
                !IsUnchangedByMask(128, allowedConnectionTypes)

        val activeNetworkAgnosticMobileData = IsUnchangedByMask(activeNetworkType,
            624)

        // All three must hold; when not roaming, or when 128 is also allowed, the task runs on
        // such a network.
        if (needsAgnosticButNotNonMeteredTypes &&
            activeNetworkAgnosticMobileData &&
            reachabilityManager.isRoaming()) {

            return true
        }

        return false
    }

    companion object {
        const val KEY_ALLOWED_CONNECTION_TYPES = "allowedConnectionTypes"
        private val TAG = "[" + ReachabilityTaskConstraint::class.java.simpleName + "] "
    }
}
