package com.vellara.app.data.repository

import android.content.Context
import com.vellara.app.data.local.TrafficAccumulatorDao
import com.vellara.app.data.local.TrafficAccumulatorEntity
import com.vellara.app.data.remote.AmkApi
import com.vellara.app.data.remote.dto.TelemetryAppDto
import com.vellara.app.data.remote.dto.TelemetryRequest
import com.vellara.app.data.remote.dto.TelemetryTrafficDto
import com.vellara.app.device.DeviceInfoProvider
import com.vellara.app.device.InstalledAppsCollector
import com.vellara.app.telemetry.TrafficSample
import com.vellara.app.util.IsoTime

class TelemetryRepository(
    private val api: AmkApi,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val installedAppsCollector: InstalledAppsCollector,
    private val accumulatorDao: TrafficAccumulatorDao,
    private val appContext: Context,
) {

    /** Accumulates [samples], then uploads what is pending. */
    suspend fun runRound(samples: List<TrafficSample>): Boolean {
        accumulate(samples)
        return upload()
    }

    /**
     * Adds each sample's growth since the last cumulative value; a counter that went down started
     * again from zero, so its whole value is new.
     */
    suspend fun accumulate(samples: List<TrafficSample>) {
        for (sample in samples) {
            val last = accumulatorDao.getByUid(sample.uid)
            val rx = delta(last?.lastCumulativeRxBytes ?: 0, sample.rxBytes)
            val tx = delta(last?.lastCumulativeTxBytes ?: 0, sample.txBytes)
            accumulatorDao.upsert(
                TrafficAccumulatorEntity(
                    uid = sample.uid,
                    lastCumulativeRxBytes = sample.rxBytes,
                    lastCumulativeTxBytes = sample.txBytes,
                    accumulatedRxBytes = (last?.accumulatedRxBytes ?: 0) + rx,
                    accumulatedTxBytes = (last?.accumulatedTxBytes ?: 0) + tx,
                ),
            )
        }
    }

    /** Sends the pending rows with the installed apps; clears them only once the backend accepted. */
    suspend fun upload(): Boolean {
        val pending = accumulatorDao.getPendingUpload()
        if (pending.isEmpty()) return true
        val apps = installedAppsCollector.collect()
        val packageByUid = apps.associate { it.uid to it.packageName }
        val request = TelemetryRequest(
            deviceId = deviceInfoProvider.deviceId,
            collectedAt = IsoTime.nowUtc(),
            apps = apps.map { TelemetryAppDto(it.packageName, it.isSystem) },
            traffic = pending.map {
                TelemetryTrafficDto(it.uid, packageByUid[it.uid] ?: "uid:${it.uid}", it.accumulatedRxBytes, it.accumulatedTxBytes)
            },
        )
        val accepted = runCatching { api.telemetry(request).isSuccessful }.getOrDefault(false)
        if (accepted) pending.forEach { accumulatorDao.clearAccumulated(it.uid) }
        return accepted
    }

    private fun delta(last: Long, now: Long): Long = if (now >= last) now - last else now
}
