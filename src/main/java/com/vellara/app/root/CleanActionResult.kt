/*
 * Per-action outcome echoing the request; the runner leaves exitCode null when nothing ran.
 */
package com.vellara.app.root

data class CleanActionResult(
    val packageName: String,
    val action: String,
    val exitCode: Int?,
    val ok: Boolean,
    val mode: String? = null,
    val isSystem: Boolean? = null,
)
