package com.vellara.app.ui.update

/**
 * États possibles de la card de mise à jour.
 *
 * [Idle]      — Vérification non encore lancée.
 * [Checking]  — Vérification en cours.
 * [UpToDate]  — Version courante est la dernière.
 * [Available] — Une mise à jour est disponible.
 * [Error]     — La vérification a échoué.
 */
sealed interface UpdateUiState {
    data object Idle : UpdateUiState
    data object Checking : UpdateUiState
    data object UpToDate : UpdateUiState

    /**
     * notes is nullable, so whatever shows this state has to handle an update that has no release
     * notes.
     */
    data class Available(
        val versionName: String,
        val notes: String?,
        val apkUrl: String
    ) : UpdateUiState

    data class Error(val message: String) : UpdateUiState
}
