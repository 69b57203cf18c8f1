/*
 * Nested classes mirror a JSON document, read through Gson's @SerializedName keys: Jsnodata holds
 * a numeric code and a Message, which holds a domain, a package name and a Params block of string
 * values. Every property is nullable, so a key missing from the JSON becomes null rather than a
 * failure.
 */
package com.welsavel.ignite.attribution

import com.google.gson.annotations.SerializedName

/**
 * The outer class has no state and only groups the nested types.
 */
class SingularClicklessAttributionUtils {
  data class Jsnodata(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("message")
    val message: Message?,
  )

  data class Message(
    @SerializedName("domain")
    val domain: String?,
    @SerializedName("packageName")
    val packageName: String?,
    @SerializedName("params")
    val params: Params?,
  )

  /**
   * packageName here is separate from Message.packageName, and the two values need not match.
   */
  data class Params(
    @SerializedName("pid")
    val pid: String?,
    @SerializedName("idfa")
    val idfa: String?,
    @SerializedName("aifa")
    val aifa: String?,
    @SerializedName("s")
    val s: String?,
    @SerializedName("psid")
    val psid: String?,
    @SerializedName("psn")
    val psn: String?,
    @SerializedName("cl")
    val cl: String?,
    @SerializedName("packageName")
    val packageName: String?,
    @SerializedName("pcid")
    val pcid: String?,
    @SerializedName("pcn")
    val pcn: String?,
    @SerializedName("pca")
    val pca: String?,
    @SerializedName("id2")
    val id2: String?,
  )
}
