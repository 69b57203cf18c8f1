/*
 * Plain error value holding a message and an optional underlying Throwable cause.
 */
package com.welsavel.igniteui.web.wizardv3

open class Error(val message: String, open val cause: Throwable? = null) {
    override fun toString(): String {
        return "Error(message='$message', cause=$cause)"
    }
}
