/*
 * Tests the two-pass device scan and the verdict screen. Some tests run against harness.backend.
 * The others run against a plain MockWebServer that returns queued answers and keeps every request
 * body. A first pass sends the installed apps without APK hashes. When an answer lists packages
 * under requires_extra_hash, a second request follows. It repeats the same app list and adds
 * apk_sha256 and apk_size_bytes for only those packages, and its answer is the one shown. The
 * error tests tell server messages from connection failures by the text and by whether a WifiOff
 * icon shifts the message off centre.
 */
package com.vellara.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.security.MessageDigest
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp-xhdpi")
class ScanTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val harness = AppHarness()
    private val mock = MockWebServer()

    @After fun tearDown() {
        harness.close()
        mock.shutdown()
    }

    private fun scan(vararg texts: String) {
        compose.onNodeWithText("Scan device").performClick()
        texts.forEach { compose.waitForText(it) }
    }

    private fun backHome() {
        compose.onNodeWithText("Back to home").performClick()
        compose.waitForText("Scan device")
    }

    /**
     * Lower-case hex with two digits per byte, so every digest is 64 characters long.
     */
    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test fun scanShowsThreatCountsOnResults() {
        harness.signIn(acceptDisclosure = true)
        harness.installApp("com.example.threat", "vellara-stub:threat-cert")
        // apkContent gives the APK its bytes, which the second pass hashes; the test below expects
        // 23 bytes, the length of "vellara-stub:trojan-apk".
        harness.installApp(UPDATER, "vellara-stub:platform-cert", apkContent = "vellara-stub:trojan-apk")
        harness.installApp("com.example.notes", "vellara-stub:harmless-cert")
        harness.launch()
        compose.waitForText("Scan device")

        // Robolectric's device ("robolectric robolectric") is not a researched model.
        scan("Model not researched",
            "2 threats found. The robolectric robolectric has not been researched yet, so more may be hidden.")
        compose.onNodeWithText("Clean now").assertExists()
        // Two /scan requests: the first pass and a second one that follows up on the flagged
        // package.
        assertEquals(2, harness.backend.requestCount("/scan"))
    }

    @Test fun verdictFollowsCountsAndModel() {
        harness.signIn(acceptDisclosure = true)
        harness.installApp("com.example.notes", "vellara-stub:harmless-cert")
        harness.launch()
        compose.waitForText("Scan device")

        // Nothing flagged on an unresearched model: not called clean, and nothing to clean.
        scan("Model not researched",
            "The robolectric robolectric has not been researched yet, so hidden threats may go undetected.")
        compose.onNodeWithText("Clean now").assertDoesNotExist()
        // With only a harmless app installed, one pass is enough.
        assertEquals(1, harness.backend.requestCount("/scan"))
        backHome()

        // After this the device reports a different manufacturer and model, which the verdict then
        // treats as researched, so an empty result reads as clean.
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 8")
        scan("Your device is clean", "No threats or warnings were found.")
        compose.onNodeWithText("Clean now").assertDoesNotExist()
        backHome()

        harness.installApp("com.example.launcher", "vellara-stub:launcher-cert")
        // The launcher-cert app counts as a warning, not a threat, which gives the "Mostly clean"
        // verdict.
        scan("Mostly clean", "1 apps deserve a look, but none is a threat.")
        backHome()

        harness.installApp("com.example.threat", "vellara-stub:threat-cert")
        scan("1 threats and 1 warnings found", "Clean them now to remove them from this device.")
        compose.onNodeWithText("Clean now").assertExists()
    }

    // ---- both passes against a plain MockWebServer, which keeps what the app sent ----

    private val scanAnswers = ConcurrentLinkedQueue<MockResponse>()
    /**
     * Bodies are appended in arrival order, and scanAnswers is consumed one answer per request.
     */
    private val scanBodies = ConcurrentLinkedQueue<JSONObject>()

    private fun json(body: String, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    private fun launchOnMockServer() {
        mock.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Any other path gets a 404, and a scan with no queued answer gets a 500.
                if (request.path != "/api/v1/scan") return MockResponse().setResponseCode(404)
                scanBodies += JSONObject(request.body.readUtf8())
                return scanAnswers.poll() ?: MockResponse().setResponseCode(500)
            }
        }
        mock.start()
        runBlocking {
            with(harness.app.container.sessionStore) {
                setBaseUrlOverride(mock.url("/").toString())
                // The token and the disclosure are stored directly, so launch() opens on home
                // without any login request to the mock server.
                saveSession("test-token", "technician")
                setDisclosureAccepted()
            }
        }
        harness.installApp("com.example.threat", "vellara-stub:threat-cert")
        harness.installApp(UPDATER, "vellara-stub:platform-cert", apkContent = "vellara-stub:trojan-apk")
        harness.launch()
        compose.waitForText("Scan device")
    }

    /** Package name -> its entry in the installed_apps of a scan body. */
    private fun JSONObject.apps() = getJSONArray("installed_apps").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.associateBy { it.getString("package") }
    }

    /**
     * Zero threats, but a request for an extra hash of UPDATER, which triggers a second pass.
     */
    private val extraHashForUpdater = """{"status":"ok","threats_found":0,"requires_extra_hash":["$UPDATER"]}"""

    @Test fun secondPassCarriesApkHashesOnlyForFlaggedPackages() {
        launchOnMockServer()
        scanAnswers += json(extraHashForUpdater)
        scanAnswers += json("""{"status":"ok","threats_found":3,"warnings_found":0,"cleanable":true,"model_researched":true}""")

        // The second answer replaces the first.
        scan("3 threats found")
        compose.onNodeWithText("Clean now").assertExists()

        // The destructuring also requires exactly two bodies: one for each pass.
        val (first, second) = scanBodies.toList().also { assertEquals(2, it.size) }
        assertTrue(first.apps().values.none { it.has("apk_sha256") || it.has("apk_size_bytes") })
        // Both passes list the same packages; only the extra fields differ.
        assertEquals(first.apps().keys, second.apps().keys)
        val hashed = second.apps().filterValues { it.has("apk_sha256") }
        assertEquals(setOf(UPDATER), hashed.keys)
        assertEquals(sha256("vellara-stub:trojan-apk"), hashed.getValue(UPDATER).getString("apk_sha256"))
        assertEquals(23L, hashed.getValue(UPDATER).getLong("apk_size_bytes"))
        // cert_sha256 is the digest of the certificate string given at install.
        assertEquals(sha256("vellara-stub:threat-cert"), second.apps().getValue("com.example.threat").getString("cert_sha256"))
    }

    @Test fun failureInEitherPassShowsAnErrorOnHome() {
        launchOnMockServer()

        // First pass: the server's own message, not marked as a network error.
        scanAnswers += json("""{"status":"error","message":"Scanner offline","code":"SERVER_ERROR"}""", 503)
        scan("Scanner offline")
        // Less than 2px off centre means the text sits alone in the row, with no icon.
        assertTrue(offCentre("Scanner offline") < 2f)
        compose.onNodeWithText("No connection to the server").assertDoesNotExist()

        // Second pass loses its connection: the network error, with its WifiOff icon.
        scanAnswers += json(extraHashForUpdater)
        scanAnswers += json("""{"status":"ok","padding":"${"x".repeat(256)}"}""")
            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        scan("No connection to the server")
        // 3 = one body from the failed first scan plus two from the second scan.
        assertEquals(3, scanBodies.size)
        compose.onNodeWithText("Scanner offline").assertDoesNotExist()
        assertTrue(offCentre("No connection to the server") > 30f)
    }

    /**
     * The error row is centred; the WifiOff icon (no semantics node of its own, 24dp + 8dp gap)
     * pushes the text right by 32dp (64px at xhdpi), so left gap minus right gap tells it is there.
     */
    private fun offCentre(text: String): Float {
        val bounds = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot
        val width = compose.onRoot().fetchSemanticsNode().boundsInRoot.width
        // At w400dp xhdpi the root is 800px wide; a centred row with the icon puts the text about
        // 64px further from the left edge than from the right, against about 0 without it, so the
        // thresholds 2 and 30 separate the two.
        return bounds.left - (width - bounds.right)
    }

    private companion object {
        const val UPDATER = "com.android.updater.service"
    }
}
