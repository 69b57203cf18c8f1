package com.welsavel.ignite.bl.models.session

/**
 * A partner's session: its token, the package it belongs to and when it ends (ms since epoch).
 */
data class SessionDto(
    val token: String,
    val callerPackageName: String = "",
    val expiresAt: Long = 0,
)
