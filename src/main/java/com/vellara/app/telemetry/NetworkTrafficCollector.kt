package com.vellara.app.telemetry

import android.app.AppOpsManager
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Process
import com.vellara.app.root.RootManager
import com.vellara.app.root.RootMethod

/** Cumulative bytes an app uid has received and sent since its counters last started. */
data class TrafficSample(val uid: Int, val rxBytes: Long, val txBytes: Long)

/** True when the user granted this app usage access (needed for NetworkStatsManager). */
fun hasUsageAccess(context: Context): Boolean {
    val appOps = context.getSystemService(AppOpsManager::class.java) ?: return false
    return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
        AppOpsManager.MODE_ALLOWED
}

class NetworkTrafficCollector(
    private val appContext: Context,
    private val rootManager: RootManager,
) {

    /** From NetworkStatsManager when usage access is granted, else through the root session. */
    suspend fun collect(): List<TrafficSample> =
        if (hasUsageAccess(appContext)) fromNetworkStats() else fromRoot()

    private fun fromNetworkStats(): List<TrafficSample> {
        val manager = appContext.getSystemService(NetworkStatsManager::class.java) ?: return emptyList()
        val totals = sortedMapOf<Int, LongArray>()
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            runCatching {
                manager.querySummary(type, null, 0, System.currentTimeMillis()).use { stats ->
                    val bucket = NetworkStats.Bucket()
                    while (stats.getNextBucket(bucket)) {
                        val sum = totals.getOrPut(bucket.uid) { LongArray(2) }
                        sum[0] += bucket.rxBytes
                        sum[1] += bucket.txBytes
                    }
                }
            }
        }
        return totals.map { (uid, sum) -> TrafficSample(uid, sum[0], sum[1]) }
    }

    private suspend fun fromRoot(): List<TrafficSample> {
        val session = rootManager.resolve(RootMethod.SuDirectDadb, ROOT_PORTS)
        val result = session.executor.exec("cat /proc/net/xt_qtaguid/stats")
        return if (result.ok) parseQtaguidStats(result.stdout) else emptyList()
    }

    companion object {
        /** adb over TCP listens here when the device exposes it to itself. */
        private val ROOT_PORTS = listOf(5555)

        /**
         * Sums rx_bytes and tx_bytes per uid over every interface and counter set of
         * /proc/net/xt_qtaguid/stats (columns: idx iface acct_tag_hex uid_tag_int cnt_set
         * rx_bytes rx_packets tx_bytes ...).
         */
        fun parseQtaguidStats(text: String): List<TrafficSample> {
            val totals = sortedMapOf<Int, LongArray>()
            for (line in text.lineSequence().drop(1)) {
                val cols = line.trim().split(Regex("\\s+"))
                val uid = cols.getOrNull(3)?.toIntOrNull() ?: continue
                val rx = cols.getOrNull(5)?.toLongOrNull() ?: continue
                val tx = cols.getOrNull(7)?.toLongOrNull() ?: continue
                val sum = totals.getOrPut(uid) { LongArray(2) }
                sum[0] += rx
                sum[1] += tx
            }
            return totals.map { (uid, sum) -> TrafficSample(uid, sum[0], sum[1]) }
        }
    }
}
