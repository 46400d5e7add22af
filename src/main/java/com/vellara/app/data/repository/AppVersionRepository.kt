package com.vellara.app.data.repository

import android.content.Context
import com.vellara.app.BuildConfig
import com.vellara.app.R
import com.vellara.app.data.remote.AmkApi
import java.io.IOException

/**
 * Comprueba si el servidor ofrece una versión de la app más nueva que la instalada.
 *
 * @param api cliente Retrofit.
 * @param context para localizar los mensajes de error de red.
 */
class AppVersionRepository(
    private val api: AmkApi,
    private val context: Context,
) {

    /**
     * Consulta el servidor y devuelve la actualización disponible, o null si la
     * versión local ya está al día.
     *
     * Una respuesta sin código de versión o sin URL del APK se trata como
     * "no hay actualización" en lugar de fallar.
     *
     * @return [Result] con [UpdateInfo] si hay una versión más nueva, con null si ya
     *   está al día, o con [ScanException] ante error de red o respuesta de error.
     */
    suspend fun checkForUpdate(): Result<UpdateInfo?> {
        // Only IOException becomes a network failure; any other exception from the call propagates
        // to the caller.
        val response = try {
            api.appVersion()
        } catch (e: IOException) {
            return Result.failure(
                ScanException(AuthError(context.networkErrorMessage(), "NETWORK_ERROR")),
            )
        }

        val body = response.body()
        // A successful status with an empty body is reported as an HTTP error, not as "up to
        // date".
        if (!response.isSuccessful || body == null) {
            val message = context.getString(R.string.error_http_format, response.code())
            return Result.failure(ScanException(AuthError(message, null)))
        }

        // Only a strictly greater code with both code and URL present is an update; a server code
        // equal to this build's counts as up to date.
        val serverCode = body.versionCode
        val apkUrl = body.apkUrl
        val newer = serverCode != null && apkUrl != null && serverCode > BuildConfig.VERSION_CODE
        return if (newer) {
            // A missing version name shows as "?" rather than hiding the update.
            Result.success(UpdateInfo(body.versionName ?: "?", apkUrl, body.notes))
        } else {
            Result.success(null)
        }
    }
}
