/*
 * Wraps the credit-order API calls in Kotlin Result values. createOrder and pollOrderStatus each
 * pass a Retrofit call to handle, which returns either the response body or a failure holding a
 * BillingException. Each then maps the body to a CreditsOrder or an OrderStatus, filling defaults
 * for absent fields. Error messages come from the server's JSON error body when it parses, and
 * otherwise from app string resources read through the Context.
 */
package com.vellara.app.data.repository

import android.content.Context
import com.vellara.app.R
import com.vellara.app.data.remote.AmkApi
import com.vellara.app.data.remote.dto.ApiErrorBody
import com.vellara.app.data.remote.dto.CreditsOrderRequest
import com.vellara.app.data.remote.dto.CreditsOrderResponse
import com.vellara.app.data.remote.dto.CreditsOrderStatusResponse
import com.vellara.app.device.DeviceInfoProvider
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.concurrent.CancellationException
import retrofit2.Response

class BillingRepository(
    private val api: AmkApi,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val moshi: Moshi,
    private val context: Context,
) {
    /**
     * Sends the device id and the provider. If the response has no currency, it is chosen by
     * provider: "stripe_pix" gives BRL and any unrecognised provider gives ARS.
     */
    suspend fun createOrder(provider: String): Result<CreditsOrder> = handle<CreditsOrderResponse> {
        api.createCreditsOrder(CreditsOrderRequest(deviceInfoProvider.deviceId, 1, provider))
    }.map { response ->
        CreditsOrder(
            requireNotNull(response.orderId),
            requireNotNull(response.qrPayload),
            response.amount ?: 0,
            response.currency ?: if (provider == "stripe") "USD" else if (provider == "stripe_pix") "BRL" else "ARS",
        )
    }

    /**
     * A missing status reads as "pending" and missing credits read as 0.
     */
    suspend fun pollOrderStatus(orderId: String): Result<OrderStatus> = handle<CreditsOrderStatusResponse> {
        api.getCreditsOrderStatus(orderId)
    }.map { response ->
        OrderStatus(response.orderStatus ?: "pending", response.creditsAvailable ?: 0)
    }

    /**
     * Runs the call and maps network failures and unsuccessful responses to [BillingException].
     */
    private suspend fun <T> handle(call: suspend () -> Response<T>): Result<T> {
        val response = try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            return Result.failure(
                BillingException(AuthError(context.networkErrorMessage(), "NETWORK_ERROR")),
            )
        }

        val body = response.body()
        // A 2xx response with a null body takes the error path too; for example, a 204 yields the
        // HTTP-format message with code 204.
        if (response.isSuccessful && body != null) {
            return Result.success(body)
        }

        // Absent or unparseable error JSON becomes null, so the message falls back to the
        // status-code string and the error code is null.
        val errorBody = response.errorBody()?.string()?.let { raw ->
            runCatching { moshi.adapter(ApiErrorBody::class.java).fromJson(raw) }.getOrNull()
        }

        val error = AuthError(
            errorBody?.message ?: context.getString(R.string.error_http_format, response.code()),
            errorBody?.code,
        )
        return Result.failure(BillingException(error))
    }
}
