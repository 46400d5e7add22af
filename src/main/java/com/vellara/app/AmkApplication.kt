package com.vellara.app

import android.app.Application
import com.vellara.app.di.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Owns the [AppContainer] and starts one telemetry round once a session exists and the
 * disclosure was accepted.
 */
class AmkApplication : Application() {

    lateinit var container: AppContainer
        private set

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        appScope.launch {
            val store = container.sessionStore
            combine(store.sessionToken, store.disclosureAccepted) { token, accepted -> token != null && accepted }
                .first { it }
            container.telemetryRepository.runRound(container.networkTrafficCollector.collect())
        }
    }

    /** Called only where the process is emulated (e.g. under Robolectric) when the app ends. */
    override fun onTerminate() {
        appScope.cancel()
        super.onTerminate()
    }
}
