package com.vellara.app.ui.disclosure

import androidx.compose.ui.graphics.vector.ImageVector

/** A single bullet of the disclosure (icon + one line). */
internal data class DisclosureItem(
    val icon: ImageVector,
    val text: String,
)
