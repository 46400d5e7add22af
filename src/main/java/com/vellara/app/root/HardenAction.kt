/*
 * Pairs an action type string with the port it targets.
 */
package com.vellara.app.root

data class HardenAction(
    val type: String,
    val port: Int,
)
