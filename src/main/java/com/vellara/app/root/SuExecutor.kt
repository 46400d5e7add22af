package com.vellara.app.root

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs each command line through `su -c` on the device. */
class SuExecutor : RootExecutor {

    override val method: RootMethod = RootMethod.Su

    override suspend fun probe(): Boolean = exec("id").let { it.ok && it.stdout.contains("uid=0") }

    override suspend fun exec(oneLine: String): ExecResult = withContext(Dispatchers.IO) {
        try {
            val process = ProcessBuilder("su", "-c", oneLine).start()
            val stdout = process.inputStream.bufferedReader().readText()
            val exitCode = process.waitFor()
            ExecResult(stdout = stdout, exitCode = exitCode, ok = exitCode == 0)
        } catch (e: Exception) {
            ExecResult(stdout = "", exitCode = null, ok = false)
        }
    }
}
