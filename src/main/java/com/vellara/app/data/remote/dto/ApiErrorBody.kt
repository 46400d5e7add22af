/*
 * Error reply shape: status is required, message and code optional.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiErrorBody(
    val status: String,
    val message: String?,
    val code: String?
)
