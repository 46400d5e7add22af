package com.vellara.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vellara.app.data.remote.SessionStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val sessionStore: SessionStore,
) : ViewModel() {

    /**
     * The upstream stays collected for 5 s after the last subscriber leaves, so a rotation does
     * not restart it. The value is null until the first emission.
     */
    val accountType: StateFlow<String?> = sessionStore.accountType
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val creditsAvailable: StateFlow<Int?> = sessionStore.creditsAvailable
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Base URL override letto dal SessionStore; `null` finché il flusso non emette.
     */
    val baseUrlOverride: StateFlow<String?> = sessionStore.baseUrlOverride
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Svuota la sessione nel SessionStore, poi chiama onDone. */
    fun logout(onDone: () -> Unit) {
        // onDone runs only after clearSession returns. If the ViewModel is cleared first, onDone
        // is never called.
        viewModelScope.launch {
            sessionStore.clearSession()
            onDone()
        }
    }

    /**
     * Persiste il base URL override nel SessionStore.
     */
    fun saveBaseUrlOverride(url: String) {
        viewModelScope.launch { sessionStore.setBaseUrlOverride(url) }
    }
}
