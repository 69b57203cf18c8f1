/*
 * Turns a plain callback into a flow collector that runs the action once for each emitted Notice.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.Notice

import kotlinx.coroutines.flow.FlowCollector

class NoticeCollector(private val action: (Notice) -> Unit) : FlowCollector<Notice> {
    override suspend fun emit(value: Notice) {
        action(value)
    }
}
