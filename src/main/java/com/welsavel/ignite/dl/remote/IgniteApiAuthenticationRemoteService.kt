package com.welsavel.ignite.dl.remote

import com.welsavel.ignite.dl.remote.models.AuthenticationRequest
import com.welsavel.ignite.dl.remote.models.AuthenticationResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Exchanges a partner's client credentials for a session token.
 */
interface IgniteApiAuthenticationRemoteService {
    @POST("api/v1/authenticate")
    fun authenticate(@Body request: AuthenticationRequest): Call<AuthenticationResponse>
}
