/*
 * Sends device and installed-app data to the backend and turns each reply into a `Result`. `scan`
 * makes one or two calls through `callScan`. `scan`, `clean` and `recheck` all go through
 * `handle`, which turns I/O failures and non-success responses into a `ScanException` wrapping an
 * `AuthError`. The report methods throw away their outcome, so reporting never breaks the caller's
 * flow. `toScanResult` fills in missing counts and flags with zero or false and adds the maker and
 * model from `deviceInfoProvider`.
 */
package com.vellara.app.data.repository

import android.content.Context
import com.vellara.app.R
import com.vellara.app.data.remote.AmkApi
import com.vellara.app.data.remote.dto.ApiErrorBody
import com.vellara.app.data.remote.dto.CleanRequest
import com.vellara.app.data.remote.dto.CleanResponse
import com.vellara.app.data.remote.dto.CleanResultActionDto
import com.vellara.app.data.remote.dto.CleanResultRequest
import com.vellara.app.data.remote.dto.HardenResultActionDto
import com.vellara.app.data.remote.dto.HardenResultRequest
import com.vellara.app.data.remote.dto.InstalledApp
import com.vellara.app.data.remote.dto.NetworkConnectionDto
import com.vellara.app.data.remote.dto.NetworkDiagnosticsRequest
import com.vellara.app.data.remote.dto.ScanRequest
import com.vellara.app.data.remote.dto.ScanResponse
import com.vellara.app.device.ApkHasher
import com.vellara.app.device.DeviceInfoProvider
import com.vellara.app.device.InstalledAppsCollector
import com.vellara.app.root.CleanActionResult
import com.vellara.app.root.HardenActionResult
import com.vellara.app.util.IsoTime
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.concurrent.CancellationException
import retrofit2.Response

/**
 * `context` is used only to build localized error messages in `handle`.
 */
class ScanRepository(
    private val api: AmkApi,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val installedAppsCollector: InstalledAppsCollector,
    private val apkHasher: ApkHasher,
    private val moshi: Moshi,
    private val context: Context,
) {

    /**
     * The first call's result is returned when that call fails or flags nothing. Otherwise the
     * second pass's result replaces it entirely.
     */
    suspend fun scan(): Result<ScanResult> {
        // Pass 1 — metadata only; no APK hashes are sent.
        val firstApps = installedAppsCollector.collect().map { app ->
            InstalledApp(
                packageName = app.packageName,
                isSystem = app.isSystem,
                certSha256 = app.certSha256,
                versionName = app.versionName,
                versionCode = app.versionCode,
                isEnabled = app.isEnabled,
            )
        }

        val first = callScan(firstApps)
        // `getOrNull` is null only on failure, because `handle` never succeeds with a null body.
        // `map` then passes the same exception on under the new result type.
        val firstBody = first.getOrNull() ?: return first.map { it.toScanResult() }

        // If the backend flags packages that need an APK hash, only those are
        // hashed and sent in a second pass — everything else stays certSha256-only.
        val flagged = firstBody.requiresExtraHash.orEmpty()
        // `orEmpty` treats a missing `requiresExtraHash` list the same as an empty one.
        if (flagged.isEmpty()) return Result.success(firstBody.toScanResult())

        // App order is kept. For example, with three apps and only the second flagged, only that
        // entry gains `apkSha256` and `apkSizeBytes`.
        val secondApps = firstApps.map { app ->
            if (app.packageName in flagged) {
                app.copy(
                    apkSha256 = apkHasher.hashApk(app.packageName),
                    apkSizeBytes = apkHasher.apkSizeBytes(app.packageName),
                )
            } else {
                app
            }
        }

        // If this second call fails, the whole scan fails, even though the first pass succeeded.
        return callScan(secondApps).map { it.toScanResult() }
    }

    suspend fun clean(deviceId: String): Result<CleanPlan> {
        // Missing fields get defaults: `rootMethod` becomes "none", lists become empty and
        // `creditsRemaining` becomes 0.
        return handle { api.clean(CleanRequest(deviceId)) }.map { body ->
            CleanPlan(
                rootMethod = body.rootMethod ?: "none",
                port = body.port,
                candidatePorts = body.candidatePorts ?: emptyList(),
                actions = body.actions ?: emptyList(),
                alerts = body.alerts ?: emptyList(),
                hardenActions = body.hardenActions ?: emptyList(),
                creditsRemaining = body.creditsRemaining ?: 0,
            )
        }
    }

    /**
     * This uses the same mapping as `clean` but calls the recheck endpoint, so a change to one
     * mapping must be made in both.
     */
    suspend fun recheck(deviceId: String): Result<CleanPlan> {
        return handle { api.recheck(CleanRequest(deviceId)) }.map { body ->
            CleanPlan(
                rootMethod = body.rootMethod ?: "none",
                port = body.port,
                candidatePorts = body.candidatePorts ?: emptyList(),
                actions = body.actions ?: emptyList(),
                alerts = body.alerts ?: emptyList(),
                hardenActions = body.hardenActions ?: emptyList(),
                creditsRemaining = body.creditsRemaining ?: 0,
            )
        }
    }

    // Non-throwing: any failure while reporting is swallowed.
    suspend fun reportCleanResult(
        deviceId: String,
        results: List<CleanActionResult>,
        methodUsed: String,
    ) {
        // The `Result` from `runCatching` is dropped, so both mapping errors and API errors are
        // ignored.
        runCatching {
            val request = CleanResultRequest(
                deviceId = deviceId,
                results = results.map { r ->
                    CleanResultActionDto(
                        packageName = r.packageName,
                        action = r.action,
                        exitCode = r.exitCode,
                        ok = r.ok,
                        isSystem = r.isSystem,
                        mode = r.mode,
                    )
                },
                methodUsed = methodUsed,
            )
            api.cleanResult(request)
        }
    }

    /**
     * Reports each hardening result as its type, port and ok flag. Like the clean report, any
     * failure is ignored.
     */
    suspend fun reportHardenResult(deviceId: String, results: List<HardenActionResult>) {
        runCatching {
            val request = HardenResultRequest(
                deviceId = deviceId,
                results = results.map { r ->
                    HardenResultActionDto(type = r.type, port = r.port, ok = r.ok)
                },
            )
            api.hardenResult(request)
        }
    }

    // Non-throwing; skipped when there are no connections to report.
    suspend fun reportNetworkDiagnostics(deviceId: String, connections: List<NetworkConnectionDto>) {
        if (connections.isEmpty()) return
        runCatching {
            api.networkDiagnostics(
                NetworkDiagnosticsRequest(
                    deviceId = deviceId,
                    collectedAt = IsoTime.nowUtc(),
                    connections = connections,
                ),
            )
        }
    }

    /**
     * Device fields are read from `deviceInfoProvider` on every call, so both scan passes send the
     * same device details with their own app list.
     */
    private suspend fun callScan(apps: List<InstalledApp>): Result<ScanResponse> {
        return handle {
            api.scan(
                ScanRequest(
                    deviceId = deviceInfoProvider.deviceId,
                    manufacturer = deviceInfoProvider.manufacturer,
                    model = deviceInfoProvider.model,
                    androidVersion = deviceInfoProvider.androidVersion,
                    appVersionCode = deviceInfoProvider.appVersionCode,
                    installedApps = apps,
                ),
            )
        }
    }

    /**
     * The result succeeds only with a 2xx response that has a body. Every other outcome becomes a
     * failure carrying a message and an optional code.
     */
    private suspend fun <T> handle(call: suspend () -> Response<T>): Result<T> {
        val response = try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            // Only I/O failures are caught here; they get the code "NETWORK_ERROR". Any other
            // exception from the call propagates to the caller.
            return Result.failure(
                ScanException(AuthError(context.networkErrorMessage(), "NETWORK_ERROR")),
            )
        }

        val body = response.body()
        // A 2xx response with an empty body falls through to the error path and gets a message
        // built from the HTTP code.
        if (response.isSuccessful && body != null) return Result.success(body)

        val raw = response.errorBody()?.string()
        val parsed = raw?.let {
            // Malformed or non-JSON error bodies give null here instead of throwing.
            runCatching { moshi.adapter(ApiErrorBody::class.java).fromJson(it) }.getOrNull()
        }
        // For example, a 503 with a plain-text body gives the `error_http_format` message filled
        // with 503, and a null code.
        val message = parsed?.message ?: context.getString(R.string.error_http_format, response.code())
        return Result.failure(ScanException(AuthError(message, parsed?.code)))
    }

    /**
     * Null counts become 0 and null flags become false, so callers always get complete values.
     */
    private fun ScanResponse.toScanResult() = ScanResult(
        threatsFound = threatsFound ?: 0,
        warningsFound = warningsFound ?: 0,
        threatsNeutralized = threatsNeutralized ?: 0,
        cleanable = cleanable ?: false,
        rootMethodKnown = rootMethodKnown ?: false,
        modelResearched = modelResearched ?: false,
        deviceManufacturer = deviceInfoProvider.manufacturer,
        deviceModel = deviceInfoProvider.model,
    )
}
