/*
 * One hardening action, made of a type string and a port number.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HardenActionDto(
    val type: String,
    val port: Int,
)
