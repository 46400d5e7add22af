package com.vellara.app.ui.clean

/** Estado de la descarga del launcher. */
sealed interface LauncherDownloadUiState {
    data object Idle : LauncherDownloadUiState
    /**
     * Being a data class, each different percent yields an unequal state value.
     */
    data class Downloading(val percent: Int) : LauncherDownloadUiState
    data class Error(val message: String) : LauncherDownloadUiState
}
