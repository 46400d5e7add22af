/*
 * Holds the fixed composable lambdas the settings screen uses for its icons, labels and hints,
 * each built once as an object property so callers pass the same instance instead of a new lambda
 * on each recomposition. Properties typed with a RowScope receiver fit row-scoped content slots
 * such as Material button content, while the plain ones fit ordinary slots like icons, titles and
 * placeholders.
 */
package com.vellara.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.vellara.app.R

internal object ComposableSingletons {
    val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back_desc)) }
    val titleText: @Composable () -> Unit = { Text(stringResource(R.string.common_settings_label)) }
    val searchUpdatesLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_search_updates)) }
    val openSystemSettingsLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_open_system_settings)) }
    /**
     * The placeholder is a literal rather than a string resource, so it is never translated.
     */
    val serverUrlPlaceholder: @Composable () -> Unit = { Text("https://app.vendor.example/") }
    val copyDeviceIdIcon: @Composable () -> Unit = { Icon(Icons.Filled.ContentCopy, contentDescription = stringResource(R.string.settings_copy_device_id_desc)) }
    val saveLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.settings_save)) }
    val savedHint: @Composable () -> Unit = { Text(stringResource(R.string.settings_saved_hint)) }
    /**
     * The icon gets a null content description because the text beside it already names the
     * action, and the start padding spaces them 8dp apart.
     */
    val logoutButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null); Text(stringResource(R.string.settings_logout), modifier = Modifier.padding(start = 8.dp)) }
}
