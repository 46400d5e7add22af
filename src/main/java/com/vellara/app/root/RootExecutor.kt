/*
 * Contract for executors: probe reports availability, and exec runs a command and returns its
 * ExecResult.
 */
package com.vellara.app.root

interface RootExecutor {
    val method: RootMethod

    suspend fun probe(): Boolean

    suspend fun exec(oneLine: String): ExecResult
}
