/*
 * Its single send suspends, so callers invoke it from a coroutine.
 */
package com.welsavel.ignite.bl.agent

import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent

/**
 * Sends service-API analytics events.
 */
interface ReportAgent {
    suspend fun send(serviceApiReportEvent: ServiceApiReportEvent)
}
