/*
 * Keeps partner sessions in the local session table and asks the backend about them. createSession
 * needs a connection, exchanges the client credentials for a token, checks the token's claims with
 * the JWT validator, prunes expired rows and stores the new session. getSession reads only the
 * local table. requestPolicyDecision asks the backend every time and turns a refusal into a
 * ServiceException.
 */
package com.welsavel.ignite.dl.repositories.session

import android.content.Context
import com.welsavel.ignite.bl.models.error.ServerError
import com.welsavel.ignite.bl.models.session.SessionDto
import com.welsavel.ignite.bl.usecases.base.DataErrorException
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.dl.daos.SessionDao
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse
import com.welsavel.ignite.dl.entities.SessionEntity
import com.welsavel.ignite.dl.remote.IgniteApiAuthenticationRemoteService
import com.welsavel.ignite.dl.remote.IgniteApiPolicyRemoteService
import com.welsavel.ignite.dl.remote.executeOrThrow
import com.welsavel.ignite.dl.remote.models.AuthenticationRequest
import com.welsavel.ignite.dl.remote.models.PolicyDecisionRequest
import com.welsavel.ignite.dl.remote.requireConnection
import com.welsavel.ignite.exception.ServiceException
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class SessionRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionDao: SessionDao,
    private val policyService: IgniteApiPolicyRemoteService,
    private val authenticationService: IgniteApiAuthenticationRemoteService,
    private val jwtValidator: ServiceApiJwtValidator,
    private val reachabilityManager: ReachabilityManager,
) : SessionRepository {

    override suspend fun createSession(callerPackageName: String, clientId: String, clientSecret: String): SessionDto {
        reachabilityManager.requireConnection()
        val response = try {
            authenticationService.authenticate(AuthenticationRequest(clientId, clientSecret, callerPackageName)).executeOrThrow()
        } catch (exception: ServiceException) {
            // Codes 400, 401 and 403 mean the credentials were refused; any other server error is
            // rethrown unchanged.
            if (exception.serverError.code in HTTP_AUTHENTICATION_REFUSED) {
                throw DataErrorException(DataError.AuthenticationFailedError("Authentication Failed: wrong client credentials"))
            }
            throw exception
        }
        // A null or empty token is treated the same way.
        val token = response.token?.takeIf { it.isNotEmpty() }
            ?: throw DataErrorException(DataError.AuthenticationFailedError("Authentication Failed: no token"))
        // The same now is used for validation and pruning, so both use one cut-off.
        val now = System.currentTimeMillis()
        // Throws before anything is stored. An exp claim of 2000 seconds gives an expiresAt of
        // 2000000 ms.
        val expiresAt = jwtValidator.validate(token, callerPackageName, now)
        // Expired rows are removed only here, each time a session is created.
        sessionDao.deleteExpired(now)
        // Storing the same token again replaces its row.
        sessionDao.insertOrReplace(SessionEntity(token, callerPackageName, clientId, expiresAt))
        return SessionDto(token, callerPackageName, expiresAt)
    }

    override suspend fun getSession(callerPackageName: String, token: String): SessionDto {
        val session = sessionDao.getByToken(token)
        // An unknown token and a token of another caller give the same error.
        if (session == null || session.callerPackageName != callerPackageName) {
            throw DataErrorException(DataError.ValidationError.AuthenticationFailedWrongToken)
        }
        // An expiry equal to the current time already counts as expired; the row stays in the
        // table.
        if (session.expiresAt <= System.currentTimeMillis()) {
            throw DataErrorException(DataError.SessionExpiredError)
        }
        return session.toDto()
    }

    override suspend fun requestPolicyDecision(
        callerPackageName: String,
        token: String,
        actionName: String?,
        propertyList: String,
        packageName: String?,
    ): PolicyDecisionResponse {
        reachabilityManager.requireConnection()
        val request = PolicyDecisionRequest(token, actionName, callerPackageName, propertyList, packageName)
        val response = policyService.decide(request).executeOrThrow()
        // A denial becomes a 403 ServiceException. When actionName is null, the message reads
        // "null".
        if (!response.isAllowed) {
            throw ServiceException(ServerError(HTTP_FORBIDDEN, "$actionName is not allowed for $callerPackageName"))
        }
        return response
    }

    private companion object {
        const val HTTP_FORBIDDEN = 403
        val HTTP_AUTHENTICATION_REFUSED = setOf(400, 401, 403)
    }
}
