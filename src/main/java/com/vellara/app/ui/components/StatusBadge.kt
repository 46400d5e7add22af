/*
 * Draws an icon centred in a filled circle tinted with a faint version of the icon's colour; one
 * size value in dp sets both the circle and the icon.
 */
package com.vellara.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun StatusBadge(
    icon: ImageVector,
    tint: Color,
    modifier: Modifier = Modifier,
    size: Int = 96,
) {
    // Alpha 0.16 makes the circle a pale wash of the tint, so the full-strength icon stands out
    // against it.
    Surface(
        modifier = modifier.size(size.dp),
        shape = CircleShape,
        color = tint.copy(alpha = 0.16f),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The icon spans 55% of the badge, so the default size of 96 gives about 52.8 dp; a
            // null description means screen readers skip it.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size((size * 0.55f).dp),
                tint = tint,
            )
        }
    }
}
