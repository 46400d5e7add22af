package com.vellara.app.ui.update

/**
 * États possibles du téléchargement dans la card.
 */
sealed interface UpdateDownloadState {
    /** Aucun téléchargement en cours. */
    data object Idle : UpdateDownloadState

    /**
     * Téléchargement en cours.
     * @param percent Progression 0–100.
     */
    data class Downloading(val percent: Int) : UpdateDownloadState

    /**
     * Erreur lors du téléchargement.
     * @param message Description de l'erreur.
     */
    data class Error(val message: String) : UpdateDownloadState
}
