package com.welsavel.igniteui.web.wizardv3

/**
 * Reported when a page has not finished loading within the web view's timeout.
 */
object TimeoutError : Error("Timed out loading the page")
