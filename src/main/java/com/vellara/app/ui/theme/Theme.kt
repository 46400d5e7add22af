/*
 * Builds one light and one dark Material 3 colour scheme from the Amk colour constants, plus a
 * shared set of rounded shapes, and exposes them through the AmkTheme composable. Both schemes
 * reuse the same primary, secondary, tertiary and error colours and differ only in the on-colours,
 * containers, background, surface and outline. In both schemes onSurface is deliberately given the
 * onBackground colour, so text on surfaces and on the background matches. The schemes and shapes
 * are top-level private values, initialised once and reused on every recomposition. The shape
 * radii grow from 8 dp for extraSmall to 32 dp for extraLarge.
 */
package com.vellara.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// ── Schéma couleurs Light ─────────────────────────────────────────────────────
private val AmkLightColors = lightColorScheme(
    primary                 = AmkPrimary,
    onPrimary               = AmkOnPrimaryLight,
    primaryContainer        = AmkPrimaryContainerLight,
    onPrimaryContainer      = AmkOnPrimaryContainerLight,
    secondary               = AmkSecondary,
    onSecondary             = AmkOnSecondaryLight,
    secondaryContainer      = AmkSecondaryContainerLight,
    onSecondaryContainer    = AmkOnSecondaryContainerLight,
    tertiary                = AmkTertiary,
    onTertiary              = AmkOnTertiaryLight,
    tertiaryContainer       = AmkTertiaryContainerLight,
    onTertiaryContainer     = AmkOnTertiaryContainerLight,
    background              = AmkBackgroundLight,
    onBackground            = AmkOnBackgroundLight,
    surface                 = AmkSurfaceLight,
    onSurface               = AmkOnBackgroundLight,
    surfaceVariant          = AmkSurfaceVariantLight,
    onSurfaceVariant        = AmkOnSurfaceVariantLight,
    error                   = AmkError,
    onError                 = AmkOnErrorLight,
    errorContainer          = AmkErrorContainerLight,
    onErrorContainer        = AmkOnErrorContainerLight,
    outline                 = AmkOutlineLight,
)

// ── Schéma couleurs Dark ──────────────────────────────────────────────────────
private val AmkDarkColors = darkColorScheme(
    primary                 = AmkPrimary,
    onPrimary               = AmkOnPrimaryDark,
    primaryContainer        = AmkPrimaryContainerDark,
    onPrimaryContainer      = AmkOnPrimaryContainerDark,
    secondary               = AmkSecondary,
    onSecondary             = AmkOnSecondaryDark,
    secondaryContainer      = AmkSecondaryContainerDark,
    onSecondaryContainer    = AmkOnSecondaryContainerDark,
    tertiary                = AmkTertiary,
    onTertiary              = AmkOnTertiaryDark,
    tertiaryContainer       = AmkTertiaryContainerDark,
    onTertiaryContainer     = AmkOnTertiaryContainerDark,
    background              = AmkBackgroundDark,
    onBackground            = AmkOnBackgroundDark,
    surface                 = AmkSurfaceDark,
    onSurface               = AmkOnBackgroundDark,
    surfaceVariant          = AmkSurfaceVariantDark,
    onSurfaceVariant        = AmkOnSurfaceVariantDark,
    error                   = AmkError,
    onError                 = AmkOnErrorDark,
    errorContainer          = AmkErrorContainerDark,
    onErrorContainer        = AmkOnErrorContainerDark,
    outline                 = AmkOutlineDark,
)

// ── Shapes (radius arrondis cohérents) ───────────────────────────────────────
private val AmkShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small      = RoundedCornerShape(12.dp),
    medium     = RoundedCornerShape(16.dp),
    large      = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(32.dp),
)

// ── Composable racine du thème ────────────────────────────────────────────────
@Composable
fun AmkTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Picks the scheme from darkTheme alone: true gives AmkDarkColors and false gives
    // AmkLightColors, together with AmkTypography and AmkShapes. The default follows the system
    // setting through isSystemInDarkTheme, so a caller can force a mode by passing the flag
    // explicitly. Only composables inside content see these values through MaterialTheme. Code
    // outside this call keeps whatever theme encloses it.
    MaterialTheme(
        colorScheme = if (darkTheme) AmkDarkColors else AmkLightColors,
        typography  = AmkTypography,
        shapes      = AmkShapes,
        content     = content,
    )
}
