/*
 * One requested per-package cleanup step, with optional mode and system-app flag.
 */
package com.vellara.app.root

data class CleanAction(
    val packageName: String,
    val action: String,
    val mode: String? = null,
    val isSystem: Boolean? = null,
)
