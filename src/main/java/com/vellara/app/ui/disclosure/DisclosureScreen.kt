/*
 * Shows a scrolling, centred page with a badge, title and subtitle, then three rows that each pair
 * an icon with one kind of data the app collects, and an accept button at the bottom. The headings
 * and row texts all come from string resources, so they follow the device locale. Tapping the
 * button launches a coroutine on the composition's scope. That coroutine first records acceptance
 * in the session store and only then hands control back through the callback.
 */
package com.vellara.app.ui.disclosure

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellara.app.R
import com.vellara.app.data.remote.SessionStore
import com.vellara.app.ui.components.StatusBadge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Data collection disclosure. Accepting stores the flag in [sessionStore], then calls
 * [onAccepted].
 */
@Composable
fun DisclosureScreen(
    sessionStore: SessionStore,
    onAccepted: () -> Unit,
) {
    // The scope is tied to this composition, so if the screen leaves composition before the write
    // below finishes, the coroutine is cancelled and onAccepted is not called.
    val scope = rememberCoroutineScope()
    // The list is rebuilt on each recomposition, and its order is the display order, so the device
    // ID row comes first and network traffic last. A new row needs an entry here with its icon and
    // string.
    val items = listOf(
        DisclosureItem(Icons.Filled.PhoneAndroid, stringResource(R.string.disclosure_item_device_id)),
        DisclosureItem(Icons.Filled.Apps, stringResource(R.string.disclosure_item_installed_apps)),
        DisclosureItem(Icons.Filled.NetworkCheck, stringResource(R.string.disclosure_item_network_traffic)),
    )

    // Padding comes after verticalScroll, so it sits inside the scrolled content and moves with
    // it, while fillMaxSize sizes the scrolling viewport itself.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        StatusBadge(
            icon = Icons.Filled.PrivacyTip,
            tint = MaterialTheme.colorScheme.primary,
        )
        Text(
            text = stringResource(R.string.disclosure_title),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 20.dp),
        )
        // The 16dp bottom padding separates the subtitle from the first item row, whose own 8dp
        // vertical padding adds to that gap.
        Text(
            text = stringResource(R.string.disclosure_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
        )

        items.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decorative: the text beside it says what is collected.
                Icon(
                    imageVector = item.icon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(end = 16.dp),
                )
                // The Text gets the width left after the padded icon, so a long item wraps beside
                // the icon instead of pushing it aside.
                Text(
                    text = item.text,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }

        // onAccepted runs only after the flag is written, so the next screen never sees the
        // disclosure as still pending. Main.immediate keeps the navigation on the main thread
        // even if the composition's effect dispatcher resumes on the DataStore's thread.
        Button(
            onClick = {
                scope.launch(Dispatchers.Main.immediate) {
                    // If this call throws, the next line is not reached, so the callback runs only
                    // after a successful write.
                    sessionStore.setDisclosureAccepted()
                    onAccepted()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(top = 24.dp),
            shape = MaterialTheme.shapes.medium,
            content = ComposableSingletonsDisclosureScreen.acceptLabel,
        )
    }
}
