package com.vellara.app.root

/** The executor that answered the probe, and the method it stands for. */
data class RootSession(
    val executor: RootExecutor,
    val method: RootMethod,
)

class RootManager(private val suExecutor: SuExecutor) {

    /**
     * Probes [method]: for dadb the plan's port first, then [candidatePorts], in order. Falls back
     * to [NoRootExecutor] when no probe succeeds.
     */
    suspend fun resolve(method: RootMethod, candidatePorts: List<Int>): RootSession {
        when (method) {
            is RootMethod.SuDirectDadb -> for (port in (listOfNotNull(method.port) + candidatePorts).distinct()) {
                val executor = DadbExecutor(port)
                if (executor.probe()) return RootSession(executor, RootMethod.SuDirectDadb(port))
            }
            RootMethod.Su -> if (suExecutor.probe()) return RootSession(suExecutor, RootMethod.Su)
            RootMethod.None -> Unit
        }
        val none = NoRootExecutor()
        return RootSession(none, none.method)
    }
}
