/*
 * Holds a piece of JavaScript, usually a function's source, and calls it inside an IgniteWebView
 * with one argument. call stores the value under a random name on a global __execution object,
 * invokes it and then nulls the slot. The callFunction overloads differ only in how they turn the
 * argument into JavaScript source.
 */
package com.welsavel.igniteui.web

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.random.Random

@StabilityInferred(parameters = 0)
class IgniteWebValue(var value: String) {
    fun call(webView: IgniteWebView, arg: String) {
        // Random seven-letter property name used to hold the function temporarily.
        val functionName = ('a'..'z') + ('A'..'Z')
        // With 52 letters and 7 picks there are 52^7 possible names.
        val name = (1..7)
            .map { Random.nextInt(0, functionName.size) }
            .map(functionName::get)
            .joinToString("")

        val eval = "__execution"
        // __execution is replaced with an empty object on every call, so it holds at most the
        // current function.
        webView.executeJavascript("$eval = {}")
        webView.executeJavascript("$eval.$name = $value")
        webView.executeJavascript("$eval.$name($arg)")
        webView.executeJavascript("$eval.$name = null")
    }

    fun callFunction(webView: IgniteWebView, arg: Array<out String?>) {
        // An array becomes one JSON array argument, for example ["a","b"].
        val json = Gson().toJson(arg)
        call(webView, json)
    }

    val isFunction: Boolean
        get() = value.startsWith("function")

    val isValid: Boolean
        get() = value.isNotEmpty()

    fun callFunction(webView: IgniteWebView, arg: Any) {
        // Field names are capitalized in the JSON, for example userId becomes UserId.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
        val json = gson.toJson(arg)
        call(webView, json)
    }

    fun callFunction(webView: IgniteWebView, arg: String) {
        // The quotes turn the text into a JavaScript string literal, so abc produces a call with
        // 'abc'.
        call(webView, "'$arg'")
    }
}
