package com.vellara.app.data.repository

import android.content.Context
import com.vellara.app.R
import com.vellara.app.data.remote.AmkApi
import com.vellara.app.data.remote.SessionStore
import com.vellara.app.data.remote.dto.ApiErrorBody
import com.vellara.app.data.remote.dto.AuthResponse
import com.vellara.app.data.remote.dto.LoginRequest
import com.vellara.app.data.remote.dto.ProvisionRequest
import com.vellara.app.device.DeviceInfoProvider
import com.squareup.moshi.Moshi
import java.io.IOException
import retrofit2.Response

/**
 * Repositorio de autenticación: resuelve las dos formas de entrada (usuario +
 * contraseña, o alta de dispositivo de un solo uso).
 *
 * Al completar el login/provisión, persiste el token de sesión, el tipo de cuenta
 * y los créditos disponibles mediante [sessionStore].
 *
 * @param api cliente Retrofit.
 * @param sessionStore persistencia de la sesión y del secreto del dispositivo.
 * @param deviceInfoProvider datos del dispositivo para la provisión.
 * @param moshi para decodificar el cuerpo de error de la respuesta.
 * @param context para localizar los mensajes de error.
 */
class AuthRepository(
    private val api: AmkApi,
    private val sessionStore: SessionStore,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val moshi: Moshi,
    private val context: Context,
) {

    /**
     * Inicia sesión con usuario y contraseña.
     *
     * @param username usuario.
     * @param password contraseña.
     * @return [Result] con [AuthSuccess], o [AuthException] ante error de red o HTTP.
     */
    suspend fun login(username: String, password: String): Result<AuthSuccess> =
        handle { api.login(LoginRequest(username, password)) }

    /**
     * Alta de dispositivo de un solo uso con el secreto del dispositivo, que se
     * crea si aún no existe.
     *
     * @return [Result] con [AuthSuccess], o [AuthException] ante error de red o HTTP.
     */
    suspend fun provisionSingleUse(): Result<AuthSuccess> {
        // Called outside the try, so an exception here propagates instead of becoming
        // NETWORK_ERROR.
        val secret = sessionStore.getOrCreateDeviceSecret()
        return handle {
            api.provision(
                ProvisionRequest(
                    deviceId = deviceInfoProvider.deviceId,
                    deviceSecret = secret,
                    manufacturer = deviceInfoProvider.manufacturer,
                    model = deviceInfoProvider.model,
                    androidVersion = deviceInfoProvider.androidVersion,
                ),
            )
        }
    }

    /**
     * Ejecuta la llamada de autenticación; si tiene éxito guarda la sesión, y si no
     * traduce el error de red o HTTP a [AuthException].
     */
    private suspend fun handle(call: suspend () -> Response<AuthResponse>): Result<AuthSuccess> {
        // Only IOException maps to NETWORK_ERROR; other exceptions from the call propagate.
        val response = try {
            call()
        } catch (e: IOException) {
            return Result.failure(AuthException(AuthError(context.networkErrorMessage(), "NETWORK_ERROR")))
        }
        val body = response.body()
        // A successful status missing the token or account type takes the error branch; Retrofit
        // gives no errorBody then, so the HTTP-code message is used.
        return if (response.isSuccessful && body?.sessionToken != null && body.accountType != null) {
            sessionStore.saveSession(body.sessionToken, body.accountType)
            // Missing credits are stored and returned as 0.
            sessionStore.setCreditsAvailable(body.creditsAvailable ?: 0)
            Result.success(AuthSuccess(body.accountType, body.creditsAvailable ?: 0))
        } else {
            // A body that fails to parse, or parses to null, falls back to the HTTP-code message.
            val errorJson = response.errorBody()?.string()
            val error = if (errorJson != null) {
                runCatching { moshi.adapter(ApiErrorBody::class.java).fromJson(errorJson) }.getOrNull()
            } else {
                null
            }
            // The server message wins; code stays null unless the error body supplied one.
            Result.failure(
                AuthException(
                    AuthError(error?.message ?: context.getString(R.string.error_http_format, response.code()), error?.code),
                ),
            )
        }
    }

}
