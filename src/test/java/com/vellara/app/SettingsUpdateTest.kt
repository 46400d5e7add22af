/*
 * Tests the settings screen and the app update flow. The update check runs on home and on request.
 * An available version is downloaded into cache/updates and handed to the package installer
 * through a FileProvider content URI. ApkDownloader reports rising percentages and turns HTTP
 * errors into DownloadResult.Error. Settings shows the account, credits and device ID, and has a
 * clipboard copy, the usage-access and privacy screens, a server URL that takes effect on the next
 * AppContainer, and sign-out. The FileProvider cache is cleared around every test, because its
 * roots would otherwise point at an earlier test's cache dir.
 */
package com.vellara.app

import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellara.app.di.AppContainer
import com.vellara.app.update.DownloadResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import java.io.File

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp-xhdpi")
class SettingsUpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val harness = AppHarness()
    private val backend = harness.backend
    /**
     * A getter, so each read goes through the current app container.
     */
    private val sessionStore get() = harness.app.container.sessionStore

    /**
     * Cleared at construction as well as in tearDown, so a test never starts with roots left by
     * any earlier test.
     */
    init { forgetFileProviderPaths() }

    @After fun tearDown() {
        forgetFileProviderPaths()
        harness.close()
    }

    /** FileProvider caches its roots statically per authority, but each Robolectric test gets a new cache dir. */
    private fun forgetFileProviderPaths() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun hasText(text: String) =
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Credits are stored before launch, so the settings screen shows the chosen count.
     */
    private fun openSettings(credits: Int = 0): ActivityScenario<MainActivity> {
        harness.signIn(acceptDisclosure = true)
        runBlocking { sessionStore.setCreditsAvailable(credits) }
        val activity = harness.launch()
        compose.waitForText("Scan device")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("Device ID")
        return activity
    }

    private fun nextStarted(activity: ActivityScenario<MainActivity>): Intent {
        var intent: Intent? = null
        compose.waitUntil(10_000) {
            // nextStartedActivity hands back the next recorded start and removes it, so each call
            // sees a new intent.
            activity.onActivity { intent = shadowOf(it).nextStartedActivity }
            intent != null
        }
        return intent!!
    }

    @Test fun newerVersionOnHomeIsDownloadedAndHandedToTheInstaller() {
        // 25 is above the installed version 24, so home offers 1.6.0.
        backend.setAppVersion(25, "1.6.0")
        harness.signIn(acceptDisclosure = true)
        val activity = harness.launch()
        compose.waitForText("Version 1.6.0 is available")

        compose.onNodeWithText("Update").performClick()
        val intent = nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.vellara.app.fileprovider/updates/amk-update.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // 256 * 1024 = 262,144 bytes, the full download written under the cache dir path that the
        // content URI maps to.
        assertEquals(256 * 1024L, File(harness.context.cacheDir, "updates/amk-update.apk").length())
    }

    @Test fun downloadReportsProgressUpTo100AndHttpErrors() = runBlocking {
        val downloader = harness.app.container.apkDownloader
        val percents = mutableListOf<Int>()
        val ok = downloader.download("${backend.baseUrl}downloads/vellara-1.5.0.apk", "a.apk") { percents += it }
        assertTrue(ok.toString(), ok is DownloadResult.Success)
        assertEquals(100, percents.last())
        // Equal to its own sorted, de-duplicated copy means the percentages strictly rise, with no
        // repeats.
        assertEquals(percents.sorted().distinct(), percents)
        assertTrue(percents.size > 2)

        val missing = downloader.download("${backend.baseUrl}downloads/vellara-0.1.apk", "b.apk") {}
        // A missing file comes back as an Error that carries the HTTP code, not as an exception.
        assertEquals(DownloadResult.Error("Server error (HTTP 404)"), missing)
    }

    @Test fun sameVersionIsUpToDateAndAFailedCheckShowsTheError() {
        openSettings()   // the shared home check has already answered version 24
        compose.waitForText("You have the latest version")
        pressBack()
        compose.waitForText("Scan device")
        assertFalse(hasText("is available"))

        compose.onNodeWithContentDescription("Settings").performClick()
        backend.failNext("app-version", httpCode = 503)
        click("Check for updates")
        compose.waitForText("Server error (HTTP 503)")
        // 2 = the home check plus the manual one; opening settings again did not trigger a request
        // of its own.
        assertEquals(2, backend.requestCount("app-version"))
    }

    @Test fun settingsShowAccountCopyIdSaveServerReviewDisclosureAndSignOut() {
        // The ANDROID_ID set here is the value that the Device ID row and the clipboard must show.
        Settings.Secure.putString(harness.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val activity = openSettings(credits = 3)
        compose.waitForText("Technician account")
        compose.onNodeWithText("Credits available: 3").assertExists()
        compose.onNodeWithText("a1b2c3d4e5f60718").assertExists()
        compose.onNodeWithText("Granted").assertExists()

        compose.onNodeWithContentDescription("Copy device ID").performClick()
        compose.waitForText("Copied")
        val clipboard = harness.context.getSystemService(ClipboardManager::class.java)!!
        assertEquals("a1b2c3d4e5f60718", clipboard.primaryClip!!.getItemAt(0).text.toString())

        click("Open system settings")
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted(activity).action)

        click("Privacy")
        compose.waitForText("Data we collect")
        // Agreeing from settings returns to settings, not to home.
        click("I agree")
        compose.waitForText("Device ID")

        BackendStandIn().use { other ->
            other.start()
            // The server field is found by its current text, the first backend's URL, and replaced
            // with the second backend's.
            compose.onNodeWithText(backend.baseUrl).performScrollTo().performTextReplacement(other.baseUrl)
            click("Save")
            compose.waitForText("Used from the next start")

            click("Sign out")
            compose.waitForText("Technician access")
            // Sign-out clears the stored token and returns to the login screen.
            assertNull(runBlocking { sessionStore.sessionToken.first() })

            // The next start talks to the saved server.
            runBlocking { AppContainer(harness.context).authRepository.login("tech", "tech-pass").getOrThrow() }
            assertEquals(1, other.requestCount("auth-login"))
        }
    }
}
