/*
 * Models the harden action as idle, running, or finished with its per-action results.
 */
package com.vellara.app.ui.clean

import com.vellara.app.root.HardenActionResult

sealed interface HardenUiState {
    data object Idle : HardenUiState
    data object Running : HardenUiState
    data class Finished(val results: List<HardenActionResult>) : HardenUiState
}
