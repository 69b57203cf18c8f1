/*
 * Adds spacing around grid items by splitting the width left over after numberColumns items of
 * itemSize across the columns. Items whose span size equals numberColumns get no spacing at all.
 */
package com.welsavel.igniteui.fragment.applist

import android.graphics.Rect
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

@StabilityInferred(parameters = 0)
class SpacesItemDecoration(
    private val spanSizeLookup: GridLayoutManager.SpanSizeLookup,
    private val itemSize: Int,
    private val numberColumns: Int,
    private val marginLeft: Float
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val adapterPosition =
            parent.getChildViewHolder(view).adapterPosition
        val spanSize = spanSizeLookup.getSpanSize(adapterPosition)
        // Any item narrower than the full row counts as an edge here.
        val isEdge = spanSize < numberColumns
        val marginPixels = (marginLeft / 2).toInt()
        val calculatedMargin =
            (parent.width - itemSize * numberColumns) / numberColumns
        outRect.left = if (isEdge) calculatedMargin / 2 else 0
        outRect.right = if (isEdge) calculatedMargin / 2 else 0
        outRect.bottom = if (isEdge) marginPixels else 0
        outRect.top = if (isEdge) marginPixels else 0
    }
}
