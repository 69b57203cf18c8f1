package com.welsavel.igniteui.view

/**
 * Why a web page could not be shown.
 */
enum class ErrorType {
    /** The device is offline (or the host could not be reached). */
    NO_NETWORK_CONNECTION,
    /** There is no url to load. */
    EMPTY_URL_TO_LOAD,
    /** The page answered with an error, or its certificate was not trusted. */
    LOADING_FAILED
}
