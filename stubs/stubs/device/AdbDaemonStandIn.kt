// Test stand-in for the phone's root shell, reached by the app's DadbExecutor: an adb daemon on
// 127.0.0.1 that speaks the adb wire protocol as dev.mobile:dadb 1.2.10 does (CNXN without AUTH,
// OPEN/OKAY/WRTE/CLSE, shell protocol v2 with exit status) and answers every shell stream from a
// SimulatedDevice. It never runs a real process.
package stubs.device

import java.io.*
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class AdbDaemonStandIn(private val device: SimulatedDevice) : Closeable {

    @Volatile private var server: ServerSocket? = null
    private val sockets = ConcurrentHashMap.newKeySet<Socket>()

    /** The listening port once [start]ed, else 0. */
    val port: Int get() = server?.localPort ?: 0

    /** Listens on 127.0.0.1:[port] (0 = an ephemeral port) and returns the port. */
    fun start(port: Int = 0): Int {
        check(server == null) { "already started" }
        val s = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        server = s
        thread(isDaemon = true, name = "adb-standin-accept-${s.localPort}") {
            while (!s.isClosed) {
                val socket = try { s.accept() } catch (e: IOException) { break }
                socket.tcpNoDelay = true   // OKAY and WRTE go out back to back; Nagle would hold the second
                sockets += socket
                thread(isDaemon = true, name = "adb-standin-conn") {
                    try { socket.use { serve(it) } } catch (e: IOException) { } finally { sockets -= socket }
                }
            }
        }
        return s.localPort
    }

    override fun close() {
        server?.close()
        sockets.forEach { runCatching { it.close() } }
    }

    private class Message(val command: Int, val arg0: Int, val arg1: Int, val data: ByteArray)

    /** One open stream: the client's id and the WRTE payloads still to send, one per OKAY. */
    private class Stream(val remoteId: Int, val pending: ArrayDeque<ByteArray>)

    /** Serves one connection until the client hangs up; its streams are handled in arrival order. */
    private fun serve(socket: Socket) {
        val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        val out = BufferedOutputStream(socket.getOutputStream())
        var version = VERSION_MIN
        var maxPayload = MAX_PAYLOAD
        val streams = HashMap<Int, Stream>()
        var nextId = 1
        fun pump(localId: Int) {
            val stream = streams[localId] ?: return
            val next = stream.pending.removeFirstOrNull()
            if (next != null) send(out, A_WRTE, localId, stream.remoteId, next)
            else { streams.remove(localId); send(out, A_CLSE, localId, stream.remoteId) }
        }
        while (true) {
            val m = read(input, version)
            when (m.command) {
                A_CNXN -> {   // no AUTH: the stand-in trusts every client, like an adbd with auth off
                    version = minOf(m.arg0, VERSION)
                    maxPayload = minOf(m.arg1, MAX_PAYLOAD)
                    send(out, A_CNXN, version, maxPayload, BANNER.toByteArray())
                }
                A_OPEN -> {
                    val service = String(m.data, Charsets.UTF_8).trimEnd('\u0000')
                    val shell = SHELL_SERVICE.matchEntire(service)
                    if (shell == null || shell.groupValues[2].isEmpty()) {   // unknown service or interactive shell
                        send(out, A_CLSE, 0, m.arg0)
                    } else {
                        val localId = nextId++
                        send(out, A_OKAY, localId, m.arg0)
                        val result = device.run(shell.groupValues[2])
                        val v2 = "v2" in shell.groupValues[1].split(',')
                        streams[localId] = Stream(m.arg0, if (v2) shellV2(result, maxPayload)
                            else chunks((result.stdout + result.stderr).toByteArray(), maxPayload))
                        pump(localId)
                    }
                }
                A_OKAY -> pump(m.arg1)
                A_WRTE -> streams[m.arg1]?.let { send(out, A_OKAY, m.arg1, it.remoteId) }   // stdin: read, ignored
                A_CLSE -> streams.remove(m.arg1)
            }
        }
    }

    /** Shell protocol v2 packets: [id][length LE][data], stdout (1), stderr (2), then exit (3). */
    private fun shellV2(r: SimulatedDevice.Result, maxPayload: Int): ArrayDeque<ByteArray> {
        val packets = ArrayDeque<ByteArray>()
        fun packet(id: Int, data: ByteArray) = ByteBuffer.allocate(5 + data.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(id.toByte()).putInt(data.size).put(data).array()
        chunks(r.stdout.toByteArray(), maxPayload - 5).mapTo(packets) { packet(1, it) }
        chunks(r.stderr.toByteArray(), maxPayload - 5).mapTo(packets) { packet(2, it) }
        packets += packet(3, byteArrayOf(r.exitCode.toByte()))
        return packets
    }

    private fun chunks(data: ByteArray, size: Int): ArrayDeque<ByteArray> =
        ArrayDeque((data.indices step size).map { data.copyOfRange(it, minOf(it + size, data.size)) })

    private fun read(input: DataInputStream, version: Int): Message {
        val header = ByteArray(24).also { input.readFully(it) }
        val b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
        val command = b.int; val arg0 = b.int; val arg1 = b.int; val length = b.int; val sum = b.int; val magic = b.int
        if (magic != command.inv() || length !in 0..MAX_PAYLOAD) throw IOException("bad adb message header")
        val data = ByteArray(length).also { input.readFully(it) }
        if (version < VERSION_SKIP_CHECKSUM && sum != checksum(data)) throw IOException("bad adb payload checksum")
        return Message(command, arg0, arg1, data)
    }

    private fun send(out: OutputStream, command: Int, arg0: Int, arg1: Int, data: ByteArray = ByteArray(0)) {
        out.write(ByteBuffer.allocate(24 + data.size).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(command).putInt(arg0).putInt(arg1).putInt(data.size).putInt(checksum(data))
            .putInt(command.inv()).put(data).array())
        out.flush()
    }

    private fun checksum(data: ByteArray): Int = data.sumOf { it.toInt() and 0xff }

    private companion object {
        const val A_CNXN = 0x4e584e43
        const val A_OPEN = 0x4e45504f
        const val A_OKAY = 0x59414b4f
        const val A_WRTE = 0x45545257
        const val A_CLSE = 0x45534c43
        const val VERSION_MIN = 0x01000000
        const val VERSION_SKIP_CHECKSUM = 0x01000001
        const val VERSION = VERSION_SKIP_CHECKSUM
        const val MAX_PAYLOAD = 1024 * 1024
        const val BANNER = "device::ro.product.name=standin;ro.product.model=SimulatedDevice;" +
            "ro.product.device=standin;features=shell_v2"
        /** "shell:<cmd>" or "shell,<options>:<cmd>", e.g. dadb's "shell,v2,raw:<cmd>". */
        val SHELL_SERVICE = Regex("shell(?:,([^:]*))?:(.*)", RegexOption.DOT_MATCHES_ALL)
    }
}
