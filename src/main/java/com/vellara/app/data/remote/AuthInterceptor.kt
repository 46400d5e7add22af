/*
 * Adds the stored token as a bearer header to each OkHttp request, and on a 401 for a tokened
 * request clears the session and signals expiry.
 */
package com.vellara.app.data.remote

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val sessionStore: SessionStore
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = sessionStore.tokenBlocking()
        val request = if (token != null) {
            chain.request().newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .build()
        } else {
            chain.request()
        }
        val response = chain.proceed(request)
        // The token check keeps a 401 on an anonymous call from clearing or notifying.
        if (response.code == 401 && token != null) {
            // Token rejected: clear the stored session (blocking) and report the expiry.
            runBlocking { sessionStore.clearSession() }
            sessionStore.notifySessionExpired()
        }
        return response
    }
}
