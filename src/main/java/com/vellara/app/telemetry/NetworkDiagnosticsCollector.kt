package com.vellara.app.telemetry

import android.content.Context
import com.vellara.app.data.remote.dto.NetworkConnectionDto
import com.vellara.app.root.RootExecutor

/** Reads the device's open connections through a root session. */
class NetworkDiagnosticsCollector(private val appContext: Context) {

    /** Nothing when the executor fails. */
    suspend fun collect(executor: RootExecutor): List<NetworkConnectionDto> {
        val result = executor.exec("netstat -tunap")
        return if (result.ok) parseNetstat(result.stdout) else emptyList()
    }

    companion object {
        private val UNSPECIFIED_REMOTE = setOf("0.0.0.0:*", ":::*", "*:*", "[::]:*")

        /**
         * Parses `netstat -tunap` lines such as
         * `tcp 0 0 0.0.0.0:5555 0.0.0.0:* LISTEN 1234/adbd`; UDP lines have no state.
         */
        fun parseNetstat(text: String): List<NetworkConnectionDto> = text.lineSequence().mapNotNull { line ->
            val cols = line.trim().split(Regex("\\s+"))
            if (cols.size < 6 || !(cols[0].startsWith("tcp") || cols[0].startsWith("udp"))) return@mapNotNull null
            val local = cols[3]
            val colon = local.lastIndexOf(':')
            val port = local.substring(colon + 1).toIntOrNull() ?: return@mapNotNull null
            val owner = cols.last().takeIf { it.contains('/') }
            NetworkConnectionDto(
                protocol = cols[0],
                localAddress = local.substring(0, colon),
                localPort = port,
                remoteAddress = cols[4].takeUnless { it in UNSPECIFIED_REMOTE },
                state = cols[5].takeIf { it.first().isLetter() } ?: "",
                pid = owner?.substringBefore('/')?.toIntOrNull(),
                processName = owner?.substringAfter('/')?.takeIf { it.isNotEmpty() },
            )
        }.toList()
    }
}
