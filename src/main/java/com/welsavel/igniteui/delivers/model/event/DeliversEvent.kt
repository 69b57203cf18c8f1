/*
 * Collects the values of one delivers report, each read once when the event is built. Where
 * several sources hold a value, the deep link wins over the campaign, and the campaign over the
 * app's backend data. The campaign is not kept: it is only read here.
 */
package com.welsavel.igniteui.delivers.model.event

import com.welsavel.igniteui.delivers.DeliversEventCode
import com.welsavel.igniteui.delivers.model.AdServerCampaign
import com.welsavel.igniteui.delivers.model.DeliversDeepLink
import com.welsavel.igniteui.model.AppProductionExtension

/**
 * What happened on a deep link's app-details screen, with the deep link, app and campaign values
 * the report carries (see buildReportingMetadata in MedusaReportingEvent.kt).
 */
class DeliversEvent(
    val deliversEventCode: DeliversEventCode?,
    val deepLink: DeliversDeepLink,
    val app: AppProductionExtension?,
    campaign: AdServerCampaign? = null,
    val Error: String? = null,
    val screenId: String? = null,
    val orientation: String? = null,
) {
    /**
     * A link without a URL reports an empty string, never null.
     */
    val DeeplinkUrl: String = deepLink.url.orEmpty()
    val SiteId: String? = deepLink.siteId ?: campaign?.siteId ?: app?.reference?.siteId
    /**
     * For example, a link with campaignId "5" reports "5" whatever the campaign says, and a link
     * without one reports the campaign's "7".
     */
    val CampaignId: String? = deepLink.campaignId ?: campaign?.campaignId?.toString() ?: app?.reference?.campaignId
    val AppPackageName: String? = app?.packageName
    val targetPackageVersionCode: String? = app?.reference?.VersionCode
    val targetPackageVersionName: String? = app?.versionName
    val tsti: String? = deepLink.tsti
    /**
     * Null when the event has no app.
     */
    val enableAutoLaunch: Boolean? = app?.enableAutoLaunch
    val screenName: String? = campaign?.screenName
    val stiType: String? = campaign?.stiType
    val galleryAssetType: String? = campaign?.galleryAssetType
}
