package com.vellara.app.data.repository

data class ScanResult(
    val threatsFound: Int,
    val warningsFound: Int,
    val threatsNeutralized: Int,
    val cleanable: Boolean,
    val rootMethodKnown: Boolean,
    val modelResearched: Boolean,
    val deviceManufacturer: String,
    val deviceModel: String,
)
