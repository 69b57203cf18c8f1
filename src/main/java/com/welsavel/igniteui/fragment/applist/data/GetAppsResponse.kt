/*
 * Pairs a fetched AppList with the exception from fetching it. Either can be null.
 */
package com.welsavel.igniteui.fragment.applist.data

import androidx.compose.runtime.internal.StabilityInferred
import com.welsavel.igniteui.model.AppList

@StabilityInferred(parameters = 0)
data class GetAppsResponse(

    var list: AppList?,
    var exception: Exception?
) {
    /**
     * Builds a result from just a list, with no exception.
     */
    constructor(list: AppList?) : this(list, exception = null)
}
