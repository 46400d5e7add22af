package com.vellara.app.data.remote.dto

data class SimpleOkResponse(
    val status: String,
)
