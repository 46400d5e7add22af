package com.vellara.app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.vellara.app.data.remote.dataStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/**
 * Starts the backend stand-in and points the app at it through the server-URL override, the way
 * a user would from settings; then launches the app as Android does.
 */
class AppHarness : AutoCloseable {
    val context: Context = ApplicationProvider.getApplicationContext()
    val app: AmkApplication get() = context as AmkApplication
    val backend = BackendStandIn().also { it.start() }

    init {
        runBlocking {
            context.dataStore.edit { it.clear() }
            app.container.sessionStore.setBaseUrlOverride(backend.baseUrl)
        }
    }

    /** Signs in as a technician through the app's own repository. */
    fun signIn(acceptDisclosure: Boolean) = runBlocking {
        app.container.authRepository.login("tech", "tech-pass").getOrThrow()
        if (acceptDisclosure) app.container.sessionStore.setDisclosureAccepted()
    }

    /**
     * Installs [packageName] in Robolectric's package manager, signed with the bytes of [cert], its
     * APK file holding [apkContent].
     */
    fun installApp(packageName: String, cert: String? = null, uid: Int = 0, apkContent: String = "apk of $packageName") {
        val apk = File.createTempFile(packageName, ".apk").apply { writeText(apkContent); deleteOnExit() }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.uid = uid; sourceDir = apk.path }
            cert?.let { signingInfo = SigningInfo().also { info -> shadowOf(info).setSignatures(arrayOf(Signature(it.toByteArray()))) } }
        })
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** The preferences DataStore is one per process: leave it empty for the next test's app. */
    override fun close() {
        runBlocking { context.dataStore.edit { it.clear() } }
        backend.close()
    }
}

/** Waits until a node with [text] exists. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
