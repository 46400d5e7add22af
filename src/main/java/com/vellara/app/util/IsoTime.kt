package com.vellara.app.util

import java.time.Instant
import java.time.temporal.ChronoUnit

object IsoTime {
    /** Now in UTC as ISO-8601, e.g. 2026-12-17T04:15:00Z. */
    fun nowUtc(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
}
