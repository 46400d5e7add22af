/*
 * Checks the start screen for each stored state: no session opens on login, a session without an
 * accepted disclosure opens on the disclosure, and both together open on home.
 */
package com.vellara.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp-xhdpi")
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val harness = AppHarness()

    @After fun tearDown() = harness.close()

    @Test fun withoutSessionOpensOnLogin() {
        harness.launch()
        compose.waitForText("Scan this device once")
        compose.onNodeWithText("Technician access").assertExists()
    }

    @Test fun withSessionButNoDisclosureOpensOnDisclosure() {
        // A session without an accepted disclosure stops at the disclosure screen.
        harness.signIn(acceptDisclosure = false)
        harness.launch()
        compose.waitForText("Data we collect")
    }

    @Test fun withSessionAndDisclosureOpensOnHome() {
        harness.signIn(acceptDisclosure = true)
        harness.launch()
        compose.waitForText("Scan device")
    }
}
