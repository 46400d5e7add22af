package com.vellara.app.ui.clean

/** Estado del botón “Desactivar ahora” (launcher). */
sealed interface LauncherDisableUiState {
    data object Idle : LauncherDisableUiState
    data object Running : LauncherDisableUiState
    /**
     * Finished records only whether the disable succeeded, with no error detail.
     */
    data class Finished(val ok: Boolean) : LauncherDisableUiState
}
