package com.vellara.app

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso.pressBackUnconditionally
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.device.AdbDaemonStandIn
import stubs.device.SimulatedDevice
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp-xhdpi")
class BuyTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val harness = AppHarness()
    private val backend = harness.backend
    private val device = SimulatedDevice()
    private val daemon = AdbDaemonStandIn(device)

    @After fun tearDown() {
        daemon.close()
        harness.close()
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Moves the clock on until the buy screen has sent its [n]th status poll of the latest order. */
    private fun advanceToPoll(n: Int) = compose.waitUntil(10_000) {
        backend.requestCount(backend.latestOrderId!!) >= n ||
            run { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); false }
    }

    private fun hasText(text: String) =
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** As a new user: a flagged app is found, "Clean now" meets no credits, and its button opens the buy screen. */
    private fun openBuyFromClean() {
        harness.installApp(THREAT, "vellara-stub:threat-cert", 10_123)
        device.installPackage(THREAT, 10_123)
        backend.adbPort = daemon.start()
        harness.signIn(acceptDisclosure = true)
        harness.launch()
        compose.waitForText("Scan device")
        click("Scan device")
        compose.waitForText("Clean now")
        click("Clean now")
        compose.waitForText("You have no clean credits left.")
        click("Buy a clean credit")
        compose.waitForText("Card (Stripe)")
    }

    @Test fun paidOrderStoresCreditsAndReturnsToCleaning() {
        openBuyFromClean()
        click("Mercado Pago")
        compose.waitForText("Scan to pay")
        compose.onNodeWithText("2500.00 ARS").assertExists()
        compose.onNodeWithContentDescription("Código QR de pago").assertExists()
        val stored = CoroutineScope(Dispatchers.Default).async {
            withTimeout(10_000) { harness.app.container.sessionStore.creditsAvailable.first { it == 1 } }
        }

        assertTrue(backend.markLatestOrderPaid())
        advanceToPoll(1)

        compose.waitForText("Done: 1 actions succeeded")
        assertEquals(1, runBlocking { stored.await() })   // stored before the clean spent it
        assertEquals(0, backend.creditsOf("tech"))   // the bought credit paid for this clean

        pressBackUnconditionally()   // back leaves the clean; it doesn't start another one
        compose.waitForText("Clean now")
        assertEquals(2, backend.requestCount("/clean"))
    }

    @Test fun oneFailedPollStaysSilentTheSecondShowsTheWarning() {
        openBuyFromClean()
        click("Card (Stripe)")
        compose.waitForText("4.99 USD")
        backend.failNext(backend.latestOrderId!!, times = 2)

        advanceToPoll(1)
        val settled = System.currentTimeMillis() + 500   // real time for the failed answer to be handled
        compose.waitUntil { shadowOf(Looper.getMainLooper()).idle(); System.currentTimeMillis() > settled }
        assertFalse(hasText("Connection problem"))

        advanceToPoll(2)   // polling kept going
        compose.waitForText("Connection problem. Still checking the payment…")
        advanceToPoll(3)   // a pending answer clears the warning
        compose.waitUntil(10_000) { !hasText("Connection problem") }
        assertTrue(hasText("Scan to pay"))
    }

    @Test fun expiredOrderOffersANewCodeFromTheSameProvider() {
        backend.orderTtlMillis = 0
        openBuyFromClean()
        click("PIX (Stripe)")
        compose.waitForText("24.90 BRL")
        advanceToPoll(1)
        compose.waitForText("The payment code expired")

        backend.orderTtlMillis = 600_000
        click("Generate a new code")
        compose.waitForText("24.90 BRL")
        compose.onNodeWithText("Scanning it opens the payment page in the browser.").assertExists()
        assertEquals(2, backend.requestCount("credits/order"))
    }

    @Test fun failedOrderRequestShowsTheErrorAndRetriesTheSameProvider() {
        openBuyFromClean()
        backend.failNext("credits/order", httpCode = 503, message = "Billing is down")
        click("Card (Stripe)")
        compose.waitForText("Billing is down")

        click("Retry")
        compose.waitForText("4.99 USD")
        assertEquals(2, backend.requestCount("credits/order"))
    }

    private companion object {
        const val THREAT = "com.example.flagged"
    }
}
