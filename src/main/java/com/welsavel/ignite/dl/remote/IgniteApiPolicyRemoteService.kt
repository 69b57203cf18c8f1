package com.welsavel.ignite.dl.remote

import com.welsavel.ignite.bl.models.application.InventoryResponse
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse
import com.welsavel.ignite.dl.remote.models.InventoryRequest
import com.welsavel.ignite.dl.remote.models.PolicyDecisionRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The backend's policy service: whether a session may perform an action (and the property value
 * for property actions), and which packages a partner may update.
 */
interface IgniteApiPolicyRemoteService {
    @POST("api/v1/policy/decision")
    fun decide(@Body request: PolicyDecisionRequest): Call<PolicyDecisionResponse>

    @POST("api/v1/inventory")
    fun inventory(@Body request: InventoryRequest): Call<InventoryResponse>
}
