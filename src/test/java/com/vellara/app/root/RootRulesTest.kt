/*
 * Tests the root layer: a Recording executor shows which shell lines CleanPlanRunner lets through,
 * AdbDaemonStandIn instances serving a SimulatedDevice back RootManager's port probing and a full
 * eradicate run, and a fixed listing checks NetworkDiagnosticsCollector.parseNetstat field by
 * field.
 */
package com.vellara.app.root

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellara.app.data.remote.dto.NetworkConnectionDto
import com.vellara.app.telemetry.NetworkDiagnosticsCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.device.AdbDaemonStandIn
import stubs.device.SimulatedDevice
import java.net.ServerSocket

@RunWith(AndroidJUnit4::class)
class RootRulesTest {

    /**
     * Claims root via Su and answers every line with the same ExecResult (exit code 0). It keeps
     * each line it receives, in order, so a test can check exactly which commands got through.
     */
    private class Recording : RootExecutor {
        val lines = mutableListOf<String>()
        override val method: RootMethod = RootMethod.Su
        override suspend fun probe() = true
        override suspend fun exec(oneLine: String) = ExecResult("", 0, true).also { lines += oneLine }
    }

    @Test fun invalidPackageNameNeverReachesTheExecutor() = runBlocking {
        val executor = Recording()
        // The names cover a command separator, command substitution, a newline, no dot, a leading
        // digit and an empty segment. The backslash keeps Kotlin from interpolating, so "$(id)"
        // reaches the runner literally.
        val bad = listOf("com.x;reboot", "com.x \$(id)", "com.x\nreboot", "nodots", "1com.x", "com..x")
        val results = CleanPlanRunner(executor).run(bad.map { CleanAction(it, "uninstall") } + CleanAction("com.ok.app", "uninstall"))
        // Only the valid name may produce a command, and in exactly this form.
        assertEquals(listOf("pm uninstall --user 0 com.ok.app"), executor.lines)
        // Results keep input order, one per action; each rejected one has a null exit code and ok
        // false.
        assertEquals(bad.map { Triple(it, null, false) } + Triple("com.ok.app", 0, true),
            results.map { Triple(it.packageName, it.exitCode, it.ok) })
    }

    @Test fun unknownActionsRunNothing() = runBlocking {
        val executor = Recording()
        val runner = CleanPlanRunner(executor)
        val clean = runner.run(listOf(CleanAction("com.ok.app", "teleport"), CleanAction("com.ok.app", "")))
        // Harden actions go through the same filter: an unrecognised type sends nothing.
        val harden = runner.runHarden(listOf(HardenAction("open_all_ports", 5555)))
        assertEquals(emptyList<String>(), executor.lines)
        // Unknown clean and harden actions must report neither success nor an exit code.
        assertTrue((clean.map { it.ok to it.exitCode } + harden.map { it.ok to it.exitCode }).all { it == (false to null) })
    }

    @Test fun eradicateSucceedsOnceTheUninstallRemovesThePackageAndElseDisablesIt() = runBlocking {
        val device = SimulatedDevice()
        device.installPackage("com.bad.app", 10200)
        device.installPackage("com.bad.system", 10201, system = true)
        // The system package has already had pm uninstall --user 0 run on it before the plan
        // starts. The final check only needs it to be disabled, while the user app must be gone.
        device.run("pm uninstall --user 0 com.bad.system")
        AdbDaemonStandIn(device).use { daemon ->
            val session = RootManager(SuExecutor()).resolve(RootMethod.SuDirectDadb(daemon.start()), emptyList())
            val results = CleanPlanRunner(session.executor).run(listOf(
                CleanAction("com.bad.app", "uninstall", mode = "eradicate"), CleanAction("com.bad.system", "eradicate")))
            assertEquals(listOf(true to 0, true to 0), results.map { it.ok to it.exitCode })
            assertFalse(device.isInstalled("com.bad.app") || device.isEnabled("com.bad.system"))
        }
    }

    @Test fun dadbProbeFallsBackThroughCandidatePortsThenToNoRoot() = runBlocking {
        // Each ServerSocket is bound to a free port and closed at once, so the two ports are
        // expected to refuse connections.
        val closed = List(2) { ServerSocket(0).use { it.localPort } }
        AdbDaemonStandIn(SimulatedDevice(rooted = false)).use { shell ->
            AdbDaemonStandIn(SimulatedDevice()).use { root ->
                val shellPort = shell.start()
                val rootPort = root.start()
                val manager = RootManager(SuExecutor())
                // Candidates are tried after the primary port. Two dead ports and a daemon whose
                // device is not rooted must be skipped until the rooted daemon is reached.
                val found = manager.resolve(RootMethod.SuDirectDadb(closed[0]), listOf(closed[1], shellPort, rootPort))
                assertEquals("su_direct_dadb", found.method.wireValue)
                assertEquals(rootPort, (found.method as RootMethod.SuDirectDadb).port)
                // The resolved executor must really run as root.
                assertEquals("uid=0(root)", found.executor.exec("id").stdout.substringBefore(' '))

                // Without the rooted daemon, no candidate qualifies and resolve gives
                // RootMethod.None with a NoRootExecutor instead of failing.
                val none = manager.resolve(RootMethod.SuDirectDadb(closed[0]), listOf(closed[1], shellPort))
                assertEquals(RootMethod.None, none.method)
                assertTrue(none.executor is NoRootExecutor)
            }
        }
    }

    @Test fun parsesToyboxNetstatOutput() {
        // `netstat -tunap` as toybox prints it on a rooted Android TV box.
        val text = """
            Active Internet connections (servers and established)
            Proto Recv-Q Send-Q Local Address           Foreign Address         State       PID/Program Name
            tcp        0      0 0.0.0.0:5555            0.0.0.0:*               LISTEN      412/adbd
            tcp        0      0 192.168.1.34:41872      142.250.79.110:443      ESTABLISHED 2345/com.google.android.gms
            tcp6       0      0 :::8080                 :::*                    LISTEN      -
            tcp6       0      0 ::ffff:192.168.1.34:53720 ::ffff:34.107.221.82:80 TIME_WAIT   -
            udp        0      0 0.0.0.0:5353            0.0.0.0:*                           1187/mdnsd
            udp6       0      0 :::37581                :::*                                -
        """.trimIndent()
        assertEquals(listOf(
            NetworkConnectionDto("tcp", "0.0.0.0", 5555, null, "LISTEN", 412, "adbd"),
            NetworkConnectionDto("tcp", "192.168.1.34", 41872, "142.250.79.110:443", "ESTABLISHED", 2345, "com.google.android.gms"),
            NetworkConnectionDto("tcp6", "::", 8080, null, "LISTEN", null, null),
            NetworkConnectionDto("tcp6", "::ffff:192.168.1.34", 53720, "::ffff:34.107.221.82:80", "TIME_WAIT", null, null),
            NetworkConnectionDto("udp", "0.0.0.0", 5353, null, "", 1187, "mdnsd"),
            NetworkConnectionDto("udp6", "::", 37581, null, "", null, null),
        ), NetworkDiagnosticsCollector.parseNetstat(text))
    }
}
