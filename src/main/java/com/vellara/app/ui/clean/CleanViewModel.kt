package com.vellara.app.ui.clean

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vellara.app.R
import com.vellara.app.data.remote.SessionStore
import com.vellara.app.data.repository.CleanPlan
import com.vellara.app.data.repository.RootReportRepository
import com.vellara.app.data.repository.ScanException
import com.vellara.app.data.repository.ScanRepository
import com.vellara.app.device.DeviceInfoProvider
import com.vellara.app.root.CleanAction
import com.vellara.app.root.CleanPlanRunner
import com.vellara.app.root.HardenAction
import com.vellara.app.root.RootManager
import com.vellara.app.root.RootMethod
import com.vellara.app.telemetry.NetworkDiagnosticsCollector
import com.vellara.app.update.ApkDownloader
import com.vellara.app.update.DownloadResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CleanViewModel(
    private val scanRepository: ScanRepository,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val rootManager: RootManager,
    private val rootReportRepository: RootReportRepository,
    private val sessionStore: SessionStore,
    private val networkDiagnosticsCollector: NetworkDiagnosticsCollector,
    private val apkDownloader: ApkDownloader,
    private val appContext: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow<CleanUiState>(CleanUiState.Idle)
    val uiState: StateFlow<CleanUiState> = _uiState.asStateFlow()

    private val _hardenState = MutableStateFlow<HardenUiState>(HardenUiState.Idle)
    val hardenState: StateFlow<HardenUiState> = _hardenState.asStateFlow()

    private val _launcherDownloadState = MutableStateFlow<LauncherDownloadUiState>(LauncherDownloadUiState.Idle)
    val launcherDownloadState: StateFlow<LauncherDownloadUiState> = _launcherDownloadState.asStateFlow()

    private val _launcherDisableState = MutableStateFlow<LauncherDisableUiState>(LauncherDisableUiState.Idle)
    val launcherDisableState: StateFlow<LauncherDisableUiState> = _launcherDisableState.asStateFlow()

    /**
     * This keeps the root method, ports and harden actions of the last successful plan for
     * confirmHardening and disableMaliciousLauncher.
     */
    private var lastPlan: CleanPlan? = null

    fun startClean() {
        // This is set synchronously, so the screen shows the fetch before the coroutine starts.
        _uiState.value = CleanUiState.FetchingPlan
        viewModelScope.launch {
            scanRepository.clean(deviceInfoProvider.deviceId)
                .onFailure { throwable ->
                    val error = (throwable as? ScanException)?.error
                    // Only NO_CREDITS gets its own state, and only NETWORK_ERROR is marked as a
                    // network error. The message falls back from the server error to the exception
                    // text, then to a generic string.
                    _uiState.value = when (error?.code) {
                        "NO_CREDITS" -> CleanUiState.NoCredits
                        else -> CleanUiState.Error(
                            error?.message ?: throwable.message ?: appContext.getString(R.string.error_unknown),
                            isNetworkError = error?.code == "NETWORK_ERROR"
                        )
                    }
                    // Result.onFailure is inline, so this return leaves the whole coroutine and
                    // nothing after the failure branch runs.
                    return@launch
                }
                .onSuccess { plan ->
                    lastPlan = plan
                    // Credits and activation are recorded as soon as a plan arrives, before any
                    // action runs. This happens even when the plan is empty.
                    sessionStore.setCreditsAvailable(plan.creditsRemaining)
                    sessionStore.setDeviceActivated()

                    val alerts = plan.alerts
                    val hardenActions = plan.hardenActions
                    // With an empty plan, no root session is resolved and nothing is reported.
                    if (plan.actions.isEmpty()) {
                        _uiState.value = CleanUiState.Finished(
                            results = emptyList(),
                            alerts = alerts,
                            hardenActions = hardenActions
                        )
                        return@launch
                    }

                    _uiState.value = CleanUiState.Running(total = plan.actions.size, done = 0, alerts = alerts)

                    val rootSession = rootManager.resolve(
                        RootMethod.fromWire(plan.rootMethod, plan.port),
                        plan.candidatePorts
                    )
                    val runner = CleanPlanRunner(rootSession.executor)
                    val actions = plan.actions.map {
                        CleanAction(it.packageName, it.action, it.mode, it.isSystem)
                    }
                    // Each finished action adds one to done, but only while the state is still
                    // Running. Any other state is left untouched.
                    val results = runner.run(actions) { _ ->
                        _uiState.update { current ->
                            if (current is CleanUiState.Running) current.copy(done = current.done + 1)
                            else current
                        }
                    }

                    val rootOk = results.all { it.ok }
                    rootReportRepository.report(rootSession, rootOk)
                    scanRepository.reportCleanResult(deviceInfoProvider.deviceId, results, rootSession.method.wireValue)
                    _uiState.value = CleanUiState.Finished(results, alerts, hardenActions)

                    // Diagnostics run in a separate coroutine after Finished is set, so the result
                    // screen does not wait for them. They reuse the executor of the same root
                    // session.
                    viewModelScope.launch {
                        val diagnostics = networkDiagnosticsCollector.collect(rootSession.executor)
                        scanRepository.reportNetworkDiagnostics(deviceInfoProvider.deviceId, diagnostics)
                    }
                }
        }
    }

    fun confirmHardening() {
        // This does nothing until startClean has received a plan, or when that plan has no harden
        // actions.
        val plan = lastPlan ?: return
        if (plan.hardenActions.isEmpty()) return

        _hardenState.value = HardenUiState.Running
        viewModelScope.launch {
            val rootSession = rootManager.resolve(
                RootMethod.fromWire(plan.rootMethod, plan.port),
                plan.candidatePorts
            )
            val runner = CleanPlanRunner(rootSession.executor)
            val actions = plan.hardenActions.map { HardenAction(it.type, it.port) }
            val results = runner.runHarden(actions)
            // The UI state is published before the report call, so the report's duration never
            // delays it.
            _hardenState.value = HardenUiState.Finished(results)
            scanRepository.reportHardenResult(deviceInfoProvider.deviceId, results)
        }
    }

    /** Télécharge puis lance l'installation du launcher. */
    fun downloadAndInstallLauncher(context: Context) {
        // A second call while a download is in progress is ignored. After Idle or Error, a new
        // download is allowed.
        if (_launcherDownloadState.value is LauncherDownloadUiState.Downloading) return
        _launcherDownloadState.value = LauncherDownloadUiState.Downloading(0)
        viewModelScope.launch {
            val result = apkDownloader.download(
                url = LAUNCHER_APK_URL,
                fileName = "amk-launcher.apk"
            ) { pct ->
                _launcherDownloadState.value = LauncherDownloadUiState.Downloading(pct)
            }
            when (result) {
                is DownloadResult.Success -> {
                    // The state goes back to Idle before the installer is launched, so the action
                    // is available again if installation is dismissed.
                    _launcherDownloadState.value = LauncherDownloadUiState.Idle
                    context.startActivity(result.installIntent)
                }
                is DownloadResult.Error ->
                    _launcherDownloadState.value = LauncherDownloadUiState.Error(result.message)
            }
        }
    }

    /** Désactive le paquet donné via root, puis rapporte le résultat. */
    fun disableMaliciousLauncher(packageName: String) {
        val plan = lastPlan ?: return
        // Without a plan, or while a disable is still running, the call is a no-op.
        if (_launcherDisableState.value is LauncherDisableUiState.Running) return
        _launcherDisableState.value = LauncherDisableUiState.Running
        viewModelScope.launch {
            val rootSession = rootManager.resolve(
                RootMethod.fromWire(plan.rootMethod, plan.port),
                plan.candidatePorts
            )
            val runner = CleanPlanRunner(rootSession.executor)
            val cleanAction = CleanAction(
                packageName = packageName,
                action = "disable"
            )
            val results = runner.run(listOf(cleanAction))
            val ok = results.all { it.ok }
            _launcherDisableState.value = LauncherDisableUiState.Finished(ok)
            rootReportRepository.report(rootSession, ok)
            scanRepository.reportCleanResult(deviceInfoProvider.deviceId, results, rootSession.method.wireValue)
        }
    }

    companion object {
        private const val LAUNCHER_APK_URL =
            "https://downloads.example/launcher-release.apk"
    }
}
