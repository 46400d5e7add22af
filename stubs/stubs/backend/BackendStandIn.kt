// Test/run stand-in for the app's backend (the real service is not available here): an in-memory
// HTTP server on 127.0.0.1 that answers every endpoint of the app's AmkApi from what the app sent.
package stubs.backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import java.io.Closeable
import java.net.InetAddress
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Collections
import kotlin.random.Random

class BackendStandIn(dataResource: String = "/stubs/backend/backend-data.json") : Closeable {
    private val data = BackendData.load(dataResource)
    private val server = MockWebServer()
    private val lock = Any()
    private val random = SecureRandom()

    /** The root port the clean plan names, and the ports it offers to try (null: just [adbPort]). */
    @Volatile var adbPort: Int = 5555
    @Volatile var candidatePorts: List<Int>? = null
    /** Lifetime of orders created from now on. */
    @Volatile var orderTtlMillis: Long = 10 * 60 * 1000L

    private class Account(val type: String, val password: String?, val deviceSecret: String?) { var credits = 0 }
    private class Order(val id: String, val account: Account, val quantity: Int, val expiresAt: Instant) { var paid = false }
    private class LastScan(val threats: List<Map<String, Any?>>, val alerts: List<Map<String, Any?>>)
    private class Injection(val suffix: String, var remaining: Int, val httpCode: Int = 0, val code: String = "", val message: String = "")

    private val accounts = data.accounts.associate { it.username to Account(it.accountType, it.password, null) }
    private val deviceAccounts = HashMap<String, Account>()   // single-use accounts by device_id
    private val deviceOwner = HashMap<String, Account>()      // device_id -> account that last used it
    private val tokens = HashMap<String, Account>()
    private val scans = HashMap<String, LastScan>()
    private val neutralized = HashMap<String, MutableSet<String>>()
    private val orders = LinkedHashMap<String, Order>()
    private val failures = ArrayList<Injection>()
    private val disconnects = ArrayList<Injection>()
    private val paths = Collections.synchronizedList(ArrayList<String>())
    private var version = Triple(24, "1.5.0", null as String?)
    private val apkBodies = HashMap<String, ByteArray>()

    private val kept = listOf("root-report", "clean-result", "harden-result", "network-diagnostics", "telemetry")
        .associateWith { Collections.synchronizedList(ArrayList<Map<String, Any?>>()) }
    private fun keptCopy(name: String): List<Map<String, Any?>> = kept.getValue(name).let { synchronized(it) { it.toList() } }

    /** What the app posted, parsed (whole numbers as Int/Long), oldest first. */
    val rootReports get() = keptCopy("root-report")
    val cleanResults get() = keptCopy("clean-result")
    val hardenResults get() = keptCopy("harden-result")
    val diagnostics get() = keptCopy("network-diagnostics")
    val telemetry get() = keptCopy("telemetry")
    val latestOrderId: String? get() = synchronized(lock) { orders.keys.lastOrNull() }

    // ---- test hooks ----

    /** Starts on 127.0.0.1 with an ephemeral port; returns the base URL, ending in "/". */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return baseUrl
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"

    override fun close() = server.shutdown()

    fun setAppVersion(code: Int, name: String, notes: String? = null) = synchronized(lock) { version = Triple(code, name, notes) }

    fun revokeAllTokens() = synchronized(lock) { tokens.clear() }

    /** The next [times] requests whose path ends with [pathSuffix] answer this error JSON instead. */
    fun failNext(pathSuffix: String, times: Int = 1, httpCode: Int = 500,
                 code: String = "SERVER_ERROR", message: String = "Temporary server error") =
        synchronized(lock) { failures += Injection(pathSuffix, times, httpCode, code, message) }

    /** The next [times] requests whose path ends with [pathSuffix] lose their connection: the client sees an IOException. */
    fun disconnectNext(pathSuffix: String, times: Int = 1) = synchronized(lock) { disconnects += Injection(pathSuffix, times) }

    /** How many requests arrived whose path ends with [pathSuffix] (injected failures included). */
    fun requestCount(pathSuffix: String): Int = synchronized(paths) { paths.count { it.endsWith(pathSuffix) } }

    /** Credits of an account by username, single-use device_id, or a device_id the account used; null if unknown. */
    fun creditsOf(usernameOrDeviceId: String): Int? = synchronized(lock) {
        (accounts[usernameOrDeviceId] ?: deviceAccounts[usernameOrDeviceId] ?: deviceOwner[usernameOrDeviceId])?.credits
    }

    /** Pays an order: adds quantity x credits_per_order to the ordering account once. False if already paid or expired. */
    fun markPaid(orderId: String): Boolean = synchronized(lock) {
        val order = orders[orderId] ?: throw IllegalArgumentException("No such order: $orderId")
        if (order.paid || Instant.now().isAfter(order.expiresAt)) return false
        order.paid = true
        order.account.credits += order.quantity * data.creditsPerOrder
        true
    }

    fun markLatestOrderPaid(): Boolean = markPaid(latestOrderId ?: throw IllegalStateException("No order yet"))

    // ---- HTTP ----

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: return MockResponse().setResponseCode(400)
        paths += path
        synchronized(lock) {
            if (take(disconnects, path) != null) {
                // A Dispatcher's DISCONNECT_AT_START is only honoured via peek(), before the path is
                // known, so the connection is cut in the middle of the body instead: still an
                // IOException for the caller, and too late for OkHttp to retry it on its own.
                return MockResponse().setBody("{\"status\":\"ok\",\"padding\":\"${"x".repeat(256)}\"}")
                    .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
            }
            take(failures, path)?.let { return errorResponse(ApiError(it.httpCode, it.code, it.message)) }
        }
        return try {
            synchronized(lock) { route(request, path) }
        } catch (e: ApiError) {
            errorResponse(e)
        } catch (e: Exception) {
            errorResponse(ApiError(500, "INTERNAL", "Stand-in failure: $e"))
        }
    }

    private fun take(list: MutableList<Injection>, path: String): Injection? {
        val hit = list.firstOrNull { path.endsWith(it.suffix) } ?: return null
        if (--hit.remaining <= 0) list.remove(hit)
        return hit
    }

    private fun ok(vararg fields: Pair<String, Any?>) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(Json.write(linkedMapOf("status" to "ok", *fields)))

    private fun errorResponse(e: ApiError) = MockResponse().setResponseCode(e.http)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(Json.write(linkedMapOf("status" to "error", "message" to e.message, "code" to e.code)))

    private fun route(request: RecordedRequest, path: String): MockResponse {
        val bearer = request.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        val caller = bearer?.let { tokens[it] ?: throw ApiError(401, "UNAUTHORIZED", "Session expired, please sign in again") }
        val method = request.method ?: ""
        if (method == "GET" && path.startsWith("/downloads/")) return download(path.removePrefix("/downloads/"))
        val endpoint = path.removePrefix("/api/v1/").takeIf { it != path } ?: throw notFound(path)
        when ("$method $endpoint") {
            "POST auth-login" -> return login(body(request))
            "POST auth-provision" -> return provision(body(request))
            "GET app-version" -> return appVersion()
        }
        val account = caller ?: throw ApiError(401, "UNAUTHORIZED", "Sign in first")
        if (method == "GET" && endpoint.startsWith("credits/order/")) return orderStatus(account, endpoint.removePrefix("credits/order/"))
        if (method != "POST") throw notFound(path)
        val body = body(request)
        body.optStr("device_id")?.let { deviceOwner[it] = account }
        return when (endpoint) {
            "scan" -> scan(body)
            "clean" -> plan(account, body.str("device_id"), spend = true)
            "recheck" -> plan(account, body.str("device_id"), spend = false)
            "root-report" -> keep(endpoint, body.also { it.str("device_id"); it.str("method"); it.bool("ok") })
            "clean-result" -> cleanResult(body)
            "harden-result" -> keep(endpoint, body.also { it.str("device_id"); it.objects("results", "type", "port", "ok") })
            "network-diagnostics" -> keep(endpoint, body.also {
                it.str("device_id"); it.str("collected_at")
                it.objects("connections", "protocol", "local_address", "local_port", "state")
            })
            "telemetry" -> keep(endpoint, body.also {
                it.str("device_id"); it.str("collected_at"); it.objects("apps", "package", "is_system")
                it.objects("traffic", "uid", "package", "rx_bytes", "tx_bytes")
            })
            "credits/order" -> createOrder(account, body)
            else -> throw notFound(path)
        }
    }

    private fun notFound(path: String) = ApiError(404, "NOT_FOUND", "No such endpoint: $path")

    private fun body(request: RecordedRequest) = Json.readObject(request.body.clone().readUtf8())

    private fun keep(endpoint: String, body: Map<String, Any?>): MockResponse {
        kept.getValue(endpoint) += body
        return ok()
    }

    // ---- auth and version ----

    private fun session(account: Account): MockResponse {
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = account
        return ok("session_token" to token, "account_type" to account.type, "credits_available" to account.credits)
    }

    private fun login(body: Map<String, Any?>): MockResponse {
        val user = body.optStr("username")
        val pass = body.optStr("password")
        if (user.isNullOrBlank() || pass.isNullOrBlank()) throw ApiError(400, "MISSING_FIELDS", "Username and password are required")
        val account = accounts[user]?.takeIf { it.password == pass }
            ?: throw ApiError(401, "INVALID_CREDENTIALS", "Invalid username or password")
        return session(account)
    }

    private fun provision(body: Map<String, Any?>): MockResponse {
        body.need("manufacturer", "model", "android_version")
        val id = body.optStr("device_id")
        val secret = body.optStr("device_secret")
        if (id.isNullOrBlank() || secret.isNullOrBlank()) throw ApiError(400, "MISSING_FIELDS", "device_id and device_secret are required")
        val account = deviceAccounts.getOrPut(id) { Account("single_use", null, secret) }
        if (account.deviceSecret != secret) throw ApiError(403, "DEVICE_SECRET_MISMATCH", "This device was registered with a different secret")
        return session(account)
    }

    private fun apkName() = "vellara-${version.second}.apk"

    private fun appVersion() = ok("version_code" to version.first, "version_name" to version.second,
        "apk_url" to "${baseUrl}downloads/${apkName()}", "notes" to version.third)

    private fun download(name: String): MockResponse {
        if (name != apkName()) throw ApiError(404, "NOT_FOUND", "No such download: $name")
        val bytes = apkBodies.getOrPut(name) {
            // A zip-looking header followed by bytes derived from the name; 256 KiB.
            Random(name.hashCode()).nextBytes(256 * 1024).also { byteArrayOf(0x50, 0x4b, 3, 4).copyInto(it) }
        }
        return MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(Buffer().write(bytes))
    }

    // ---- scan and clean ----

    private fun scan(body: Map<String, Any?>): MockResponse {
        val deviceId = body.str("device_id")
        val manufacturer = body.str("manufacturer")
        val model = body.str("model")
        body.str("android_version"); body.int("app_version_code")
        val threats = ArrayList<Map<String, Any?>>()
        val alerts = ArrayList<Map<String, Any?>>()
        val extraHash = ArrayList<String>()
        for (app in body.objects("installed_apps", "package", "is_system")) {
            val pkg = app.str("package")
            val isSystem = app.bool("is_system")
            val v = data.judge(app) ?: continue
            when (v.verdict) {
                BackendData.NEEDS_DIGEST.verdict -> extraHash += pkg
                "threat" -> threats += linkedMapOf("package" to pkg, "action" to v.action, "mode" to v.mode, "is_system" to isSystem)
                "warning" -> alerts += linkedMapOf("package" to pkg, "type" to v.type, "risk" to v.risk, "is_system" to isSystem,
                    "message" to (v.message ?: "$pkg is flagged (${v.type ?: "warning"}, risk ${v.risk ?: "unknown"})"))
            }
        }
        scans[deviceId] = LastScan(threats, alerts)
        return ok("threats_found" to threats.size, "warnings_found" to alerts.size,
            "threats_neutralized" to (neutralized[deviceId]?.size ?: 0), "cleanable" to threats.isNotEmpty(),
            "root_method_known" to true, "model_researched" to data.isResearched(manufacturer, model),
            "requires_extra_hash" to extraHash)
    }

    private fun plan(account: Account, deviceId: String, spend: Boolean): MockResponse {
        if (spend) {
            if (account.credits <= 0) throw ApiError(402, "NO_CREDITS", "No credits left")
            account.credits--
        }
        val last = scans[deviceId]
        return ok("root_method" to "su_direct_dadb", "port" to adbPort, "candidate_ports" to (candidatePorts ?: listOf(adbPort)),
            "actions" to (last?.threats ?: emptyList()), "alerts" to (last?.alerts ?: emptyList()),
            "harden_actions" to data.lanPorts.map { linkedMapOf("type" to "restrict_lan_port", "port" to it) },
            "credits_remaining" to account.credits)
    }

    private fun cleanResult(body: Map<String, Any?>): MockResponse {
        val deviceId = body.str("device_id")
        body.str("method_used")
        val results = body.objects("results", "package", "action", "ok")
        val threatPackages = scans[deviceId]?.threats?.map { it["package"] }.orEmpty()
        results.filter { it["ok"] == true && it["package"] in threatPackages }
            .forEach { neutralized.getOrPut(deviceId) { HashSet() } += it.str("package") }
        return keep("clean-result", body)
    }

    // ---- credits ----

    private fun createOrder(account: Account, body: Map<String, Any?>): MockResponse {
        body.str("device_id")
        val quantity = if (body["quantity"] == null) 1 else body.int("quantity")
        if (quantity !in 1..100) throw ApiError(400, "INVALID_QUANTITY", "Quantity must be between 1 and 100")
        val provider = body.str("provider")
        val price = data.prices[provider] ?: throw ApiError(400, "UNKNOWN_PROVIDER", "Unknown payment provider: $provider")
        val id = "ord_" + ByteArray(8).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        val order = Order(id, account, quantity, Instant.now().plusMillis(orderTtlMillis))
        orders[id] = order
        val amount = price.amount * quantity
        return ok("order_id" to id, "qr_payload" to "amkpay://$provider/pay?order_id=$id&amount=$amount&currency=${price.currency}",
            "amount" to amount, "currency" to price.currency,
            "expires_at" to order.expiresAt.truncatedTo(ChronoUnit.SECONDS).toString())
    }

    private fun orderStatus(account: Account, orderId: String): MockResponse {
        val order = orders[orderId]?.takeIf { it.account === account }
            ?: throw ApiError(404, "ORDER_NOT_FOUND", "Order not found")
        val status = when {
            order.paid -> "paid"
            Instant.now().isAfter(order.expiresAt) -> "expired"
            else -> "pending"
        }
        return ok("order_status" to status, "credits_available" to account.credits)
    }
}
