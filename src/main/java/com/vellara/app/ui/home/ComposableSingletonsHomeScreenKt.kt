package com.vellara.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdateAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.vellara.app.R

/** Cached composable lambdas used by the home screen. */
internal object ComposableSingletonsHomeScreenKt {

  /** Top bar title. */
  val titleText: @Composable () -> Unit = {
    Text(text = "AMK")
  }

  /** Settings action icon. */
  val settingsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Settings, contentDescription = stringResource(R.string.home_settings_desc))
  }

  /** Label of the "later" button. */
  val laterButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.home_later))
  }

  /** Update icon. */
  val updateIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.SystemUpdateAlt, contentDescription = null)
  }

  /** Content of the scan button. */
  val scanButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Search, contentDescription = null)
    Text(text = stringResource(R.string.home_scan_button), modifier = Modifier.padding(start = 8.dp))
  }
}
