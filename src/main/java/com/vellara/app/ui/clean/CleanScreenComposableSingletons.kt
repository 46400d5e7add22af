/*
 * Supplies ready-made composable lambdas for the clean screen's button labels and launcher dialog
 * text, each reading a string resource when composed so the text follows the current locale. The
 * lambdas with a RowScope receiver fit button content slots, while the two without a receiver fit
 * dialog title and body slots. Keeping them as vals in one object lets callers pass the same
 * lambda instance on every recomposition rather than building a new one each time.
 */
package com.vellara.app.ui.clean

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.vellara.app.R

object CleanScreenComposableSingletons {
    /**
     * The icon has a null content description, so accessibility services only announce the text
     * that follows. The start padding on the text sets the gap between icon and label.
     */
    internal val backHomeButtonLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Home,
            null
        )
        Text(
            stringResource(R.string.common_back_home),
            Modifier.padding(start = 8.dp)
        )
    }

    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_retry))
    }

    internal val hardenRestrictLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(
                R.string.clean_harden_restrict
            )
        )
    }

    internal val launcherDisableNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(
                R.string.clean_launcher_disable_now
            )
        )
    }

    internal val launcherOpenSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(
                R.string.clean_launcher_open_settings
            )
        )
    }

    internal val launcherViewAlternativeLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(
                R.string.clean_launcher_view_alternative
            )
        )
    }

    internal val launcherDownloadInstallLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(
                R.string.clean_launcher_download_install
            )
        )
    }

    internal val launcherNotNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(
                R.string.clean_launcher_not_now
            )
        )
    }

    /**
     * This has no RowScope receiver, so it fits slots that expect a plain composable, such as a
     * dialog title.
     */
    internal val launcherDialogTitle: @Composable () -> Unit = {
        Text(
            stringResource(
                R.string.clean_launcher_dialog_title
            )
        )
    }

    internal val launcherDialogBody: @Composable () -> Unit = {
        Text(
            stringResource(R.string.clean_launcher_dialog_body)
        )
    }
}
