package com.welsavel.ignite.task

import android.content.Context

/**
 * Knows whether the setup wizard or Knox AER enrollment is pending, during which background tasks
 * wait.
 */
interface PendingWizardHandler {
    fun isAerPending(context: Context): Boolean
    fun isWizardPending(context: Context): Boolean
}
