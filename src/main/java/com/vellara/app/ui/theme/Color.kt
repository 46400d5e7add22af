/*
 * Declares fixed Compose color constants for a dark palette, a light palette and semantic aliases.
 * Each value is an ARGB hex number whose leading FF makes it fully opaque.
 */
package com.vellara.app.ui.theme

import androidx.compose.ui.graphics.Color

// ============================================================
// DARK SCHEME COLORS
// ============================================================

val AmkPrimary = Color(0xFF4CD3A5)
/**
 * Each "on" tone is meant to sit on top of the base or container color it is named after, so
 * changing only one side of a pair can alter text contrast.
 */
val AmkOnPrimaryDark = Color(0xFF04241A)
val AmkPrimaryContainerDark = Color(0xFF163B2E)
val AmkOnPrimaryContainerDark = Color(0xFFA9F2D4)

val AmkSecondary = Color(0xFF7FB2E5)
val AmkOnSecondaryDark = Color(0xFF062A45)
val AmkSecondaryContainerDark = Color(0xFF123049)
val AmkOnSecondaryContainerDark = Color(0xFFC9E2FA)

val AmkTertiary = Color(0xFFF2B84B)
val AmkOnTertiaryDark = Color(0xFF402D00)
val AmkTertiaryContainerDark = Color(0xFF5B4300)
val AmkOnTertiaryContainerDark = Color(0xFFFFDFA0)

/**
 * AmkError has no Dark suffix, like AmkPrimary, AmkSecondary and AmkTertiary, and the light
 * section declares no counterpart for any of these four.
 */
val AmkError = Color(0xFFFF6B6B)
val AmkOnErrorDark = Color(0xFF3B0A08)
val AmkErrorContainerDark = Color(0xFF4A1512)
val AmkOnErrorContainerDark = Color(0xFFFFDAD4)

val AmkBackgroundDark = Color(0xFF10141B)
val AmkOnBackgroundDark = Color(0xFFECEFF3)
val AmkSurfaceDark = Color(0xFF1A1F28)
val AmkSurfaceVariantDark = Color(0xFF2A313D)
val AmkOnSurfaceVariantDark = Color(0xFFB7C0CC)
val AmkOutlineDark = Color(0xFF4A5568)

// ============================================================
// LIGHT SCHEME COLORS
// ============================================================

val AmkOnPrimaryLight = Color(0xFFFFFFFF)
val AmkPrimaryContainerLight = Color(0xFFC7F5E1)
val AmkOnPrimaryContainerLight = Color(0xFF06291D)

val AmkOnSecondaryLight = Color(0xFFFFFFFF)
val AmkSecondaryContainerLight = Color(0xFFD9EAFB)
val AmkOnSecondaryContainerLight = Color(0xFF0D3A5C)

val AmkOnTertiaryLight = Color(0xFFFFFFFF)
val AmkTertiaryContainerLight = Color(0xFFFFE7B3)
val AmkOnTertiaryContainerLight = Color(0xFF4D3800)

val AmkOnErrorLight = Color(0xFFFFFFFF)
val AmkErrorContainerLight = Color(0xFFFFDAD4)
val AmkOnErrorContainerLight = Color(0xFF5C120E)

val AmkBackgroundLight = Color(0xFFF7F9FB)
/**
 * This holds the same value as AmkBackgroundDark.
 */
val AmkOnBackgroundLight = Color(0xFF10141B)
val AmkSurfaceLight = Color(0xFFFFFFFF)
val AmkSurfaceVariantLight = Color(0xFFE3E8EE)
val AmkOnSurfaceVariantLight = Color(0xFF44505C)
val AmkOutlineLight = Color(0xFF7A8590)

// ============================================================
// SEMANTIC COLORS (uguali in entrambi gli schemi)
// ============================================================

val AmkSuccessGreen = AmkPrimary
val AmkDangerRed = AmkError
val AmkWarningAmber = AmkTertiary
