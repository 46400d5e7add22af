/*
 * Records the exit code and success of one action on a port.
 */
package com.vellara.app.root

data class HardenActionResult(
    val type: String,
    val port: Int,
    val exitCode: Int?,
    val ok: Boolean,
)
