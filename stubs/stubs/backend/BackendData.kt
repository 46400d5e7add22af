// Test/run stand-in for the app's backend (not the real service): JSON helpers and the verdict data
// read from /stubs/backend/backend-data.json. Independent of the app's own classes.
package stubs.backend

import com.squareup.moshi.Moshi

/** An error answer: {"status":"error","message":...,"code":...} with [http] as the HTTP status. */
class ApiError(val http: Int, val code: String, override val message: String) : RuntimeException(message)

internal object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)

    fun write(value: Any?): String = adapter.toJson(value)

    /** Parses a JSON object; whole numbers come back as Int (or Long when too big), not Double. */
    @Suppress("UNCHECKED_CAST")
    fun readObject(text: String): Map<String, Any?> {
        val parsed = try { adapter.fromJson(text) } catch (e: Exception) { null }
        return normalize(parsed) as? Map<String, Any?>
            ?: throw ApiError(400, "BAD_JSON", "Request body is not a JSON object")
    }

    private fun normalize(v: Any?): Any? = when (v) {
        is Double -> when {
            v % 1.0 != 0.0 -> v
            v >= Int.MIN_VALUE && v <= Int.MAX_VALUE -> v.toInt()
            else -> v.toLong()
        }
        is Map<*, *> -> v.entries.associate { (k, x) -> k.toString() to normalize(x) }
        is List<*> -> v.map { normalize(it) }
        else -> v
    }
}

/** Field access that answers 400 MISSING_FIELDS when a required field is absent or mistyped. */
internal fun missing(name: String): Nothing = throw ApiError(400, "MISSING_FIELDS", "Missing or invalid field: $name")
internal fun Map<String, Any?>.str(name: String): String = this[name] as? String ?: missing(name)
internal fun Map<String, Any?>.optStr(name: String): String? = this[name] as? String
internal fun Map<String, Any?>.int(name: String): Int = this[name] as? Int ?: missing(name)
internal fun Map<String, Any?>.bool(name: String): Boolean = this[name] as? Boolean ?: missing(name)
@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.objects(name: String, vararg required: String): List<Map<String, Any?>> {
    val list = this[name] as? List<*> ?: missing(name)
    return list.mapIndexed { i, item ->
        val obj = item as? Map<String, Any?> ?: missing("$name[$i]")
        required.forEach { if (obj[it] == null) missing("$name[$i].$it") }
        obj
    }
}
internal fun Map<String, Any?>.need(vararg names: String) = names.forEach { if (this[it] == null) missing(it) }

/** One entry of flagged_certificates / flagged_apk_digests. */
internal class Verdict(val verdict: String, val action: String, val mode: String?, val risk: String?,
                       val type: String?, val message: String?)

/** The verdict data and the sellable things from the data file. */
internal class BackendData(root: Map<String, Any?>) {
    class AccountSeed(val username: String, val password: String, val accountType: String)
    class Price(val currency: String, val amount: Long)

    val accounts = root.objects("accounts", "username", "password", "account_type")
        .map { AccountSeed(it.str("username"), it.str("password"), it.str("account_type")) }
    val certificates = verdicts(root, "flagged_certificates", "cert_sha256")
    val apkDigests = verdicts(root, "flagged_apk_digests", "apk_sha256")
    val digestCheckedPackages = root.objects("digest_checked_packages", "package").map { it.str("package") }.toSet()
    private val models = root.objects("researched_models", "manufacturer", "model")
        .map { it.str("manufacturer").lowercase() to it.str("model").lowercase() }.toSet()
    @Suppress("UNCHECKED_CAST")
    val lanPorts = (root["lan_ports_to_restrict"] as List<Int>)
    val creditsPerOrder = root.int("credits_per_order")
    @Suppress("UNCHECKED_CAST")
    val prices = (root["prices"] as Map<String, Map<String, Any?>>)
        .mapValues { (_, p) -> Price(p.str("currency"), (p["amount"] as Number).toLong()) }

    fun isResearched(manufacturer: String, model: String) = (manufacturer.lowercase() to model.lowercase()) in models

    /** The verdict on one app of a scan request; "needs the APK digest" is [NEEDS_DIGEST]. */
    fun judge(app: Map<String, Any?>): Verdict? {
        if (app.str("package") !in digestCheckedPackages) return app.optStr("cert_sha256")?.let { certificates[hex(it)] }
        val apk = app.optStr("apk_sha256") ?: return NEEDS_DIGEST
        return apkDigests[hex(apk)]
    }

    companion object {
        val NEEDS_DIGEST = Verdict("needs_digest", "", null, null, null, null)

        /** Digests compare as lowercase hex without ':' separators. */
        fun hex(s: String) = s.replace(":", "").trim().lowercase()

        fun load(resource: String): BackendData {
            val text = BackendData::class.java.getResourceAsStream(resource)?.use { it.readBytes().decodeToString() }
                ?: error("Backend data file not on the classpath: $resource")
            return BackendData(Json.readObject(text))
        }

        private fun verdicts(root: Map<String, Any?>, name: String, key: String) =
            root.objects(name, key, "verdict", "action").associate {
                hex(it.str(key)) to Verdict(it.str("verdict"), it.str("action"), it.optStr("mode"),
                    it.optStr("risk"), it.optStr("type"), it.optStr("message"))
            }
    }
}
