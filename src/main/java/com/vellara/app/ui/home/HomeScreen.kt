/*
 * Builds the home screen, where the user starts a scan and sees its progress or error, and where a
 * pending app update can be offered. Three state sources drive it. The scan view model's state
 * shows the spinner or error row, enables or disables the scan button, and calls onScanComplete on
 * success. The update view model is checked once on entry; its Available state opens a dialog
 * whose body follows the separate download state. The session store's account type and credit
 * flows decide whether a reseller balance chip is shown.
 */
package com.vellara.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellara.app.R
import com.vellara.app.data.remote.SessionStore
import com.vellara.app.ui.components.StatusBadge
import com.vellara.app.ui.update.UpdateDownloadState
import com.vellara.app.ui.update.UpdateUiState
import com.vellara.app.ui.update.UpdateViewModel

/**
 * Home screen with scan functionality.
 *
 * @param viewModel Scan view model
 * @param updateViewModel Update view model for checking app updates
 * @param sessionStore Session store for account type
 * @param onScanComplete Callback when scan completes successfully
 * @param onSettings Callback to open settings
 */
@Composable
fun HomeScreen(
    viewModel: ScanViewModel,
    updateViewModel: UpdateViewModel,
    sessionStore: SessionStore,
    onScanComplete: () -> Unit,
    onSettings: () -> Unit
) {
    // Every collected value here is read on each recomposition, so a new emission from any of
    // these flows redraws the whole screen body.
    val uiState by viewModel.uiState.collectAsState()
    // Both session flows start as null until their first emission. A null account type hides the
    // reseller chip, and a null credit count is shown as 0 further down.
    val accountType by sessionStore.accountType.collectAsState(initial = null)
    val creditsAvailable by sessionStore.creditsAvailable.collectAsState(initial = null)
    // This is recomputed on every recomposition from the current scan state. It gates the scan
    // button, so no new scan can be started from here while one is loading.
    val isLoading = uiState is ScanUiState.Loading
    val updateUiState by updateViewModel.uiState.collectAsState()
    val downloadState by updateViewModel.downloadState.collectAsState()
    // This is taken once here so the dialog's confirm click can pass an Android Context to
    // downloadAndInstall, because LocalContext cannot be read inside a plain click lambda.
    val context = LocalContext.current

    // The effect is keyed on uiState, so it restarts each time the scan state changes and calls
    // onScanComplete once per change into Success. If the screen re-enters composition while the
    // state is still Success, the callback runs again.
    LaunchedEffect(uiState) {
        if (uiState is ScanUiState.Success) {
            onScanComplete()
        }
    }

    // The Unit key runs this only when HomeScreen enters composition, not on recompositions.
    // Leaving and returning to the screen triggers another check.
    LaunchedEffect(Unit) {
        // Initial check for updates
        updateViewModel.checkOnce()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { HomeTopBarTitle() },
                actions = {
                    IconButton(onClick = onSettings) {
                        // Clicks go straight to the onSettings callback, so navigation is left to
                        // the caller.
                        SettingsIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This badge and the two texts below form the fixed header, which is the same in every
            // scan state.
            StatusBadge(
                icon = Icons.Filled.Shield,
                tint = MaterialTheme.colorScheme.primary,
                size = 112
            )

            Text(
                text = stringResource(R.string.home_title),
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 20.dp)
            )

            Text(
                text = stringResource(R.string.home_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
            )

            // Update dialog
            var dialogDismissed by remember { mutableStateOf(false) }
            
            // Show dialog when update is available and hasn't been dismissed
            if (updateUiState is UpdateUiState.Available && !dialogDismissed) {
                // updateUiState is a delegated (by) property, which Kotlin cannot smart-cast, so
                // an explicit cast is needed even after the is-check above.
                val availableState = updateUiState as UpdateUiState.Available
                // The empty onDismissRequest means a back press or an outside tap does not close
                // the dialog. Only the Later button sets dialogDismissed, and that flag lives in
                // remember, so it resets when this composition is rebuilt from scratch.
                AlertDialog(
                    onDismissRequest = { },
                    title = {
                        Text(
                            stringResource(R.string.home_update_available_format, availableState.versionName)
                        )
                    },
                    text = {
                        Column(
                            horizontalAlignment = Alignment.Start,
                            verticalArrangement = Arrangement.Top
                        ) {
                            // Notes that are null, empty or only whitespace show nothing, so the
                            // dialog body can be just the progress area.
                            if (!availableState.notes.isNullOrBlank()) {
                                Text(
                                    availableState.notes,
                                    modifier = Modifier.padding(bottom = 8.dp)
                                )
                            }
                            // Copying the delegated property into a local lets the branches
                            // smart-cast to Downloading or Error and read their fields.
                            when (val download = downloadState) {
                                is UpdateDownloadState.Downloading -> {
                                    // A positive percent gives a determinate bar, for example 45
                                    // becomes 45 / 100f = 0.45 of the width, plus a percent label.
                                    // Zero or below falls through to the indeterminate bar.
                                    if (download.percent > 0) {
                                        LinearProgressIndicator(
                                            progress = { download.percent / 100f },
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(top = 4.dp)
                                        )
                                        Text(
                                            stringResource(R.string.common_downloading_percent_format, download.percent),
                                            style = MaterialTheme.typography.bodySmall,
                                            modifier = Modifier.padding(top = 4.dp)
                                        )
                                    } else {
                                        LinearProgressIndicator(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(top = 4.dp)
                                        )
                                    }
                                }
                                is UpdateDownloadState.Error -> {
                                    // The error text comes from the download state itself. The
                                    // confirm button is re-enabled in this state, so the user can
                                    // retry.
                                    Text(
                                        download.message,
                                        color = MaterialTheme.colorScheme.error,
                                        modifier = Modifier.padding(top = 4.dp)
                                    )
                                }
                                // Idle adds nothing, so before a download starts the dialog shows
                                // only the title, the notes and the buttons.
                                UpdateDownloadState.Idle -> { /* Idle state - no progress indicator */ }
                            }
                        }
                    },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                updateViewModel.downloadAndInstall(
                                    context = context,
                                    apkUrl = availableState.apkUrl
                                )
                            },
                            enabled = downloadState !is UpdateDownloadState.Downloading
                        ) {
                            // The label and the enabled flag both check Downloading. While a
                            // download runs, the button reads as downloading and cannot start a
                            // second downloadAndInstall for the same apkUrl.
                            Text(if (downloadState is UpdateDownloadState.Downloading) stringResource(R.string.common_downloading_ellipsis) else stringResource(R.string.common_update_button))
                        }
                    },
                    dismissButton = {
                        TextButton(
                            onClick = { dialogDismissed = true },
                            enabled = downloadState !is UpdateDownloadState.Downloading
                        ) {
                            // The Later button is disabled during a download too, so the dialog
                            // stays open until the download ends in Idle or Error.
                            LaterButtonLabel()
                        }
                    },
                    icon = {
                        UpdateDialogIcon()
                    }
                )
            }

            // The exact, case-sensitive string "reseller" is matched. Any other value, including
            // the initial null, hides the chip, whose onClick does nothing.
            if (accountType == "reseller") {
                AssistChip(
                    onClick = { },
                    label = { Text(stringResource(R.string.home_reseller_balance_format, creditsAvailable ?: 0)) },
                    modifier = Modifier.padding(top = 8.dp),
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = MaterialTheme.colorScheme.secondaryContainer
                    )
                )
            }

            // Copying to a local lets the Error branch smart-cast. Success and every other state
            // fall into else and render nothing here, because leaving the screen after Success is
            // handled by the effect above.
            when (val state = uiState) {
                is ScanUiState.Loading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(top = 24.dp)
                    )
                }
                is ScanUiState.Error -> {
                    // The row keeps the optional icon and the message on one line, centered
                    // vertically.
                    Row(
                        modifier = Modifier.padding(top = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The Wi-Fi-off icon appears only for network errors. Its
                        // contentDescription is null because the message text next to it carries
                        // the meaning.
                        if (state.isNetworkError) {
                            Icon(
                                imageVector = Icons.Filled.WifiOff,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.error,
                                modifier = Modifier.padding(end = 8.dp)
                            )
                        }
                        // The message comes from the scan state and is shown in the error color,
                        // whether or not the network icon is present.
                        Text(
                            text = state.message,
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                else -> {}
            }

            // Each tap calls viewModel.scan(). The resulting Loading state disables this button
            // and shows the spinner above it until the state changes again.
            Button(
                onClick = { viewModel.scan() },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .padding(top = 24.dp),
                enabled = !isLoading,
                shape = MaterialTheme.shapes.medium
            ) {
                // The label is built through a RowScope extension, so it can only be called inside
                // the button's content lambda.
                ScanButtonLabel()
            }
        }
    }
}

/**
 * Returns the title content held by the shared ComposableSingletonsHomeScreenKt object.
 */
@Composable
private fun HomeTopBarTitle() = ComposableSingletonsHomeScreenKt.titleText()

/**
 * Returns the settings icon content from the same shared object.
 */
@Composable
private fun SettingsIcon() = ComposableSingletonsHomeScreenKt.settingsIcon()

/**
 * Passes this RowScope on to laterButtonText, which needs the dismiss button's row scope.
 */
@Composable
private fun RowScope.LaterButtonLabel() = ComposableSingletonsHomeScreenKt.laterButtonText(this)

/**
 * Supplies the icon slot of the update AlertDialog from the shared object.
 */
@Composable
private fun UpdateDialogIcon() = ComposableSingletonsHomeScreenKt.updateIcon()

/**
 * Passes the scan button's RowScope on to scanButtonContent.
 */
@Composable
private fun RowScope.ScanButtonLabel() = ComposableSingletonsHomeScreenKt.scanButtonContent(this)
