/*
 * Holds one network connection with snake_case JSON keys. Protocol, local address, local port and
 * state are required, while remote address, pid and process name may be null.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NetworkConnectionDto(
    val protocol: String,
    @Json(name = "local_address") val localAddress: String,
    @Json(name = "local_port") val localPort: Int,
    @Json(name = "remote_address") val remoteAddress: String?,
    val state: String,
    val pid: Int?,
    @Json(name = "process_name") val processName: String?,
)
