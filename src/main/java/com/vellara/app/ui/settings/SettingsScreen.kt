package com.vellara.app.ui.settings

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.vellara.app.BuildConfig
import com.vellara.app.R
import com.vellara.app.device.DeviceInfoProvider
import com.vellara.app.telemetry.hasUsageAccess
import com.vellara.app.ui.update.UpdateDownloadState
import com.vellara.app.ui.update.UpdateUiState
import com.vellara.app.ui.update.UpdateViewModel
import kotlinx.coroutines.launch

/**
 * Settings: account, device id, updates, usage access, server URL override, privacy review and
 * sign-out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    vm: SettingsViewModel,
    updateViewModel: UpdateViewModel,
    onReviewDisclosure: () -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    val accountType by vm.accountType.collectAsState()
    val creditsAvailable by vm.creditsAvailable.collectAsState()
    val baseUrlOverride by vm.baseUrlOverride.collectAsState()
    val updateUiState by updateViewModel.uiState.collectAsState()
    val downloadState by updateViewModel.downloadState.collectAsState()

    val deviceId = remember(context) { DeviceInfoProvider(context).deviceId }
    val deviceIdCopied = remember { mutableStateOf(false) }

    // Usage access is granted in system settings, outside the app, so it is read again each time
    // the screen resumes.
    var usageGranted by remember { mutableStateOf(hasUsageAccess(context)) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) usageGranted = hasUsageAccess(context)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    // Keyed on the stored value: the field starts empty, then takes the override once the flow
    // emits. Saving makes the flow emit the same text, so the field keeps it.
    var urlText by remember(baseUrlOverride) { mutableStateOf(baseUrlOverride ?: "") }
    var urlSaved by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletons.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletons.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ── Account ──────────────────────────────────────────────────
            // Any value other than the two known types, including null before the first emission,
            // reads as not signed in.
            SettingsCard {
                val accountRes = when (accountType) {
                    "reseller" -> R.string.settings_account_reseller
                    "single_use" -> R.string.settings_account_single_use
                    else -> R.string.settings_account_none
                }
                Text(stringResource(accountRes), style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(R.string.settings_credits_available_format, creditsAvailable ?: 0),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }

            // ── Device ID ────────────────────────────────────────────────
            SettingsCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            stringResource(R.string.settings_device_id_title),
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            deviceId,
                            style = MaterialTheme.typography.bodyMedium,
                            fontFamily = FontFamily.Monospace,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                        // copyDeviceId sets the flag only after the clipboard write succeeds.
                        if (deviceIdCopied.value) {
                            Text(
                                stringResource(R.string.settings_copied),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                    }
                    IconButton(
                        onClick = { scope.launch { copyDeviceId(clipboard, deviceId, deviceIdCopied) } },
                        content = ComposableSingletons.copyDeviceIdIcon,
                    )
                }
            }

            // ── Updates ──────────────────────────────────────────────────
            SettingsCard {
                Text(stringResource(R.string.settings_updates_title), style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(R.string.settings_version_installed_format, BuildConfig.VERSION_NAME),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp),
                )
                OutlinedButton(
                    onClick = { updateViewModel.check() },
                    enabled = updateUiState !is UpdateUiState.Checking,
                    modifier = Modifier.padding(top = 12.dp),
                    content = ComposableSingletons.searchUpdatesLabel,
                )
                // The local val lets Available and Error be smart-cast. Idle shows nothing.
                when (val update = updateUiState) {
                    is UpdateUiState.Checking -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(top = 12.dp),
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                strokeWidth = 2.dp,
                            )
                            Text(
                                stringResource(R.string.settings_checking_updates),
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(start = 12.dp),
                            )
                        }
                    }
                    is UpdateUiState.UpToDate -> {
                        Text(
                            stringResource(R.string.settings_up_to_date),
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                    is UpdateUiState.Available -> {
                        Text(
                            stringResource(R.string.settings_update_available_format, update.versionName),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                        if (!update.notes.isNullOrBlank()) {
                            Text(
                                update.notes,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                        val downloading = downloadState is UpdateDownloadState.Downloading
                        // Disabled while downloading; the view model ignores a second call anyway.
                        Button(
                            onClick = { updateViewModel.downloadAndInstall(context, update.apkUrl) },
                            enabled = !downloading,
                            shape = MaterialTheme.shapes.medium,
                            modifier = Modifier.padding(top = 8.dp),
                        ) {
                            Text(
                                if (downloading) {
                                    stringResource(R.string.common_downloading_ellipsis)
                                } else {
                                    stringResource(R.string.common_update_button)
                                }
                            )
                        }
                        when (val download = downloadState) {
                            is UpdateDownloadState.Downloading -> {
                                // 0 shows an indeterminate bar instead of an empty one.
                                if (download.percent > 0) {
                                    LinearProgressIndicator(
                                        progress = { download.percent / 100f },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(top = 8.dp),
                                    )
                                } else {
                                    LinearProgressIndicator(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(top = 8.dp),
                                    )
                                }
                                Text(
                                    stringResource(R.string.common_downloading_percent_format, download.percent),
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.padding(top = 4.dp),
                                )
                            }
                            is UpdateDownloadState.Error -> {
                                Text(
                                    download.message,
                                    color = MaterialTheme.colorScheme.error,
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.padding(top = 4.dp),
                                )
                            }
                            UpdateDownloadState.Idle -> {}
                        }
                    }
                    is UpdateUiState.Error -> {
                        Text(
                            update.message,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                    UpdateUiState.Idle -> {}
                }
            }

            // ── Usage access ─────────────────────────────────────────────
            SettingsCard {
                Text(stringResource(R.string.settings_usage_access_title), style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(if (usageGranted) R.string.settings_usage_granted else R.string.settings_usage_not_granted),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (usageGranted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(top = 4.dp),
                )
                OutlinedButton(
                    onClick = { context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) },
                    modifier = Modifier.padding(top = 12.dp),
                    content = ComposableSingletons.openSystemSettingsLabel,
                )
            }

            // ── Server URL override ──────────────────────────────────────
            SettingsCard {
                Text(stringResource(R.string.settings_debug_server_url_title), style = MaterialTheme.typography.titleMedium)
                // The saved hint shows after Save and hides again on the next edit.
                OutlinedTextField(
                    value = urlText,
                    onValueChange = {
                        urlText = it
                        urlSaved = false
                    },
                    placeholder = ComposableSingletons.serverUrlPlaceholder,
                    supportingText = if (urlSaved) ComposableSingletons.savedHint else null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
                // A blank value clears the override in the store.
                Button(
                    onClick = {
                        vm.saveBaseUrlOverride(urlText.trim())
                        urlSaved = true
                    },
                    shape = MaterialTheme.shapes.medium,
                    modifier = Modifier.padding(top = 8.dp),
                    content = ComposableSingletons.saveLabel,
                )
            }

            // ── Privacy ──────────────────────────────────────────────────
            Card(
                onClick = onReviewDisclosure,
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Filled.PrivacyTip,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(end = 16.dp),
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.settings_privacy_title), style = MaterialTheme.typography.titleMedium)
                        Text(
                            stringResource(R.string.settings_privacy_subtitle),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // ── Sign out ─────────────────────────────────────────────────
            // onLogout runs only after the session is cleared.
            Button(
                onClick = { vm.logout(onLogout) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .padding(top = 12.dp, bottom = 16.dp),
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError,
                ),
                content = ComposableSingletons.logoutButtonContent,
            )
        }
    }
}

/** Full-width card with 16dp inner padding, stacking [content] vertically. */
@Composable
private fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
    ) {
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
}
