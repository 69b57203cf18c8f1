/*
 * Wraps one business-layer ApplicationSummary as a single payload object.
 */
package com.welsavel.ignite.cl.aidl.models

import com.welsavel.ignite.bl.models.application.ApplicationSummary

data class ApplicationSummaryData(val application: ApplicationSummary)
