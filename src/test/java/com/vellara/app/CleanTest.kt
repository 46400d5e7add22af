/*
 * Tests the paid clean flow against a simulated rooted device: a scan, then "Clean now", then
 * on-device actions and the reports the fake backend receives. Each test buys a credit the way the
 * app does, or skips it to reach the purchase offer. It then drives the Compose UI and checks
 * three things: the simulated device's packages, the shell commands and iptables rules it
 * received, and the clean, root, harden and diagnostics payloads recorded by harness.backend.
 * setUp must start the daemon and install both packages before signing in. Both are torn down
 * after each test.
 */
package com.vellara.app

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.device.AdbDaemonStandIn
import stubs.device.SimulatedDevice

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp-xhdpi")
class CleanTest {
    /**
     * An empty rule launches no activity itself; each test starts MainActivity through
     * harness.launch().
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val harness = AppHarness()
    private val device = SimulatedDevice()
    /**
     * The daemon runs on the same SimulatedDevice the assertions read, so every command the app
     * sends over adb shows up in device.commands and in the package state.
     */
    private val daemon = AdbDaemonStandIn(device)

    @Before fun setUp() {
        // start() picks and returns the listening port; the root report later has to name this
        // same daemon.port.
        harness.backend.adbPort = daemon.start()
        install(THREAT, "vellara-stub:threat-cert", 10123)
        install(LAUNCHER, "vellara-stub:launcher-cert", 10124)
        // Signing in after installing, with the disclosure already accepted, makes launch() open
        // straight on the home screen.
        harness.signIn(acceptDisclosure = true)
    }

    @After fun tearDown() {
        daemon.close()
        harness.close()
    }

    /** The same package on the phone (package manager) and in its root shell (device stand-in). */
    private fun install(pkg: String, cert: String, uid: Int) {
        harness.installApp(pkg, cert, uid)
        device.installPackage(pkg, uid)
    }

    /** The app's coroutines resume on the main looper, which must run while the test waits. */
    private fun waitForBackend(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** Buys one credit as the app does; the payment itself is the test's own call. */
    private fun buyCredit() = runBlocking {
        val billing = harness.app.container.billingRepository
        val order = billing.createOrder("stripe").getOrThrow()
        // markPaid must return true for the order just created, or polling would never report
        // "paid".
        assertTrue(harness.backend.markPaid(order.orderId))
        val status = billing.pollOrderStatus(order.orderId).getOrThrow()
        assertEquals("paid", status.status)
        // The polled credit count is copied into the session store, where the app reads the
        // balance that the clean screen checks.
        harness.app.container.sessionStore.setCreditsAvailable(status.creditsAvailable)
    }

    private fun scanAndClean(expect: String, progress: String? = null) {
        harness.launch()
        compose.waitForText("Scan device")
        compose.onNodeWithText("Scan device").performClick()
        compose.waitForText("Clean now")
        // The device's shell (synchronized on the device) waits while the test holds it.
        synchronized(device) {
            compose.onNodeWithText("Clean now").performClick()
            // While the lock is held the clean cannot finish, so a passing progress text, such as
            // "0 of 1" for a one-action plan, can be caught before it changes.
            progress?.let { compose.waitForText(it) }
        }
        // The final text gets 20 seconds, because the clean only runs on once the lock is
        // released.
        compose.waitForText(expect, 20_000)
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test fun cleanRunsPlanOnDeviceAndReportsResultsRootAndDiagnostics() {
        buyCredit()
        // A TCP listener on all interfaces, port 5555, pid 321, named adbd; it appears again in
        // the diagnostics upload.
        device.addConnection("tcp", "0.0.0.0:5555", null, "LISTEN", 321, "adbd")
        scanAndClean("Done: 1 actions succeeded", progress = "0 of 1")
        compose.onNodeWithText(THREAT).assertExists()
        compose.onNodeWithText("Malicious launcher").assertExists()
        assertFalse(device.isInstalled(THREAT))
        assertTrue(device.commands.any { it.startsWith("pm uninstall --user 0 $THREAT") })

        // single() also asserts that exactly one root report was sent.
        val root = harness.backend.rootReports.single()
        assertEquals(listOf("su_direct_dadb", daemon.port, true), listOf(root["method"], root["port"], root["ok"]))
        val clean = harness.backend.cleanResults.single()
        assertEquals("su_direct_dadb", clean["method_used"])
        val result = (clean["results"] as List<*>).single() as Map<*, *>
        assertEquals(listOf(THREAT, "uninstall", true), listOf(result["package"], result["action"], result["ok"]))
        // The one bought credit is spent by this clean, leaving 0.
        assertEquals(0, harness.backend.creditsOf("tech"))

        waitForBackend { harness.backend.diagnostics.isNotEmpty() }
        val conn = (harness.backend.diagnostics.single()["connections"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("tcp", 5555, "LISTEN", "adbd"), listOf(conn["protocol"], conn["local_port"], conn["state"], conn["process_name"]))
    }

    @Test fun restrictPortsAfterConfirmShowsEachPortAndReports() {
        buyCredit()
        scanAndClean("Port 8080 is open to the local network")
        tap("Restrict ports")
        // The first tap opens a confirmation; this second "Restrict ports" node is the dialog's
        // button, picked out by its dialog ancestor because plain text would match both.
        compose.onNode(hasText("Restrict ports") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Port 5555: restricted")
        compose.onNodeWithText("Port 8080: restricted").assertExists()
        // The set comparison ignores rule order, while the reported results below must come in
        // port order, 5555 then 8080.
        assertEquals(setOf(5555, 8080).map { "-p tcp --dport $it ! -i lo -j DROP" }.toSet(),
            device.iptablesRules("INPUT").toSet())
        waitForBackend { harness.backend.hardenResults.isNotEmpty() }
        val reported = harness.backend.hardenResults.single()["results"] as List<*>
        assertEquals(listOf(5555 to true, 8080 to true), reported.map { (it as Map<*, *>).let { r -> r["port"] to r["ok"] } })
    }

    @Test fun maliciousLauncherAlertCanBeDisabled() {
        buyCredit()
        scanAndClean("Done: 1 actions succeeded")
        assertTrue(device.isEnabled(LAUNCHER))
        tap("Disable now")
        compose.waitForText("The launcher was disabled")
        assertFalse(device.isEnabled(LAUNCHER))
        // Two clean reports: the first from the clean itself, the second from disabling the
        // launcher.
        waitForBackend { harness.backend.cleanResults.size == 2 }
        val result = (harness.backend.cleanResults.last()["results"] as List<*>).single() as Map<*, *>
        assertEquals(listOf(LAUNCHER, "disable", true), listOf(result["package"], result["action"], result["ok"]))
    }

    @Test fun withoutCreditsTheScreenOffersThePurchase() {
        // No buyCredit here, so the balance is zero and the threat stays installed.
        scanAndClean("You have no clean credits left.")
        assertTrue(device.isInstalled(THREAT))
        tap("Buy a clean credit")
        compose.waitForText("Card (Stripe)")
        compose.onNodeWithText("You have no clean credits left.").assertDoesNotExist()
        compose.onNodeWithText("Buy a clean credit").assertExists()
    }

    private companion object {
        const val THREAT = "com.fake.cleaner"
        const val LAUNCHER = "com.fake.launcher"
    }
}
