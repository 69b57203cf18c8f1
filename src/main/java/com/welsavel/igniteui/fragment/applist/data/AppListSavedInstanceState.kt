/*
 * Holds the app list's selected entries and last visible index, and moves them to and from a
 * Bundle under fixed keys.
 */
package com.welsavel.igniteui.fragment.applist.data

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class AppListSavedInstanceState(
    var selectedList: ArrayList<String>?,
    var lastVisibleItemIndex: Int
) {

    companion object {

        /**
         * Writes to the receiver and returns it so the call can be chained.
         */
        fun Bundle.fillWithAppListInstanceState(appListSavedInstanceState: AppListSavedInstanceState): Bundle {
            putStringArrayList("SELECTED_LIST", appListSavedInstanceState.selectedList)
            putInt("LAST_VISIBLE_ITEM_INDEX", appListSavedInstanceState.lastVisibleItemIndex)
            return this // Allow chaining
        }

        /**
         * The keys read here must match the ones written in fillWithAppListInstanceState. A
         * missing index key reads as 0 through Bundle.getInt, and a missing list key reads as
         * null.
         */
        fun fromSavedInstanceState(savedInstanceState: Bundle?): AppListSavedInstanceState {
            return if (savedInstanceState != null) {
                AppListSavedInstanceState(
                    selectedList = savedInstanceState.getStringArrayList("SELECTED_LIST"),
                    lastVisibleItemIndex = savedInstanceState.getInt("LAST_VISIBLE_ITEM_INDEX")
                )
            } else {
                // When there is no saved state, the selection is empty and the index is -1.
                AppListSavedInstanceState(mutableListOf<String>() as ArrayList<String>, -1)
            }
        }
    }
}
