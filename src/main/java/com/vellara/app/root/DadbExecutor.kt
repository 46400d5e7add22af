/*
 * Runs shell commands over an ADB connection to the local device for the RootMethod.SuDirectDadb
 * strategy. Both probe and exec move to the IO dispatcher, open a new connection, and close it
 * when the block ends. No connection or other state carries over between calls.
 */
package com.vellara.app.root

import com.vellara.app.util.Logger
import dadb.Dadb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens a `Dadb` connection to 127.0.0.1:[port] per command and closes it immediately.
 */
class DadbExecutor(private val port: Int = 5555) : RootExecutor {

    override val method: RootMethod = RootMethod.SuDirectDadb

    override suspend fun probe(): Boolean = withContext(Dispatchers.IO) {
        try {
            Dadb.create("127.0.0.1", port).use { dadb ->
                val response = dadb.shell("id")
                // The connection counts as root only when the `id` output contains uid=0. Any
                // other user yields false.
                response.output.contains("uid=0")
            }
        } catch (throwable: Throwable) {
            // Any failure, such as a refused connection, is logged and reported as false instead
            // of being thrown.
            Logger.debug(TAG, "probe failed: ${throwable.javaClass.name}: ${throwable.message}")
            false
        }
    }

    override suspend fun exec(oneLine: String): ExecResult = withContext(Dispatchers.IO) {
        try {
            Dadb.create("127.0.0.1", port).use { dadb ->
                val response = dadb.shell(oneLine)
                ExecResult(
                    stdout = response.output,
                    exitCode = response.exitCode,
                    ok = response.exitCode == 0,
                )
            }
        } catch (throwable: Throwable) {
            Logger.debug(TAG, "exec failed: ${throwable.javaClass.name}: ${throwable.message}")
            // A null exitCode marks a command that never produced an exit code. A command that ran
            // and exited nonzero keeps its real code.
            ExecResult(stdout = "", exitCode = null, ok = false)
        }
    }

    private companion object {
        const val TAG = "DadbExecutor"
    }
}
