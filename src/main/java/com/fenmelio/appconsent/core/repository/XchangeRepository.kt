/*
 * Posts the CMP to the exchange service as one UpdateCMPRequest under apiURL/xchange/cmp. Unlike
 * the consent calls it sends no user id, and nothing is sent until the Flow is collected.
 */
package com.fenmelio.appconsent.core.repository

import ac.Server
import kotlinx.coroutines.flow.Flow
import xchange.Xchange

/** The calls to the exchange service, under the consent server's apiURL. */
interface XchangeRepository {
    fun updateCmp(apiURL: String, cmp: Server.CMP): Flow<Xchange.UpdateCMPResponse>
}

internal class HttpXchangeRepository : XchangeRepository {
    override fun updateCmp(apiURL: String, cmp: Server.CMP): Flow<Xchange.UpdateCMPResponse> =
        ProtoHttp.post("$apiURL/xchange/cmp", Xchange.UpdateCMPRequest.newBuilder().setCmp(cmp).build()) {
            Xchange.UpdateCMPResponse.parseFrom(it)
        }
}
