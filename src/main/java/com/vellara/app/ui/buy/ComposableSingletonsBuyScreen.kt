/*
 * Holds ready-made content lambdas for the buy screen's buttons. Each has a RowScope receiver, so
 * it fits a Material 3 button's content slot, and it is built once as a field instead of inside a
 * composable body. The text is looked up with stringResource during composition, so the current
 * locale decides the wording.
 */
package com.vellara.app.ui.buy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.vellara.app.R

// Button contents shared by the buy screen.
internal object ComposableSingletonsBuyScreen {
    internal val mercadoPagoLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.buy_provider_mercadopago))
    }

    internal val stripeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.buy_provider_stripe))
    }

    internal val stripePixLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.buy_provider_stripe_pix))
    }

    /**
     * The icon has no content description, so the text beside it is what gets spoken. The 8 dp
     * start padding separates the text from the icon in the row.
     */
    internal val generateNewLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Refresh, contentDescription = null)
        Text(
            stringResource(R.string.buy_generate_new),
            modifier = Modifier.padding(start = 8.dp),
        )
    }

    internal val backHomeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_back_home))
    }

    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_retry))
    }

    /**
     * Shows the same string resource as backHomeLabel.
     */
    internal val retryBackHomeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_back_home))
    }
}
