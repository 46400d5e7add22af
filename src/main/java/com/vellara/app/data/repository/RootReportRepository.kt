package com.vellara.app.data.repository

import com.vellara.app.data.remote.AmkApi
import com.vellara.app.data.remote.dto.RootReportRequest
import com.vellara.app.device.DeviceInfoProvider
import com.vellara.app.root.RootMethod
import com.vellara.app.root.RootSession

class RootReportRepository(
    private val api: AmkApi,
    private val deviceInfoProvider: DeviceInfoProvider,
) {
    /** Tells the backend which root method served this device and whether it worked; never throws. */
    suspend fun report(session: RootSession, ok: Boolean) {
        runCatching {
            api.rootReport(
                RootReportRequest(
                    deviceId = deviceInfoProvider.deviceId,
                    method = session.method.wireValue,
                    port = (session.method as? RootMethod.SuDirectDadb)?.port,
                    ok = ok,
                ),
            )
        }
    }
}
