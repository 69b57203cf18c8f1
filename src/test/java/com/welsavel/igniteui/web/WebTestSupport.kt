package com.welsavel.igniteui.web

import android.view.View
import android.view.ViewGroup

object WebTestSupport {

    /** The first view of type [T] in the tree under [view]. */
    inline fun <reified T> find(view: View): T? = find(view, T::class.java)

    fun <T> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
