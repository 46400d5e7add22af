/*
 * Persists session, account and device state in the preferences DataStore reached through
 * context.dataStore, and exposes each value as a Flow that re-emits whenever the store changes.
 * Writes are suspend edits, and saveSession and clearSession each change several keys in one edit.
 * Session expiry is signalled separately through a shared flow with no replay, so only collectors
 * active at the time of emission receive it.
 */
package com.vellara.app.data.remote

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.SecureRandom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class SessionStore(
    private val context: Context
) {
    val sessionToken: Flow<String?> = context.dataStore.data.map { it[Keys.SESSION_TOKEN] }
    val accountType: Flow<String?> = context.dataStore.data.map { it[Keys.ACCOUNT_TYPE] }
    /**
     * A missing key reads as false, so a fresh install reports the disclosure as not accepted
     * until setDisclosureAccepted runs.
     */
    val disclosureAccepted: Flow<Boolean> = context.dataStore.data.map { it[Keys.DISCLOSURE_ACCEPTED] ?: false }
    val creditsAvailable: Flow<Int?> = context.dataStore.data.map { it[Keys.CREDITS_AVAILABLE] }
    val baseUrlOverride: Flow<String?> = context.dataStore.data.map { it[Keys.BASE_URL_OVERRIDE] }
    val deviceActivated: Flow<Boolean> = context.dataStore.data.map { it[Keys.DEVICE_ACTIVATED] ?: false }

    // One slot of extra buffer lets tryEmit succeed without a suspended collector
    private val _sessionExpiredEvents = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val sessionExpiredEvents: SharedFlow<Unit> = _sessionExpiredEvents.asSharedFlow()

    suspend fun setDisclosureAccepted() {
        context.dataStore.edit { it[Keys.DISCLOSURE_ACCEPTED] = true }
    }

    suspend fun setCreditsAvailable(value: Int) {
        context.dataStore.edit { it[Keys.CREDITS_AVAILABLE] = value }
    }

    suspend fun setDeviceActivated() {
        context.dataStore.edit { it[Keys.DEVICE_ACTIVATED] = true }
    }

    suspend fun setBaseUrlOverride(url: String?) {
        context.dataStore.edit { prefs ->
            if (url.isNullOrBlank()) prefs.remove(Keys.BASE_URL_OVERRIDE) else prefs[Keys.BASE_URL_OVERRIDE] = url
        }
    }

    suspend fun saveSession(token: String, accountType: String) {
        context.dataStore.edit { prefs ->
            prefs[Keys.SESSION_TOKEN] = token
            prefs[Keys.ACCOUNT_TYPE] = accountType
        }
    }

    /**
     * Removes the token, account type, credits and activation flag, but leaves DEVICE_SECRET and
     * DISCLOSURE_ACCEPTED in place, so the device secret survives a logout.
     */
    suspend fun clearSession() {
        context.dataStore.edit { prefs ->
            prefs.remove(Keys.SESSION_TOKEN)
            prefs.remove(Keys.ACCOUNT_TYPE)
            prefs.remove(Keys.CREDITS_AVAILABLE)
            prefs.remove(Keys.DEVICE_ACTIVATED)
        }
    }

    fun notifySessionExpired() {
        // This call does not suspend. If a collector has not yet taken an earlier event, the
        // single buffer slot is full and this event is dropped.
        _sessionExpiredEvents.tryEmit(Unit)
    }

    /**
     * Blocks the calling thread until the first stored value is read. Any exception is turned into
     * null, so callers see a failure and a missing token the same way.
     */
    fun tokenBlocking(): String? = runCatching {
        runBlocking { sessionToken.first() }
    }.getOrNull()

    suspend fun getOrCreateDeviceSecret(): String {
        val existing = context.dataStore.data.map { it[Keys.DEVICE_SECRET] }.first()
        // Once a secret is stored it is returned unchanged, so the value stays stable across
        // calls.
        if (existing != null) return existing
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        // Each byte becomes two lowercase hex digits, and negative bytes are printed as unsigned.
        // For example, -1 becomes "ff" and 10 becomes "0a", so 32 bytes give a 64-character
        // string.
        val newSecret = bytes.joinToString("") { "%02x".format(it) }
        context.dataStore.edit { it[Keys.DEVICE_SECRET] = newSecret }
        return newSecret
    }

    /**
     * These strings are the stored key names, so renaming one leaves any value saved under the old
     * name unread.
     */
    private object Keys {
        val SESSION_TOKEN = stringPreferencesKey("session_token")
        val ACCOUNT_TYPE = stringPreferencesKey("account_type")
        val DEVICE_SECRET = stringPreferencesKey("device_secret")
        val DISCLOSURE_ACCEPTED = booleanPreferencesKey("disclosure_accepted")
        val CREDITS_AVAILABLE = intPreferencesKey("credits_available")
        val BASE_URL_OVERRIDE = stringPreferencesKey("base_url_override")
        val DEVICE_ACTIVATED = booleanPreferencesKey("device_activated")
    }
}
