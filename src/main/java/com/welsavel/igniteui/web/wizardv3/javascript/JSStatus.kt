package com.welsavel.igniteui.web.wizardv3.javascript

/**
 * The answer of a JavaScript interface call, returned to the page as JSON: {"status":"success"} or
 * {"message":"...","status":"error"}.
 */
sealed class JSStatus(val status: String) {
    class Success : JSStatus("success")

    class Error(val message: String) : JSStatus("error")
}
