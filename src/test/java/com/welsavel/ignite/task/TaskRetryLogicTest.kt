/*
 * Checks TaskRetryLogic's arithmetic directly, with no queue. It covers how the delay before the
 * nth retry comes from a period list or from an interval type, how canRetry compares numRetries
 * with maxRetries, and when a deadline counts as passed.
 */
package com.welsavel.ignite.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskRetryLogicTest {

    @Test
    fun retryDelayFollowsPeriodsThenTheIntervalType() {
        // Retry n takes the nth period, and every retry after the list's end reuses its last
        // entry. For example, retry 7 gets 500 ms.
        val periods = TaskRetryLogic.Builder().retryPeriods(longArrayOf(100L, 500L)).build()
        assertEquals(100L, periods.getRetryDelayMillis(1))
        assertEquals(500L, periods.getRetryDelayMillis(2))
        assertEquals(500L, periods.getRetryDelayMillis(7))

        // LINEAR multiplies the interval by the retry number: 60 s × 3 = 180 000 ms.
        val linear = TaskRetryLogic.Builder().repeatIntervalSeconds(60).repeatIntervalType("LINEAR").build()
        assertEquals(60_000L, linear.getRetryDelayMillis(1))
        assertEquals(180_000L, linear.getRetryDelayMillis(3))

        // EXPONENTIAL doubles the interval for each retry after the first: 5 s × 2² = 20 000 ms at
        // retry 3.
        val exponential = TaskRetryLogic.Builder().repeatIntervalSeconds(5).repeatIntervalType("EXPONENTIAL").build()
        assertEquals(5_000L, exponential.getRetryDelayMillis(1))
        assertEquals(20_000L, exponential.getRetryDelayMillis(3))

        val fixed = TaskRetryLogic.Builder().repeatIntervalSeconds(5).repeatIntervalType("CONSTANT").build()
        assertEquals(5_000L, fixed.getRetryDelayMillis(4))
    }

    @Test
    fun retriesEndAtMaxUnlessUnlimited() {
        // canRetry holds while numRetries is below maxRetries: 1 < 2 is true, 2 < 2 is false.
        val limited = TaskRetryLogic.Builder().maxRetries(2).numRetries(1).build()
        assertTrue(limited.canRetry())
        limited.numRetries = 2
        assertFalse(limited.canRetry())
        // A logic built with no settings allows no retry.
        assertFalse(TaskRetryLogic.Builder().build().canRetry())
        // maxRetries of -1 keeps allowing retries, even after 1000 of them.
        assertTrue(TaskRetryLogic.Builder().maxRetries(-1).numRetries(1000).build().canRetry())
        val past = TaskRetryLogic.Builder().deadline(1000L).build()
        // The deadline counts as passed at exactly its own time. A logic built without a deadline
        // never reports it as passed.
        assertTrue(past.isDeadlinePassed(1000L))
        assertFalse(TaskRetryLogic.Builder().build().isDeadlinePassed(System.currentTimeMillis()))
    }
}
