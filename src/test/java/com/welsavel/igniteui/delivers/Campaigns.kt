/*
 * Builds the ad-server URL from the packageTransferAdsUrl resource with the flows and campaignId
 * parameters, then calls the campaigns API and waits for its answer. The JSON answer is parsed
 * with Gson, so tests can build offers and sheets from the same data the server gives the app.
 */
package com.welsavel.igniteui.delivers

import android.net.Uri
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.google.gson.Gson
import com.welsavel.igniteui.R
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.delivers.model.AdServerResponse
import org.robolectric.RuntimeEnvironment

/** The ad server's delivers campaign of this id, asked as the deep-link resolver asks it. */
fun campaign(campaignId: String): AdServerCampaign {
    val app = RuntimeEnvironment.getApplication()
    val url = Uri.parse(app.getString(R.string.packageTransferAdsUrl)).buildUpon()
        .appendQueryParameter("flows", "delivers").appendQueryParameter("campaignId", campaignId).build()
    val answer = AppDataManager.getNormalAppDataHandler(app).applicationsApiInterface
        .getCampaigns(url.toString(), mapOf("Accept" to "application/json"), 10000)
    // !! fails if the answer has no campaigns list, and single() fails unless it holds exactly one
    // campaign.
    return Gson().fromJson(answer, AdServerResponse::class.java).campaigns!!.single()
}
