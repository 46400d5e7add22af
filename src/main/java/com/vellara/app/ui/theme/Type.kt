package com.vellara.app.ui.theme

import androidx.compose.material3.Typography

/** Material 3 default type scale. */
val AmkTypography = Typography()
