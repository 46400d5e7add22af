package com.vellara.app.ui.home

import com.vellara.app.data.repository.ScanResult

/** Represents the various states of the scan operation. */
sealed interface ScanUiState {

  /** Initial state, waiting for user action. */
  data object Idle : ScanUiState

  /** Scan is in progress. */
  data object Loading : ScanUiState

  /** Scan completed successfully. */
  data class Success(val result: ScanResult) : ScanUiState

  /** Scan failed with an error. */
  data class Error(val message: String, val isNetworkError: Boolean = false) : ScanUiState
}
