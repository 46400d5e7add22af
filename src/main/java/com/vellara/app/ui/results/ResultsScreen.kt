/*
 * Shows the outcome of the scan held by ScanViewModel, reading its state flow and rendering a
 * verdict only when that state is Success. verdictFor turns the result's researched flag and its
 * threat and warning counts into an icon, colour, title and body. The server's cleanable flag
 * alone decides whether the clean button appears. The back-home button and the system back both
 * run the same leave action, which resets the scan before calling onLogout. Any state other than
 * Success shows a fixed empty message with that same way back.
 */
package com.vellara.app.ui.results

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dangerous
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellara.app.R
import com.vellara.app.data.repository.ScanResult
import com.vellara.app.ui.components.StatusBadge
import com.vellara.app.ui.home.ScanUiState
import com.vellara.app.ui.home.ScanViewModel
import com.vellara.app.ui.theme.AmkDangerRed
import com.vellara.app.ui.theme.AmkSuccessGreen
import com.vellara.app.ui.theme.AmkWarningAmber

/**
 * Scan verdict. [onStartCleaning] opens the clean flow; [onLogout] leaves this screen (back
 * button or system back), after resetting the scan.
 */
@Composable
fun ResultsScreen(
    scanViewModel: ScanViewModel,
    onStartCleaning: () -> Unit,
    onLogout: () -> Unit,
) {
    // Because the screen reads the flow, a reset recomposes it into the empty branch if it is
    // still on screen when the state changes.
    val uiState by scanViewModel.uiState.collectAsState()

    // Home navigates here whenever it sees a Success, so the scan is reset before leaving;
    // otherwise going back would bounce straight to this screen again.
    val leave = {
        scanViewModel.reset()
        onLogout()
    }
    // BackHandler intercepts system back only while this screen is composed, and routes it through
    // the same reset-then-leave path as the button.
    BackHandler(onBack = leave)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only Success carries a result. Any other state (e.g. after a reset) shows the empty
        // message with just the way back.
        when (val state = uiState) {
            is ScanUiState.Success -> {
                val result = state.result
                // verdictFor is composable because it resolves string resources, so it must be
                // called from within composition as it is here.
                val verdict = verdictFor(result)

                // The badge uses the verdict's icon and tint, so both always come from the same
                // case.
                StatusBadge(icon = verdict.icon, tint = verdict.tint)
                Text(
                    text = verdict.title,
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 20.dp),
                )
                Text(
                    text = verdict.body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 8.dp),
                )

                // The button follows the server's cleanable flag, not the counts.
                if (result.cleanable) {
                    // onStartCleaning is passed straight through: unlike leave, this path does not
                    // reset the scan before opening the clean flow.
                    Button(
                        onClick = onStartCleaning,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .padding(top = 24.dp),
                        shape = MaterialTheme.shapes.medium,
                        content = cleanButtonContent,
                    )
                }
            }
            else -> {
                // States other than Success carry no result, so no counts or device names can be
                // shown here.
                Text(
                    text = stringResource(R.string.results_no_results),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // This button sits outside the when, so it appears under both the verdict and the empty
        // message.
        TextButton(
            onClick = leave,
            modifier = Modifier.padding(top = 12.dp),
        ) {
            Text(stringResource(R.string.common_back_home))
        }
    }
}

/** What the verdict block shows: badge icon and colour, title and body. */
private data class Verdict(
    val icon: ImageVector,
    val tint: Color,
    val title: String,
    val body: String,
)

/**
 * An unresearched model comes first, since its counts may miss hidden threats. Otherwise threats
 * (red), then warnings only (amber), then clean (green).
 */
@Composable
private fun verdictFor(result: ScanResult): Verdict {
    /**
     * Both counts are compared only against zero, so any value not above zero counts as none.
     */
    val threats = result.threatsFound
    val warnings = result.warningsFound
    return when {
        // An unresearched model wins even when threats are found. With 1 threat, it gives the
        // Dangerous icon in red, the unresearched title, and a body that fills in the count,
        // manufacturer and model. With 0 threats, it shows the amber Warning, and the warning
        // count is not used at all.
        !result.modelResearched -> Verdict(
            icon = if (threats > 0) Icons.Filled.Dangerous else Icons.Filled.Warning,
            tint = if (threats > 0) AmkDangerRed else AmkWarningAmber,
            title = stringResource(R.string.results_model_unresearched_title),
            body = if (threats > 0) {
                stringResource(
                    R.string.results_model_not_researched_with_threats_format,
                    threats,
                    result.deviceManufacturer,
                    result.deviceModel,
                )
            } else {
                stringResource(
                    R.string.results_model_unresearched_body_format,
                    result.deviceManufacturer,
                    result.deviceModel,
                )
            },
        )
        // For example, 2 threats and 3 warnings give the red badge with the combined title format
        // filled as (2, 3), while 2 threats and 0 warnings use the threats-only format with 2.
        threats > 0 -> Verdict(
            icon = Icons.Filled.Dangerous,
            tint = AmkDangerRed,
            title = if (warnings > 0) {
                stringResource(R.string.results_warnings_with_threats_format, threats, warnings)
            } else {
                stringResource(R.string.results_threats_found_format, threats)
            },
            body = stringResource(R.string.results_threats_body),
        )
        // This case is reached only for a researched model with no threats; for example, 3
        // warnings give the amber mostly-clean title and a body formatted with 3.
        warnings > 0 -> Verdict(
            icon = Icons.Filled.Warning,
            tint = AmkWarningAmber,
            title = stringResource(R.string.results_mostly_clean_title),
            body = stringResource(R.string.results_warnings_only_body_format, warnings),
        )
        else -> Verdict(
            icon = Icons.Filled.CheckCircle,
            tint = AmkSuccessGreen,
            title = stringResource(R.string.results_clean_title),
            body = stringResource(R.string.results_clean_body),
        )
    }
}
