/*
 * Turns clean and harden actions into root shell command strings and runs them one at a time
 * through the executor. Both run methods keep input order, hand each result to onProgress before
 * adding it to the returned list, and carry on after a result with ok false. Actions that map to
 * no command come back with a null exit code and ok false without reaching the executor.
 */
package com.vellara.app.root

class CleanPlanRunner(private val executor: RootExecutor) {

    suspend fun run(
        actions: List<CleanAction>,
        onProgress: (CleanActionResult) -> Unit = {}
    ): List<CleanActionResult> {
        val results = mutableListOf<CleanActionResult>()
        for (action in actions) {
            val result = runOne(action)
            onProgress(result)
            results.add(result)
        }
        return results
    }

    private suspend fun runOne(action: CleanAction): CleanActionResult {
        // The name is checked before it is spliced into the shell string; a rejected name returns
        // ok false with a null exit code and runs nothing.
        if (!isValidPackageName(action.packageName)) {
            return CleanActionResult(action.packageName, action.action, null, ok = false,
                mode = action.mode, isSystem = action.isSystem)
        }
        val pkg = action.packageName
        // Mode eradicate takes precedence over the action, e.g. action disable with mode eradicate
        // runs the force-stop then uninstall-or-disable chain.
        val cmd: String? = when {
            action.mode == "eradicate" || action.action == "eradicate" ->
                "am force-stop $pkg; pm uninstall --user 0 $pkg || pm disable-user --user 0 $pkg"
            action.action == "disable" ->
                "am force-stop $pkg; pm disable-user --user 0 $pkg"
            action.action == "uninstall" ->
                "pm uninstall --user 0 $pkg"
            action.action == "kill_process" ->
                "am force-stop $pkg"
            action.action == "clear_data" ->
                "pm clear --user 0 $pkg"
            action.action == "block_network" ->
                blockNetworkCommand(pkg)
            else -> null
        }
        // Unknown actions reach here as null and are reported failed without calling the executor.
        return if (cmd == null) {
            CleanActionResult(action.packageName, action.action, null, ok = false,
                mode = action.mode, isSystem = action.isSystem)
        } else {
            // Steps joined with ';' all run and the exit status is the last step's; eradicate
            // disables ('||') only when the uninstall fails.
            val result = executor.exec(cmd)
            CleanActionResult(action.packageName, action.action, result.exitCode, result.ok,
                mode = action.mode, isSystem = action.isSystem)
        }
    }

    /**
     * The uid comes from the owner of the app's data directory; if stat fails U stays empty, the
     * && guards skip both iptables steps and the command exits non-zero.
     */
    private fun blockNetworkCommand(pkg: String): String {
        // Idempotentne: najpierw usun stara regule (-D), potem dodaj (-I).
        return "U=\$(stat -c %u /data/data/$pkg 2>/dev/null); " +
            "[ -n \"\$U\" ] && iptables -D OUTPUT -m owner --uid-owner \$U -j DROP 2>/dev/null; " +
            "[ -n \"\$U\" ] && iptables -I OUTPUT -m owner --uid-owner \$U -j DROP"
    }

    suspend fun runHarden(
        actions: List<HardenAction>,
        onProgress: (HardenActionResult) -> Unit = {}
    ): List<HardenActionResult> {
        val results = mutableListOf<HardenActionResult>()
        for (action in actions) {
            val result = runOneHarden(action)
            onProgress(result)
            results.add(result)
        }
        return results
    }

    private suspend fun runOneHarden(action: HardenAction): HardenActionResult {
        // restrict_lan_port is the only handled type; any other returns ok false unexecuted.
        val cmd = if (action.type == "restrict_lan_port") {
            restrictLanPortCommand(action.port)
        } else {
            null
        }
        return if (cmd == null) {
            HardenActionResult(action.type, action.port, null, ok = false)
        } else {
            val result = executor.exec(cmd)
            HardenActionResult(action.type, action.port, result.exitCode, result.ok)
        }
    }

    /**
     * The rule drops inbound TCP to the port on every interface except loopback, so connections
     * over lo still get through.
     */
    private fun restrictLanPortCommand(port: Int): String {
        // Idempotent: usun stara regule (-D) i dodaj (-I).
        return "iptables -D INPUT -p tcp --dport $port ! -i lo -j DROP 2>/dev/null; " +
            "iptables -I INPUT -p tcp --dport $port ! -i lo -j DROP"
    }
}
