/*
 * Pairs a hardening action's type and port with a Boolean ok result.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HardenResultActionDto(
    val type: String,
    val port: Int,
    val ok: Boolean,
)
