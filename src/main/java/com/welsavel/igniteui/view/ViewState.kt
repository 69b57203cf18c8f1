package com.welsavel.igniteui.view

/**
 * State of a web page screen: the page is loading, it loaded, or it could not be shown (and why).
 */
sealed class ViewState {
    object Loading : ViewState()
    object Success : ViewState()
    data class Error(val error: ErrorType) : ViewState()
}
