package com.vellara.app.ui.disclosure

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.vellara.app.R

/** Shared button content showing the accept label of the disclosure screen. */
object ComposableSingletonsDisclosureScreen {
    /**
     * One shared lambda; its RowScope receiver lets it serve as Button content.
     */
    internal val acceptLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(R.string.disclosure_accept))
        }
}
