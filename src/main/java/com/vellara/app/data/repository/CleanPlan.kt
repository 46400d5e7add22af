/*
 * Holds a plan: a root method, an optional port and candidate ports, action and alert lists,
 * hardening actions and remaining credits.
 */
package com.vellara.app.data.repository

import com.vellara.app.data.remote.dto.CleanActionDto
import com.vellara.app.data.remote.dto.CleanAlertDto
import com.vellara.app.data.remote.dto.HardenActionDto

data class CleanPlan(
    val rootMethod: String,
    val port: Int?,
    val candidatePorts: List<Int>,
    val actions: List<CleanActionDto>,
    val alerts: List<CleanAlertDto>,
    val hardenActions: List<HardenActionDto>,
    val creditsRemaining: Int,
)
