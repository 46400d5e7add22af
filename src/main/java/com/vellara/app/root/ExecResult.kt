/*
 * Holds a command's output, its exit code (null if none was obtained) and a success flag.
 */
package com.vellara.app.root

data class ExecResult(
    val stdout: String,
    val exitCode: Int?,
    val ok: Boolean,
)
