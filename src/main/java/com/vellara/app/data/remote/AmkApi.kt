/*
 * Declares the backend's HTTP calls as a Retrofit interface: each suspend method binds one
 * relative path under api/v1 to a request body type and a reply type, and Retrofit generates the
 * implementation. Every method returns Response<T>, so a non-2xx reply reaches the caller as a
 * status code and error body to inspect rather than as a thrown exception. No method declares an
 * Authorization header, so any bearer token has to be added by the HTTP client.
 */
package com.vellara.app.data.remote

import com.vellara.app.data.remote.dto.AppVersionResponse
import com.vellara.app.data.remote.dto.AuthResponse
import com.vellara.app.data.remote.dto.CleanRequest
import com.vellara.app.data.remote.dto.CleanResponse
import com.vellara.app.data.remote.dto.CleanResultRequest
import com.vellara.app.data.remote.dto.CreditsOrderRequest
import com.vellara.app.data.remote.dto.CreditsOrderResponse
import com.vellara.app.data.remote.dto.CreditsOrderStatusResponse
import com.vellara.app.data.remote.dto.HardenResultRequest
import com.vellara.app.data.remote.dto.LoginRequest
import com.vellara.app.data.remote.dto.NetworkDiagnosticsRequest
import com.vellara.app.data.remote.dto.ProvisionRequest
import com.vellara.app.data.remote.dto.RootReportRequest
import com.vellara.app.data.remote.dto.ScanRequest
import com.vellara.app.data.remote.dto.ScanResponse
import com.vellara.app.data.remote.dto.SimpleOkResponse
import com.vellara.app.data.remote.dto.TelemetryRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AmkApi {

    /**
     * Provisioning and login both yield AuthResponse, so one code path can read the session token,
     * account type and credits from either.
     */
    @POST("api/v1/auth-provision")
    suspend fun provision(@Body body: ProvisionRequest): Response<AuthResponse>

    @POST("api/v1/auth-login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    @GET("api/v1/app-version")
    suspend fun appVersion(): Response<AppVersionResponse>

    @POST("api/v1/scan")
    suspend fun scan(@Body body: ScanRequest): Response<ScanResponse>

    @POST("api/v1/clean")
    suspend fun clean(@Body body: CleanRequest): Response<CleanResponse>

    /**
     * Recheck sends and receives the same types as clean and differs only in path.
     */
    @POST("api/v1/recheck")
    suspend fun recheck(@Body body: CleanRequest): Response<CleanResponse>

    /**
     * The report-style calls that follow all get SimpleOkResponse back, so callers only learn
     * whether the server accepted the upload.
     */
    @POST("api/v1/root-report")
    suspend fun rootReport(@Body body: RootReportRequest): Response<SimpleOkResponse>

    @POST("api/v1/clean-result")
    suspend fun cleanResult(@Body body: CleanResultRequest): Response<SimpleOkResponse>

    @POST("api/v1/harden-result")
    suspend fun hardenResult(@Body body: HardenResultRequest): Response<SimpleOkResponse>

    @POST("api/v1/credits/order")
    suspend fun createCreditsOrder(@Body body: CreditsOrderRequest): Response<CreditsOrderResponse>

    /**
     * The orderId value is placed into the {orderId} path segment; Retrofit URL-encodes it unless
     * encoded = true is set.
     */
    @GET("api/v1/credits/order/{orderId}")
    suspend fun getCreditsOrderStatus(@Path("orderId") orderId: String): Response<CreditsOrderStatusResponse>

    @POST("api/v1/telemetry")
    suspend fun telemetry(@Body body: TelemetryRequest): Response<SimpleOkResponse>

    @POST("api/v1/network-diagnostics")
    suspend fun networkDiagnostics(@Body body: NetworkDiagnosticsRequest): Response<SimpleOkResponse>
}
