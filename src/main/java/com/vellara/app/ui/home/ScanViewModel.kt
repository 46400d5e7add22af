package com.vellara.app.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vellara.app.R
import com.vellara.app.data.repository.ScanException
import com.vellara.app.data.repository.ScanRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the scan feature.
 *
 * Manages scan state, triggers scans via [ScanRepository], and maps errors to user-friendly
 * messages.
 */
class ScanViewModel(
  private val scanRepository: ScanRepository,
  private val context: Context,
) : ViewModel() {

  private val _uiState = MutableStateFlow<ScanUiState>(ScanUiState.Idle)

  /** Observe this from the UI layer to react to scan state changes. */
  val uiState: StateFlow<ScanUiState> = _uiState.asStateFlow()

  /**
   * Initiates a scan. Transitions UI state immediately to [ScanUiState.Loading] and
   * updates to [ScanUiState.Success] or [ScanUiState.Error] upon completion.
   */
  fun scan() {
    // Set before launching so observers see Loading at once, not after the coroutine starts.
    _uiState.value = ScanUiState.Loading

    // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
    viewModelScope.launch {
      scanRepository
        .scan()
        .onSuccess { result -> _uiState.value = ScanUiState.Success(result) }
        .onFailure { throwable ->
          val error = (throwable as? ScanException)?.error
          // Message falls back in order: the ScanException error message, then the throwable's own
          // message, then the localized unknown-error string, so Error never gets a null message.
          val message =
            error?.message ?: throwable.message ?: context.getString(R.string.error_unknown)
          // True only when a ScanException carries exactly the code "NETWORK_ERROR"; any other
          // throwable reports false.
          val isNetworkError = error?.code == "NETWORK_ERROR"
          _uiState.value = ScanUiState.Error(message = message, isNetworkError = isNetworkError)
        }
    }
  }

  /** Resets the scan UI state back to [ScanUiState.Idle]. */
  fun reset() {
    _uiState.value = ScanUiState.Idle
  }
}
