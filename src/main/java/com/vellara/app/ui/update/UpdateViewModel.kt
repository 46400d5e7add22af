package com.vellara.app.ui.update

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vellara.app.R
import com.vellara.app.data.repository.AppVersionRepository
import com.vellara.app.data.repository.ScanException
import com.vellara.app.update.ApkDownloader
import com.vellara.app.update.DownloadResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Update check (home and settings) and the APK download that hands over to the installer. */
class UpdateViewModel(
    private val appVersionRepository: AppVersionRepository,
    private val apkDownloader: ApkDownloader,
    private val context: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    val uiState: StateFlow<UpdateUiState> = _uiState.asStateFlow()

    private val _downloadState = MutableStateFlow<UpdateDownloadState>(UpdateDownloadState.Idle)
    val downloadState: StateFlow<UpdateDownloadState> = _downloadState.asStateFlow()

    /** Checks only if no check has run yet. */
    fun checkOnce() {
        if (_uiState.value == UpdateUiState.Idle) check()
    }

    fun check() {
        _uiState.value = UpdateUiState.Checking
        viewModelScope.launch {
            appVersionRepository.checkForUpdate()
                .onSuccess { info ->
                    _uiState.value = if (info == null) {
                        UpdateUiState.UpToDate
                    } else {
                        UpdateUiState.Available(info.versionName, info.notes, info.apkUrl)
                    }
                }
                .onFailure { e ->
                    _uiState.value = UpdateUiState.Error(
                        (e as? ScanException)?.error?.message ?: e.message ?: context.getString(R.string.error_unknown),
                    )
                }
        }
    }

    /** Ignored while a download runs. */
    fun downloadAndInstall(context: Context, apkUrl: String) {
        if (_downloadState.value is UpdateDownloadState.Downloading) return
        _downloadState.value = UpdateDownloadState.Downloading(0)
        viewModelScope.launch {
            val result = apkDownloader.download(apkUrl, "amk-update.apk") { percent ->
                _downloadState.value = UpdateDownloadState.Downloading(percent)
            }
            when (result) {
                is DownloadResult.Success -> {
                    _downloadState.value = UpdateDownloadState.Idle
                    context.startActivity(result.installIntent)
                }
                is DownloadResult.Error -> _downloadState.value = UpdateDownloadState.Error(result.message)
            }
        }
    }
}
