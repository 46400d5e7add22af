/*
 * Builds the app's object graph on demand, with each lazy property created on first access and
 * then shared for the life of this container. Requests go from sessionStore through
 * AuthInterceptor and the OkHttp client into Retrofit, and the resulting amkApi is passed to every
 * repository that talks to the server.
 */
package com.vellara.app.di

import android.content.Context
import com.vellara.app.data.local.AppDatabase
import com.vellara.app.data.remote.AmkApi
import com.vellara.app.data.remote.AuthInterceptor
import com.vellara.app.data.remote.SessionStore
import com.vellara.app.data.repository.AppVersionRepository
import com.vellara.app.data.repository.AuthRepository
import com.vellara.app.data.repository.BillingRepository
import com.vellara.app.data.repository.RootReportRepository
import com.vellara.app.data.repository.ScanRepository
import com.vellara.app.data.repository.TelemetryRepository
import com.vellara.app.device.ApkHasher
import com.vellara.app.device.DeviceInfoProvider
import com.vellara.app.device.InstalledAppsCollector
import com.vellara.app.root.RootManager
import com.vellara.app.root.SuExecutor
import com.vellara.app.telemetry.NetworkDiagnosticsCollector
import com.vellara.app.telemetry.NetworkTrafficCollector
import com.vellara.app.update.ApkDownloader
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.firstOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Composition root. Owns singletons; ViewModels obtain dependencies via the
 * [ViewModelFactory].
 */
class AppContainer(val appContext: Context) {

    /**
     * One instance backs the interceptor, the base URL lookup and AuthRepository, so all three
     * read the same session state.
     */
    val sessionStore: SessionStore by lazy { SessionStore(appContext) }
    val deviceInfoProvider: DeviceInfoProvider by lazy { DeviceInfoProvider(appContext) }
    val installedAppsCollector: InstalledAppsCollector by lazy { InstalledAppsCollector(appContext) }
    val apkHasher: ApkHasher by lazy { ApkHasher(appContext) }

    val moshi: Moshi by lazy {
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * Only retrofit uses this client, so every amkApi call passes through AuthInterceptor; the
     * 15-second limits apply to connecting and to reads separately.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(sessionStore))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /** Returns the active base URL, preferring a runtime override over the default. */
    private val resolvedBaseUrl: String by lazy {
        // Blocks the calling thread until the override flow emits its first value, and an empty
        // flow gives null and so the default; the lazy caches the result, so later override
        // changes never reach retrofit in this container.
        val override = runBlocking { sessionStore.baseUrlOverride.firstOrNull() }
        // Whitespace-only overrides count as absent, while " host/v1 " is trimmed to "host/v1".
        val base = override?.trim().takeIf { !it.isNullOrBlank() } ?: "https://app.example/"
        // Retrofit rejects a base URL without a trailing slash, so "host/v1" becomes "host/v1/".
        if (base.endsWith("/")) base else "$base/"
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(resolvedBaseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    /**
     * Creating this forces retrofit, and therefore the base URL lookup, on first use.
     */
    val amkApi: AmkApi by lazy { retrofit.create(AmkApi::class.java) }

    val authRepository: AuthRepository by lazy {
        AuthRepository(amkApi, sessionStore, deviceInfoProvider, moshi, appContext)
    }

    val scanRepository: ScanRepository by lazy {
        ScanRepository(amkApi, deviceInfoProvider, installedAppsCollector, apkHasher, moshi, appContext)
    }

    /**
     * SuExecutor is created only here, so networkTrafficCollector shares this executor through
     * rootManager.
     */
    val rootManager: RootManager by lazy { RootManager(SuExecutor()) }

    val rootReportRepository: RootReportRepository by lazy {
        RootReportRepository(amkApi, deviceInfoProvider)
    }

    val billingRepository: BillingRepository by lazy {
        BillingRepository(amkApi, deviceInfoProvider, moshi, appContext)
    }

    val appVersionRepository: AppVersionRepository by lazy { AppVersionRepository(amkApi, appContext) }
    val apkDownloader: ApkDownloader by lazy { ApkDownloader(appContext) }

    val appDatabase: AppDatabase by lazy { AppDatabase.build(appContext) }

    val networkTrafficCollector: NetworkTrafficCollector by lazy {
        NetworkTrafficCollector(appContext, rootManager)
    }

    /**
     * Building this repository also opens appDatabase, because the DAO is fetched at construction.
     */
    val telemetryRepository: TelemetryRepository by lazy {
        TelemetryRepository(
            api = amkApi,
            deviceInfoProvider = deviceInfoProvider,
            installedAppsCollector = installedAppsCollector,
            accumulatorDao = appDatabase.trafficAccumulatorDao(),
            appContext = appContext,
        )
    }

    val networkDiagnosticsCollector: NetworkDiagnosticsCollector by lazy {
        NetworkDiagnosticsCollector(appContext)
    }

}
