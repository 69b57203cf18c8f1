/*
 * Receives an exception and ignores it: no logging, no rethrow.
 */
package com.welsavel.igniteui.fragment.applist.mvvm

internal object ExceptionNoOpConsumer : (Exception) -> Unit {
    override fun invoke(exception: Exception) {}
}
