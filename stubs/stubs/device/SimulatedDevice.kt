// Test stand-in for the phone's root shell, reached by the app's DadbExecutor through AdbDaemonStandIn.
// It keeps a simulated device in memory (packages, iptables chains, sockets, per-uid traffic) and
// interprets the few shell command lines the app sends. It never starts a real process: `su`, `pm`,
// `am`, `iptables` of this machine are never reached.
package stubs.device

/**
 * Each run call has Sh split the line at ; && || and newlines, expand quotes and variables, apply
 * redirections and hand the words to builtin, whose handlers read and change the shared maps under
 * the instance lock. Unlike the device's sh, a single | or & is just part of a word, so there are
 * no pipes or background jobs, and words are never glob-expanded.
 */
class SimulatedDevice(val rooted: Boolean = true) {

    data class Result(val stdout: String, val stderr: String, val exitCode: Int)

    /** [installed] means installed for user 0, the only user this stand-in has. */
    private class Pkg(val uid: Int, val system: Boolean, var installed: Boolean = true,
                      var enabled: Boolean = true, var running: Boolean = true)

    private class Conn(val proto: String, val local: String, val remote: String?, val state: String?,
                       val pid: Int?, val process: String?)

    private val packages = LinkedHashMap<String, Pkg>()
    private val chains = linkedMapOf("INPUT" to mutableListOf<String>(), "FORWARD" to mutableListOf(),
        "OUTPUT" to mutableListOf())
    private val connections = mutableListOf<Conn>()
    private val traffic = sortedMapOf<Int, LongArray>()
    private val received = mutableListOf<String>()

    /** Every command line received by [run], in order. */
    val commands: List<String> get() = synchronized(this) { received.toList() }

    @Synchronized fun installPackage(packageName: String, uid: Int, system: Boolean = false) {
        packages[packageName] = Pkg(uid, system)
    }
    @Synchronized fun isInstalled(pkg: String): Boolean = packages[pkg]?.installed == true
    @Synchronized fun isEnabled(pkg: String): Boolean = packages[pkg]?.enabled == true
    @Synchronized fun isRunning(pkg: String): Boolean = packages[pkg]?.let { it.installed && it.running } == true
    @Synchronized fun iptablesRules(chain: String): List<String> = chains[chain]?.toList() ?: emptyList()

    /** [remote] null means unspecified (`0.0.0.0:*`, or `:::*` for tcp6/udp6); [state] null for UDP. */
    @Synchronized fun addConnection(protocol: String, local: String, remote: String?, state: String?,
                                    pid: Int?, process: String?) {
        connections += Conn(protocol, local, remote, state, pid, process)
    }

    /** Cumulative counters of [uid], as /proc/net/xt_qtaguid/stats reports them. */
    @Synchronized fun setTraffic(uid: Int, rxBytes: Long, txBytes: Long) {
        traffic[uid] = longArrayOf(rxBytes, txBytes)
    }

    /** Runs one command line as a fresh `sh -c` would (variables do not outlive the line). */
    @Synchronized fun run(commandLine: String): Result {
        received += commandLine
        return Sh(HashMap()).list(commandLine)
    }

    // ---- the shell: lists joined by ; && ||, quotes, $VAR, $(...), N>/dev/null, N>&M, NAME=value ----

    private inner class Sh(val vars: MutableMap<String, String>) {
        var status = 0
        var subStatus: Int? = null
        val subErr = StringBuilder()

        fun list(line: String): Result {
            val out = StringBuilder(); val err = StringBuilder()
            var op = ";"
            for ((text, next) in split(line)) {
                val runIt = when (op) { "&&" -> status == 0; "||" -> status != 0; else -> true }
                if (runIt && text.isNotBlank()) simple(text).let { out.append(it.stdout); err.append(it.stderr); status = it.exitCode }
                op = next
            }
            return Result(out.toString(), err.toString(), status)
        }

        /** Index of the character closing the construct that opens at [i]: a quote or `(`. */
        fun close(s: String, i: Int): Int {
            var j = i + 1
            if (s[i] == '\'') return s.indexOf('\'', j).let { if (it < 0) s.length else it }
            val end = if (s[i] == '"') '"' else ')'
            while (j < s.length && s[j] != end) {
                when {
                    s[j] == '\\' -> j++
                    end == ')' && s[j] in "'\"(" -> j = close(s, j)
                    end == '"' && s.startsWith("$(", j) -> j = close(s, j + 1)
                }
                j++
            }
            return j
        }

        /** Splits a line into (command text, operator after it). */
        fun split(s: String): List<Pair<String, String>> {
            val parts = mutableListOf<Pair<String, String>>()
            var start = 0; var i = 0
            while (i < s.length) {
                when {
                    s[i] == '\\' -> i++
                    s[i] == '\'' || s[i] == '"' -> i = close(s, i)
                    s.startsWith("$(", i) -> i = close(s, i + 1)
                    s[i] == ';' || s[i] == '\n' -> { parts += s.substring(start, i) to ";"; start = i + 1 }
                    s.startsWith("&&", i) || s.startsWith("||", i) -> {
                        parts += s.substring(start, i) to s.substring(i, i + 2); start = i + 2; i++
                    }
                }
                i++
            }
            parts += s.substring(minOf(start, s.length)) to ""
            return parts
        }

        /** Expands `$(...)`, `${NAME}`, `$NAME`, `$?` at [i]; returns the value and the last index consumed. */
        fun dollar(s: String, i: Int): Pair<String, Int> {
            if (s.startsWith("$(", i)) {
                val e = close(s, i + 1)
                val r = Sh(HashMap(vars)).list(s.substring(i + 2, minOf(e, s.length)))
                subStatus = r.exitCode
                subErr.append(r.stderr)
                return r.stdout.trimEnd('\n') to e
            }
            if (s.startsWith("\${", i)) {
                val e = s.indexOf('}', i).let { if (it < 0) s.length else it }
                return (vars[s.substring(i + 2, e)] ?: "") to e
            }
            if (s.startsWith("$?", i)) return status.toString() to i + 1
            val m = NAME.matchAt(s, i + 1) ?: return "$" to i
            return (vars[m.value] ?: "") to m.range.last
        }

        fun expandQuoted(s: String): String {
            val b = StringBuilder()
            var i = 0
            while (i < s.length) {
                when {
                    s[i] == '\\' && i + 1 < s.length && s[i + 1] in "$\"\\`" -> b.append(s[++i])
                    s[i] == '$' -> dollar(s, i).let { b.append(it.first); i = it.second }
                    else -> b.append(s[i])
                }
                i++
            }
            return b.toString()
        }

        fun simple(text: String): Result {
            subStatus = null
            subErr.setLength(0)
            val words = mutableListOf<String>()
            val redirects = mutableListOf<Pair<Int, String>>()
            val assigns = mutableListOf<Pair<String, String>>()
            var cur: StringBuilder? = null
            var assigning: String? = null
            fun emit() {
                val w = cur ?: return
                val name = assigning
                if (name != null) assigns += name to w.toString() else words += w.toString()
                cur = null; assigning = null
            }
            fun add(t: String) { (cur ?: StringBuilder().also { cur = it }).append(t) }
            var i = 0
            while (i < text.length) {
                val c = text[i]
                if (cur == null) {
                    val r = REDIRECT.matchAt(text, i)
                    if (r != null) {
                        redirects += (r.groupValues[1].ifEmpty { "1" }.toInt()) to r.groupValues[2]
                        i = r.range.last + 1; continue
                    }
                    val a = if (words.isEmpty()) ASSIGN.matchAt(text, i) else null
                    if (a != null) { assigning = a.groupValues[1]; cur = StringBuilder(); i = a.range.last + 1; continue }
                }
                when {
                    c == ' ' || c == '\t' -> emit()
                    c == '\\' -> if (i + 1 < text.length) add(text[++i].toString())
                    c == '\'' -> close(text, i).let { add(text.substring(i + 1, minOf(it, text.length))); i = it }
                    c == '"' -> close(text, i).let { add(expandQuoted(text.substring(i + 1, minOf(it, text.length)))); i = it }
                    c == '$' -> dollar(text, i).let { (v, e) ->
                        i = e
                        if (assigning != null) add(v)
                        else v.split(' ', '\t', '\n').forEachIndexed { k, p -> if (k > 0) emit(); if (p.isNotEmpty()) add(p) }
                    }
                    else -> add(c.toString())
                }
                i++
            }
            emit()
            val fd = mutableMapOf(1 to 1, 2 to 2)   // 0 = /dev/null
            // Only /dev/null and N>&M targets work, and >> counts as >. A real shell would create
            // or append to any other file, but here that makes the whole command fail before
            // anything runs.
            for ((n, target) in redirects) fd[n] = when {
                target.startsWith("&") -> fd[target.drop(1).toIntOrNull()] ?: 0
                target == "/dev/null" -> 0
                else -> return Result("", "${subErr}sh: can't create $target: Read-only file system\n", 1)
            }
            // Assignments before a command only set its environment, which no command here reads.
            val r = if (words.isNotEmpty()) builtin(words) else { vars += assigns; Result("", "", subStatus ?: 0) }
            val streams = mapOf(1 to StringBuilder(), 2 to StringBuilder(subErr))
            streams[fd.getValue(1)]?.append(r.stdout)
            streams[fd.getValue(2)]?.append(r.stderr)
            return Result(streams.getValue(1).toString(), streams.getValue(2).toString(), r.exitCode)
        }
    }

    // ---- the commands ----

    private fun ok(out: String = "") = Result(out, "", 0)
    private fun fail(err: String, code: Int = 1) = Result("", err, code)

    /**
     * id ignores its arguments and always prints one fixed line. echo takes no options and no
     * escapes, so echo -n still ends with a newline. cat can read only the qtaguid stats file.
     */
    private fun builtin(a: List<String>): Result = when (a[0]) {
        "id" -> ok(if (rooted) "uid=0(root) gid=0(root) groups=0(root) context=u:r:su:s0\n"
            else "uid=2000(shell) gid=2000(shell) groups=2000(shell),1004(input),1007(log),1011(adb),3003(inet) context=u:r:shell:s0\n")
        "true" -> ok()
        "false" -> Result("", "", 1)
        "echo" -> ok(a.drop(1).joinToString(" ") + "\n")
        "[" -> if (a.last() != "]") fail("sh: [: missing ]\n", 2) else test(a.subList(1, a.size - 1))
        "test" -> test(a.drop(1))
        "am" -> am(a)
        "pm" -> pm(a)
        "stat" -> stat(a)
        "iptables" -> iptables(a)
        "netstat" -> netstat(a.drop(1).filter { it.startsWith("-") }.joinToString("").replace("-", ""))
        "cat" -> a.drop(1).map { if (it == "/proc/net/xt_qtaguid/stats") ok(qtaguid()) else fail("cat: $it: No such file or directory\n") }
            .fold(ok()) { x, y -> Result(x.stdout + y.stdout, x.stderr + y.stderr, maxOf(x.exitCode, y.exitCode)) }
        else -> fail("sh: ${a[0]}: not found\n", 127)
    }

    /**
     * Only emptiness tests, ! and string = and != are known. Numeric and file tests such as -eq or
     * -f, which the real test supports, give exit code 2 here.
     */
    private fun test(t: List<String>): Result {
        val code = when {
            t.isEmpty() -> 1
            t.size == 1 -> if (t[0].isNotEmpty()) 0 else 1
            t.size == 2 && t[0] == "-n" -> if (t[1].isNotEmpty()) 0 else 1
            t.size == 2 && t[0] == "-z" -> if (t[1].isEmpty()) 0 else 1
            t.size == 2 && t[0] == "!" -> if (t[1].isEmpty()) 0 else 1
            t.size == 3 && t[1] == "=" -> if (t[0] == t[2]) 0 else 1
            t.size == 3 && t[1] == "!=" -> if (t[0] != t[2]) 0 else 1
            else -> return fail("sh: test: ${t.joinToString(" ")}: unexpected operator\n", 2)
        }
        return Result("", "", code)
    }

    /** (user, package) from `--user N [-k] pkg`. */
    private fun target(args: List<String>): Pair<Int?, String?> {
        val u = args.indexOf("--user")
        val user = if (u >= 0) args.getOrNull(u + 1)?.toIntOrNull() else 0
        return user to args.filterIndexed { k, w -> !w.startsWith("-") && (u < 0 || k != u + 1) }.lastOrNull()
    }

    /**
     * Only force-stop exists. A --user value that is not a number, such as all or current, which
     * the real am accepts, gives a null user here, so nothing is stopped.
     */
    private fun am(a: List<String>): Result {
        if (a.getOrNull(1) != "force-stop") return fail("Error: Unknown command: ${a.getOrNull(1) ?: ""}\n")
        val (user, pkg) = target(a.drop(2))
        pkg ?: return fail("Error: package name not specified\n")
        if (user == 0) packages[pkg]?.running = false   // like the real am, silent for unknown packages
        return ok()
    }

    private fun pm(a: List<String>): Result {
        val (user, pkg) = target(a.drop(2))
        if (pkg == null) return fail("Error: package name not specified\n")
        val known = packages[pkg]?.takeIf { user == 0 }        // this stand-in only has user 0
        val installed = known?.takeIf { it.installed }
        return when (a[1]) {
            "uninstall" -> if (installed == null) Result("Failure [DELETE_FAILED_INTERNAL_ERROR]\n", "", 1) else {
                // A system package stays on /system (still known, just not installed for user 0).
                installed.installed = false; installed.running = false
                if (!installed.system) packages.remove(pkg)
                ok("Success\n")
            }
            "disable-user" -> if (known == null) fail("Exception occurred while executing 'disable-user':\n" +
                "java.lang.IllegalArgumentException: Unknown package: $pkg\n") else {
                known.enabled = false; known.running = false
                ok("Package $pkg new state: disabled-user\n")
            }
            "clear" -> if (installed == null) Result("Failed\n", "", 1) else { installed.running = false; ok("Success\n") }
            else -> fail("Unknown command: ${a[1]}\n")
        }
    }

    private fun stat(a: List<String>): Result {
        var fmt = "%n"
        val paths = mutableListOf<String>()
        var k = 1
        while (k < a.size) if (a[k] == "-c") { fmt = a.getOrNull(k + 1) ?: ""; k += 2 } else paths += a[k++]
        val out = StringBuilder(); val err = StringBuilder()
        for (p in paths) {
            val pkg = p.trimEnd('/').removePrefix("/data/data/").takeIf { p.startsWith("/data/data/") }
            val uid = pkg?.let { packages[it] }?.takeIf { it.installed }?.uid
            when {
                pkg != null && !rooted -> err.append("stat: '$p': Permission denied\n")
                uid == null -> err.append("stat: '$p': No such file or directory\n")
                else -> out.append(fmt.replace("%u", "$uid").replace("%g", "$uid").replace("%n", p)).append('\n')
            }
        }
        return Result(out.toString(), err.toString(), if (err.isEmpty()) 0 else 1)
    }

    /**
     * Only the filter table with the three built-in chains exists. -t, -N, -F and the like are
     * unknown, and -w is dropped without waiting for any lock.
     */
    private fun iptables(a: List<String>): Result {
        if (!rooted) return fail("iptables v1.8.7 (legacy): can't initialize iptables table `filter': " +
            "Permission denied (you must be root)\nPerhaps iptables or your kernel needs to be upgraded.\n", 3)
        val args = a.drop(1).filter { it != "-w" }
        val op = args.firstOrNull()
        if (op == "-S") chains.filterKeys { args.size < 2 || it == args[1] }.let { shown ->
            return ok(shown.keys.joinToString("") { "-P $it ACCEPT\n" } +
                shown.flatMap { (n, rules) -> rules.map { "-A $n $it\n" } }.joinToString(""))
        }
        val chain = chains[args.getOrNull(1)] ?: return fail("iptables: No chain/target/match by that name.\n")
        // An insert position past the end is clamped to the end of the chain, where real iptables
        // refuses with an index error.
        val pos = if (op == "-I") args.getOrNull(2)?.toIntOrNull() else null
        val spec = args.drop(if (pos != null) 3 else 2).joinToString(" ")
        // Rules match by their exact text, so a -C or -D whose options are in a different order
        // misses a rule the real iptables would find.
        return when (op) {
            "-I" -> { chain.add(((pos ?: 1) - 1).coerceIn(0, chain.size), spec); ok() }
            "-A" -> { chain.add(spec); ok() }
            "-D", "-C" -> if (spec !in chain) fail("iptables: Bad rule (does a matching rule exist in that chain?).\n")
                else { if (op == "-D") chain.remove(spec); ok() }
            else -> fail("iptables v1.8.7 (legacy): unknown option \"$op\"\n", 2)
        }
    }

    /** toybox netstat: -t -u select protocols, -l only servers, -a all, -p adds PID/Program Name. */
    private fun netstat(flags: String): Result {
        val all = 'a' in flags
        val listening = 'l' in flags
        val protos = listOf("tcp", "tcp6", "udp", "udp6")
            .filter { ('t' !in flags && 'u' !in flags) || it[0] in flags }
        fun row(vararg c: String) = String.format("%-5s %6s %6s %-23s %-23s %-11s", *c) +
            (if ('p' in flags) " ${c.getOrElse(6) { "PID/Program Name" }}" else "")
        val b = StringBuilder("Active Internet connections ")
            .append(if (all) "(servers and established)\n" else if (listening) "(only servers)\n" else "(w/o servers)\n")
            .append(row("Proto", "Recv-Q", "Send-Q", "Local Address", "Foreign Address", "State").trimEnd()).append('\n')
        for (c in connections.filter { it.proto in protos }.sortedBy { protos.indexOf(it.proto) }) {
            val server = c.state == null || c.state == "LISTEN"
            if (!all && server != listening) continue
            val remote = c.remote ?: if (c.proto.endsWith("6")) ":::*" else "0.0.0.0:*"
            val owner = if (c.pid == null) "-" else "${c.pid}/${c.process ?: ""}"
            // The Recv-Q and Send-Q columns are always 0 here, unlike the real queue sizes.
            b.append(row(c.proto, "0", "0", c.local, remote, c.state ?: "", owner).trimEnd()).append('\n')
        }
        return ok(b.toString())
    }

    /**
     * There is one row per uid, on one interface with counter set 0 and tag 0x0 only. The real
     * file splits counts by interface, tag and counter sets 0 and 1.
     */
    private fun qtaguid(): String {
        val b = StringBuilder("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n")
        fun packets(bytes: Long) = (bytes + 1499) / 1500   // the stand-in counts MTU-sized packets
        traffic.entries.forEachIndexed { k, (uid, t) ->
            b.append("${k + 2} wlan0 0x0 $uid 0 ${t[0]} ${packets(t[0])} ${t[1]} ${packets(t[1])}\n")
        }
        return b.toString()
    }

    private companion object {
        val NAME = Regex("[A-Za-z_][A-Za-z0-9_]*")
        val ASSIGN = Regex("([A-Za-z_][A-Za-z0-9_]*)=")
        val REDIRECT = Regex("""(\d?)>>?\s*(&\d|[^\s;&|]+)""")
    }
}
