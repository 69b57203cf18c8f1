/*
 * Bridges network-change callbacks to one task constraint: each reachability change makes the
 * constraint notify its task managers, which then re-evaluate their waiting and running tasks.
 */
package com.welsavel.ignite.task;

import com.welsavel.ignite.jobs.reachability.ReachabilityManager;

/**
 * Lets a {@link ReachabilityTaskConstraint} re-check its tasks when the network changes.
 */
public class ReachabilityConstraintCallback implements ReachabilityManager.ReachabilityCallback {

    private final ReachabilityTaskConstraint constraint;

    public ReachabilityConstraintCallback(ReachabilityTaskConstraint constraint) {
        this.constraint = constraint;
    }

    @Override
    public void onReachabilityChanged(int activeNetworkType) {
        // The network type is dropped, so every change, whatever the type, triggers the same full
        // re-check.
        constraint.postConstraintMightBeChanged();
    }
}
