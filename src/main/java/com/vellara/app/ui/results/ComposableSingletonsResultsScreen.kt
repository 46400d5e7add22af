package com.vellara.app.ui.results

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.vellara.app.R

/**
 * Contenido del botón de limpieza en ResultsScreen: icono y texto.
 */
val cleanButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.CleaningServices, contentDescription = null)
    Text(
        stringResource(R.string.results_clean_button),
        modifier = Modifier.padding(start = 8.dp),
    )
}
