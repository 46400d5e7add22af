/*
 * Describes a clean run's screen state as one closed set of cases, from idle and plan fetching
 * through progress, finished results, errors and lack of credits.
 */
package com.vellara.app.ui.clean

import com.vellara.app.data.remote.dto.CleanAlertDto
import com.vellara.app.data.remote.dto.HardenActionDto
import com.vellara.app.root.CleanActionResult

sealed interface CleanUiState {
    data object Idle : CleanUiState
    data object FetchingPlan : CleanUiState
    data class Running(val done: Int, val total: Int, val alerts: List<CleanAlertDto>) : CleanUiState
    data class Finished(
        val results: List<CleanActionResult>,
        val alerts: List<CleanAlertDto>,
        val hardenActions: List<HardenActionDto>,
    ) : CleanUiState
    /**
     * isNetworkError defaults to false, so a failure counts as network-related only when the
     * caller passes true.
     */
    data class Error(val message: String, val isNetworkError: Boolean = false) : CleanUiState
    data object NoCredits : CleanUiState
}
