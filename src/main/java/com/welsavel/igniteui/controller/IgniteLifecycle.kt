package com.welsavel.igniteui.controller

/**
 * The stage of the device's life the UI configuration describes: the out-of-box setup (OOBE), the
 * setup after a major update (MR_OOBE), or any other time.
 */
enum class IgniteLifecycle {
    OOBE,
    MR_OOBE,
    OTHER,
}
