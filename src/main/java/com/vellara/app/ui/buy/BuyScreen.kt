/*
 * Draws a purchase flow that follows BuyViewModel's uiState: the state is collected as Compose
 * state, and a when over BuyUiState picks what to show (provider choice, loading, QR with status
 * lines, paid, expired, or error). User actions go back to the view model as startPurchase with a
 * provider key string, or as retry; onBack is wired to both system back and the back buttons. When
 * the state turns Paid, a LaunchedEffect calls onPaid, so leaving the screen is up to the caller.
 * All content sits in one centered, scrollable column.
 */
package com.vellara.app.ui.buy

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellara.app.R
import com.vellara.app.ui.components.StatusBadge
import com.vellara.app.ui.theme.AmkDangerRed
import com.vellara.app.ui.theme.AmkSuccessGreen

/**
 * Buy flow screen. Calls [onPaid] once the state becomes [BuyUiState.Paid].
 */
@Composable
fun BuyScreen(
    viewModel: BuyViewModel,
    onPaid: () -> Unit,
    onBack: () -> Unit = {},
) {
    // collectAsState is called with no initial value, so uiState must be a StateFlow, and each new
    // value it holds recomposes the whole screen.
    val uiState by viewModel.uiState.collectAsState()

    // System back → onBack
    BackHandler(onBack = onBack)

    // React to paid status
    LaunchedEffect(uiState) {
        // The effect is keyed on the state value, so it restarts only when uiState changes to an
        // unequal value, or when the screen enters composition. onPaid therefore runs once per
        // move into Paid, and again if the screen is recomposed from scratch while still Paid.
        if (uiState is BuyUiState.Paid) onPaid()
    }

    // fillMaxSize takes the whole screen first, then verticalScroll lets tall content such as the
    // QR plus warning rows scroll. Padding comes after the scroll, so the 32dp margin scrolls
    // along with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // uiState is a delegated property and cannot be smart-cast, so it is bound to a local
        // first; this lets each branch read its subtype's fields (amount, qrPayload, message). A
        // BuyUiState subtype with no branch here leaves the column empty.
        when (val state = uiState) {
            // ── Choose payment provider ────────────────────────────────────
            is BuyUiState.SelectingProvider -> {
                // A null contentDescription keeps accessibility services from announcing this
                // decorative icon; the title text carries the meaning.
                Icon(
                    imageVector = Icons.Filled.QrCode2,
                    contentDescription = null,
                    modifier = Modifier.padding(bottom = 8.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = stringResource(R.string.buy_select_provider_title),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 24.dp),
                )

                // Mercado Pago
                Button(
                    onClick = { viewModel.startPurchase("mercadopago") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp),
                    shape = MaterialTheme.shapes.medium,
                ) {
                    // The string passed to startPurchase is a provider key. The ShowingQr branch
                    // compares state.provider against these same literals, so renaming a key means
                    // changing both places.
                    Text(
                        text = stringResource(R.string.buy_provider_mercadopago),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // Stripe card
                OutlinedButton(
                    onClick = { viewModel.startPurchase("stripe") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .padding(top = 12.dp),
                ) {
                    // heightIn comes before padding, so the 56dp minimum includes the 12dp top
                    // gap. The drawn outline can be as short as 44dp, while the filled Mercado
                    // Pago button above it is at least 56dp.
                    Text(
                        text = stringResource(R.string.buy_provider_stripe),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // Stripe PIX
                OutlinedButton(
                    onClick = { viewModel.startPurchase("stripe_pix") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .padding(top = 12.dp),
                ) {
                    // The "stripe_pix" key is handled like "stripe" when the hint line is chosen
                    // in the ShowingQr branch.
                    Text(
                        text = stringResource(R.string.buy_provider_stripe_pix),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // ── Loading ──────────────────────────────────────────────────
            is BuyUiState.Loading -> {
                // Only a spinner and a fixed message are shown; this state has no buttons, so the
                // user can leave only with system back.
                CircularProgressIndicator()
                Text(
                    stringResource(R.string.buy_generating_code),
                    modifier = Modifier.padding(top = 16.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // ── Show QR + status lines ───────────────────────────────────
            is BuyUiState.ShowingQr -> {
                Icon(
                    imageVector = Icons.Filled.QrCode2,
                    contentDescription = null,
                    modifier = Modifier.padding(bottom = 8.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = stringResource(R.string.buy_scan_to_pay),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                )
                // amount is divided by 100.0 and passed as a Double, so the value is in hundredths
                // of the currency unit. For example, 1990 becomes 19.9 and goes to the format
                // resource together with the currency string, and that resource decides the
                // decimals shown.
                Text(
                    text = stringResource(R.string.buy_amount_format, state.amount / 100.0, state.currency),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(top = 4.dp, bottom = 20.dp),
                )

                // Elevated white card behind the QR.
                Card(
                    shape = MaterialTheme.shapes.large,
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                ) {
                    Box(modifier = Modifier.padding(20.dp)) {
                        // The white card and the 20dp padding give the QR a light border of fixed
                        // size whatever the theme's surface color, which helps scanners find its
                        // edges.
                        QrImage(state.qrPayload)
                    }
                }

                // Provider-appropriate hint line
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 12.dp),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Info,
                        contentDescription = null,
                        modifier = Modifier.padding(end = 8.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Only "stripe" and "stripe_pix" get the opens-in-browser hint. Every other
                    // provider value, including "mercadopago" or an unknown key, falls through to
                    // the Mercado Pago hint.
                    val hintRes = if (state.provider == "stripe" || state.provider == "stripe_pix") {
                        R.string.buy_hint_opens_browser
                    } else {
                        R.string.buy_hint_mp_only
                    }
                    Text(
                        text = stringResource(hintRes),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                // Waiting status line
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 20.dp),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Timer,
                        contentDescription = null,
                        modifier = Modifier.padding(end = 8.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // This line always shows while the QR is up; it does not track progress.
                    // Confirmation arrives only as a change of uiState to Paid, which the effect
                    // at the top turns into onPaid.
                    Text(
                        stringResource(R.string.buy_waiting_confirmation),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                // Connection problem warning
                if (state.connectionIssue) {
                    // A connection problem only adds this warning row; the QR and the waiting line
                    // stay visible, so the user can still scan and pay while the flag is set.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(top = 12.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.WifiOff,
                            contentDescription = null,
                            modifier = Modifier.padding(end = 8.dp),
                            tint = MaterialTheme.colorScheme.error,
                        )
                        Text(
                            text = stringResource(R.string.buy_connection_issue),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }

            // ── Paid ─────────────────────────────────────────────────────
            is BuyUiState.Paid -> {
                // This badge shows at the same moment the effect calls onPaid, so how long it
                // stays visible depends on how quickly the caller navigates away.
                StatusBadge(icon = Icons.Filled.CheckCircle, tint = AmkSuccessGreen)
                Text(
                    text = stringResource(R.string.buy_paid_title),
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.padding(top = 20.dp),
                )
            }

            // ── Expired ──────────────────────────────────────────────────
            is BuyUiState.Expired -> {
                // An expired code gets the theme's tertiary tint, while the Error branch uses the
                // fixed red, so expiry reads as a softer outcome than a failure.
                StatusBadge(icon = Icons.Filled.ErrorOutline, tint = MaterialTheme.colorScheme.tertiary)
                Text(
                    text = stringResource(R.string.buy_expired_title),
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.padding(top = 20.dp, bottom = 16.dp),
                )
                // retry is left to the view model, which decides whether to issue a new code for
                // the same provider or go back to provider selection; this screen just redraws
                // whatever state follows.
                Button(
                    onClick = { viewModel.retry() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp),
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Text(
                        stringResource(R.string.buy_generate_new),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // This calls the same onBack as the system back handler, so both ways out behave
                // the same.
                OutlinedButton(
                    onClick = onBack,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                ) {
                    Text(stringResource(R.string.common_back_home))
                }
            }

            // ── Error ────────────────────────────────────────────────────
            is BuyUiState.Error -> {
                // isNetworkError only changes the icon; the tint, layout and buttons are the same
                // for every error.
                StatusBadge(
                    icon = if (state.isNetworkError) Icons.Filled.WifiOff else Icons.Filled.ErrorOutline,
                    tint = AmkDangerRed,
                )
                // The message is shown as given by the state, not taken from string resources, so
                // its wording and language come from whatever built the Error.
                Text(
                    text = state.message,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(top = 20.dp, bottom = 16.dp),
                    textAlign = TextAlign.Center,
                )
                // Same retry call as in the Expired branch; only the button label differs.
                Button(
                    onClick = { viewModel.retry() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp),
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Text(
                        stringResource(R.string.common_retry),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
                OutlinedButton(
                    onClick = onBack,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                ) {
                    Text(stringResource(R.string.common_back_home))
                }
            }
        }
    }
}
