package com.vellara.app.ui.navigation

/**
 * Todas las rutas de navegación de la app.
 */
object Destinations {
    /**
     * Every route string here is distinct, so each destination stays uniquely identifiable.
     */
    const val LOGIN = "login"
    const val DISCLOSURE = "disclosure"
    const val DISCLOSURE_REVIEW = "disclosure_review"
    const val HOME = "home"
    const val CLEAN = "clean"
    const val RESULTS = "results"
    const val BUY = "buy"
    const val SETTINGS = "settings"
}
