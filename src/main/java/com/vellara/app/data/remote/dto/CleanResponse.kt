package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only status is required.
 */
@JsonClass(generateAdapter = true)
data class CleanResponse(
    val status: String,
    @Json(name = "root_method") val rootMethod: String?,
    val port: Int?,
    @Json(name = "candidate_ports") val candidatePorts: List<Int>?,
    val actions: List<CleanActionDto>?,
    val alerts: List<CleanAlertDto>?,
    @Json(name = "harden_actions") val hardenActions: List<HardenActionDto>?,
    @Json(name = "credits_remaining") val creditsRemaining: Int?,
)
