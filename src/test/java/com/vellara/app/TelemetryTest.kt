/*
 * Tests traffic telemetry. Per-UID rx and tx counters are read from the device. They are added
 * into rows in the app's database and uploaded per package. Rows are cleared only after an upload
 * succeeds. The first upload carries each app's full counters and later rounds send only the
 * growth. A counter that drops below its last reading is counted from zero again.
 */
package com.vellara.app

import android.app.AppOpsManager
import android.os.Process
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellara.app.telemetry.TrafficSample
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.device.AdbDaemonStandIn
import stubs.device.SimulatedDevice

@RunWith(AndroidJUnit4::class)
class TelemetryTest {
    private val harness = AppHarness()
    private val container get() = harness.app.container
    private val dao get() = container.appDatabase.trafficAccumulatorDao()

    @After fun tearDown() = harness.close()

    @Test fun appStartUploadsEachAppsTrafficOnceAndThenOnlyWhatWasAdded() {
        // No usage access: the traffic is read through the root session (adb on 127.0.0.1:5555).
        shadowOf(harness.context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), harness.context.packageName, AppOpsManager.MODE_IGNORED)
        harness.installApp("com.example.mail", uid = 10101)
        harness.installApp("com.example.video", uid = 10102)
        val device = SimulatedDevice().apply {
            setTraffic(10101, 5_000, 1_000)
            setTraffic(10102, 70_000, 3_000)
        }
        AdbDaemonStandIn(device).use { daemon ->
            daemon.start(5555)
            harness.signIn(acceptDisclosure = true)
            // The first upload follows sign-in on its own, so the test polls for it instead of
            // calling it.
            waitFor { harness.backend.telemetry.size == 1 }
            assertEquals(
                mapOf("com.example.mail" to listOf(5_000, 1_000), "com.example.video" to listOf(70_000, 3_000)),
                traffic(harness.backend.telemetry[0]),
            )

            device.setTraffic(10102, 70_500, 3_000)
            runBlocking { container.telemetryRepository.runRound(container.networkTrafficCollector.collect()) }
            // Video's rx grew 70,000 to 70,500, so 500 rx and 0 tx are sent; mail did not change
            // and is left out.
            assertEquals(mapOf("com.example.video" to listOf(500, 0)), traffic(harness.backend.telemetry[1]))
        }
    }

    @Test fun aCounterThatWentDownCountsFromZero() = runBlocking {
        val telemetry = container.telemetryRepository
        telemetry.accumulate(listOf(TrafficSample(7, 1_000, 400)))
        telemetry.accumulate(listOf(TrafficSample(7, 300, 100)))
        telemetry.accumulate(listOf(TrafficSample(7, 350, 100)))
        val row = dao.getByUid(7)!!
        // 1,000, then a drop to 300 counted from zero (+300), then +50 to 350: 1,350; tx 400 + 100
        // + 0 = 500.
        assertEquals(1_350L, row.accumulatedRxBytes)
        assertEquals(500L, row.accumulatedTxBytes)
    }

    @Test fun nothingIsClearedWhenTheUploadFails() = runBlocking {
        harness.signIn(acceptDisclosure = false)
        val telemetry = container.telemetryRepository
        telemetry.accumulate(listOf(TrafficSample(7, 1_000, 400)))
        harness.backend.failNext("telemetry")
        assertFalse(telemetry.upload())
        // The row stays pending after the failed upload.
        assertEquals(1, dao.getPendingUpload().size)
        assertTrue(telemetry.upload())
        // Only the successful upload empties the pending rows.
        assertEquals(0, dao.getPendingUpload().size)
        assertEquals(1, harness.backend.telemetry.size)
    }

    @Suppress("UNCHECKED_CAST")
    private fun traffic(request: Map<String, Any?>): Map<String, List<Number>> =
        (request["traffic"] as List<Map<String, Any?>>).associate {
            // JSON numbers can come back as Int, Long or Double, so they are narrowed to Int
            // before comparing.
            it["package"] as String to listOf((it["rx_bytes"] as Number).toInt(), (it["tx_bytes"] as Number).toInt())
        }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // Polls every 50 ms and throws IllegalStateException("timed out") after 15 seconds.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(50)
        }
    }
}
