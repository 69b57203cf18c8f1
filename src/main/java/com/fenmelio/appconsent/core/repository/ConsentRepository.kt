/*
 * Sends the consent server's five calls through ProtoHttp, each a protobuf POST to a path under
 * apiURL that carries the user id from UserProvider. Every method builds its request at once, so
 * the user id and language are read when the method is called. The returned Flow sends nothing
 * until it is collected and sends again on each collection. Failures reach the collector as the
 * exceptions ProtoHttp throws.
 */
package com.fenmelio.appconsent.core.repository

import ac.AcError
import ac.Api
import ac.Models
import com.fenmelio.appconsent.core.model.api.proto.Configuration
import com.fenmelio.appconsent.core.provider.UserProvider
import kotlinx.coroutines.flow.Flow
import java.util.Locale

/**
 * The calls to the consent server (paths under apiURL, which already names the app key). The save calls answer an
 * ErrorResponse whose default instance means success.
 */
interface ConsentRepository {
    fun checkForUpdate(apiURL: String): Flow<Api.HelloReply>
    fun getConfiguration(apiURL: String): Flow<Configuration>
    fun saveConsents(apiURL: String, consent: Models.Consent): Flow<AcError.ErrorResponse>
    fun saveFloatingPurposes(apiURL: String, purposes: Map<String, Boolean>): Flow<AcError.ErrorResponse>
    fun saveExternalIds(apiURL: String, externalIds: Map<String, String>): Flow<AcError.ErrorResponse>
}

internal class HttpConsentRepository(private val userProvider: UserProvider) : ConsentRepository {

    override fun checkForUpdate(apiURL: String): Flow<Api.HelloReply> =
        ProtoHttp.post("$apiURL/hello", Api.HelloRequest.newBuilder().setUserId(userProvider.getUserId()).build()) {
            Api.HelloReply.parseFrom(it)
        }

    /**
     * The language is only the language code of the device's default locale, so a device set to
     * French in Canada sends "fr", not "fr-CA".
     */
    override fun getConfiguration(apiURL: String): Flow<Configuration> =
        ProtoHttp.post(
            "$apiURL/config",
            Api.ConfigRequest.newBuilder().setUserId(userProvider.getUserId()).setLang(Locale.getDefault().language).build()
        ) { Configuration.parseFrom(it) }

    override fun saveConsents(apiURL: String, consent: Models.Consent): Flow<AcError.ErrorResponse> =
        ProtoHttp.post(
            "$apiURL/consent",
            Api.SaveConsentRequest.newBuilder().setUserId(userProvider.getUserId()).setConsent(consent).build()
        ) { AcError.ErrorResponse.parseFrom(it) }

    /**
     * putAllPurposes copies every entry, so an empty map sends a request that holds only the user
     * id.
     */
    override fun saveFloatingPurposes(apiURL: String, purposes: Map<String, Boolean>): Flow<AcError.ErrorResponse> =
        ProtoHttp.post(
            "$apiURL/floating",
            Api.FloatingPurposesRequest.newBuilder().setUserId(userProvider.getUserId()).putAllPurposes(purposes).build()
        ) { AcError.ErrorResponse.parseFrom(it) }

    override fun saveExternalIds(apiURL: String, externalIds: Map<String, String>): Flow<AcError.ErrorResponse> =
        ProtoHttp.post(
            "$apiURL/externalids",
            Api.ExternalIdsRequest.newBuilder().setUserId(userProvider.getUserId()).putAllExternalIds(externalIds).build()
        ) { AcError.ErrorResponse.parseFrom(it) }
}
