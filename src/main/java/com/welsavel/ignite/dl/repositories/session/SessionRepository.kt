package com.welsavel.ignite.dl.repositories.session

import com.welsavel.ignite.bl.models.session.SessionDto
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse

interface SessionRepository {
    /**
     * Exchanges the partner's client credentials for a session and keeps it.
     */
    suspend fun createSession(callerPackageName: String, clientId: String, clientSecret: String): SessionDto

    /**
     * The kept session of this token, if it belongs to the caller and has not expired.
     */
    suspend fun getSession(callerPackageName: String, token: String): SessionDto

    /**
     * Asks the backend whether the session may perform the action; the answer of an allowed action.
     */
    suspend fun requestPolicyDecision(
        callerPackageName: String,
        token: String,
        actionName: String?,
        propertyList: String,
        packageName: String? = null,
    ): PolicyDecisionResponse
}
