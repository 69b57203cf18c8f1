package com.welsavel.igniteui.delivers

import android.net.ConnectivityManager
import android.net.Uri
import com.ValnoMex.LogiaDeck.LegacyEnv
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.google.gson.Gson
import com.welsavel.ignite.setActiveNetwork
import com.welsavel.igniteui.R
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.delivers.model.AdServerResponse
import com.welsavel.igniteui.startup.IgniteUiInitializer
import org.junit.rules.ExternalResource
import stubserver.StubServer

/**
 * Rule: the engine and the UI controller on Wi-Fi, talking to the stand-in server, which also
 * answers for the ad server's host named in the app's resources.
 */
class DeliversStandIn : ExternalResource() {

    lateinit var server: StubServer

    override fun before() {
        val app = LegacyEnv.app
        server = StubServer.start()
        server.routeHostsHere(Uri.parse(app.getString(R.string.packageTransferAdsUrl)).host)
        setActiveNetwork(app, ConnectivityManager.TYPE_WIFI)
        LegacyEnv.start(server)
        // the host runs the app's startup initializers (the UI one builds the UI controller)
        IgniteUiInitializer().create(app)
        // the host creates the app's content providers at process start (Picasso's among them)
        app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")!!.close()
    }

    override fun after() {
        LegacyEnv.stop()
        server.stop()
    }

    /** The ad server's delivers campaign of this id, asked as the deep-link resolver asks it. */
    fun campaign(campaignId: String): AdServerCampaign {
        val url = Uri.parse(LegacyEnv.app.getString(R.string.packageTransferAdsUrl)).buildUpon()
            .appendQueryParameter("flows", "delivers").appendQueryParameter("campaignId", campaignId).build()
        val answer = AppDataManager.getNormalAppDataHandler(LegacyEnv.app).applicationsApiInterface
            .getCampaigns(url.toString(), mapOf("Accept" to "application/json"), 10000)
        return Gson().fromJson(answer, AdServerResponse::class.java).campaigns!!.single()
    }
}
