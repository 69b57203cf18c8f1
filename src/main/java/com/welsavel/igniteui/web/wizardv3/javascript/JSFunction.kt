package com.welsavel.igniteui.web.wizardv3.javascript

/**
 * A JavaScript function to run once in the page: its source [value] is stored under [name], called
 * with [arguments] (JavaScript expressions) and dropped again (BaseWebView.execute).
 */
data class JSFunction(
    val name: String,
    val value: String,
    val arguments: List<String> = emptyList()
)
