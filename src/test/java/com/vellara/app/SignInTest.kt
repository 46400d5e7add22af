/*
 * Tests sign-in through the UI and the session store. The paths are: single-use access, technician
 * login with server and local errors, a token revoked mid-session, a 401 with no session, and
 * reuse of the device secret. The stored session and the accepted disclosure decide the start
 * screen, so a relaunch after sign-in opens home directly.
 */
package com.vellara.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp-xhdpi")
class SignInTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val harness = AppHarness()
    private val store get() = harness.app.container.sessionStore

    @After fun tearDown() = harness.close()

    @Test fun singleUseAccessThenDisclosureReachesHomeAndSurvivesRestart() {
        val first = harness.launch()
        compose.waitForText("Scan this device once")
        compose.onNodeWithText("Scan this device once").performClick()
        compose.waitForText("Data we collect")
        compose.onNodeWithText("I agree").performClick()
        compose.waitForText("Scan device")
        // The single-use path stores account type "single_use".
        assertEquals("single_use", runBlocking { store.accountType.first() })

        first.close()
        // A second launch, with no new sign-in, opens home from the stored session.
        harness.launch()
        compose.waitForText("Scan device")
    }

    @Test fun technicianLoginShowsServerAndMissingFieldErrorsThenProceeds() {
        harness.launch()
        compose.waitForText("Technician access")
        compose.onNodeWithText("Technician access").performClick()
        compose.onNodeWithText("Username").performTextInput("tech")
        compose.onNodeWithText("Password").performTextInput("wrong")
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Invalid username or password")

        compose.onNodeWithText("tech").performTextClearance()
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Enter username and password")
        // Still one request: the empty-username attempt was rejected on the device.
        assertEquals("blank fields never reach the server", 1, harness.backend.requestCount("auth-login"))

        compose.onNodeWithText("Username").performTextInput("tech")
        compose.onNodeWithText("Password").performTextClearance()
        compose.onNodeWithText("Password").performTextInput("tech-pass")
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Data we collect")
    }

    @Test fun revokedTokenOnALaterCallLandsOnLogin() {
        harness.signIn(acceptDisclosure = true)
        harness.launch()
        compose.waitForText("Scan device")
        harness.backend.revokeAllTokens()
        compose.onNodeWithText("Scan device").performClick()
        compose.waitForText("Scan this device once")
        // The revoked token is cleared from the store, not just hidden.
        assertEquals(null, runBlocking { store.sessionToken.first() })
    }

    @Test fun unauthorizedAnswerWithoutTokenKeepsTheStoredSession() = runBlocking {
        store.setCreditsAvailable(3)
        harness.backend.failNext("app-version", httpCode = 401)
        // Called without signing in, so the 401 arrives with no session token.
        assertEquals(401, harness.app.container.amkApi.appVersion().code())
        // The stored credits stay at 3; this 401 does not clear the session.
        assertEquals(3, store.creditsAvailable.first())
    }

    @Test fun deviceSecretIsMadeOnceAndReused() = runBlocking {
        val auth = harness.app.container.authRepository
        assertTrue(auth.provisionSingleUse().isSuccess)
        val secret = store.getOrCreateDeviceSecret()
        store.clearSession()
        // The stand-in refuses another secret for a device it already knows.
        assertTrue(auth.provisionSingleUse().isSuccess)
        // The second provisioning succeeds only because the same secret is sent again, and
        // getOrCreateDeviceSecret still returns it after clearSession.
        assertEquals(secret, store.getOrCreateDeviceSecret())
    }
}
