package com.welsavel.igniteui.delivers.model

/**
 * The ad server's answer: the campaigns it chose for the request (null when it sent none).
 */
class AdServerResponse {
    var campaigns: List<AdServerCampaign>? = null
}
