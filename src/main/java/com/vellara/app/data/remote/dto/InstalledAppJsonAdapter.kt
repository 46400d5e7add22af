/*
 * Converts InstalledApp to and from JSON, reading the eight keys in any order into locals and
 * skipping unknown ones. Five properties have Kotlin defaults, so fromJson records in an int mask
 * which of those keys appeared. When all five did, it calls the primary constructor. Otherwise it
 * calls the synthetic defaults constructor by reflection, passing the mask so Kotlin fills in the
 * absent ones. toJson writes every key in declaration order and rejects a null value.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InstalledAppJsonAdapter(moshi: Moshi) : JsonAdapter<InstalledApp>() {
    @Volatile
    private var constructorRef: Constructor<InstalledApp>? = null

    /**
     * Each name's position is the index selectName returns, which the when branches depend on.
     * Indices 3 to 7 are also the bit numbers cleared in mask0.
     */
    private val options = JsonReader.Options.of(
        "package", "is_system", "cert_sha256", "apk_sha256",
        "version_name", "version_code", "apk_size_bytes", "is_enabled",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "packageName")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "isSystem")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "certSha256")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(), "versionCode")

    override fun toString(): String = "GeneratedJsonAdapter(InstalledApp)"

    override fun fromJson(reader: JsonReader): InstalledApp {
        var packageName: String? = null
        var isSystem: Boolean? = null
        var certSha256: String? = null
        var apkSha256: String? = null
        var versionName: String? = null
        var versionCode: Long? = null
        var apkSizeBytes: Long? = null
        // This initial false never reaches the result: either is_enabled overwrites it, or bit 7
        // of mask0 stays set and the defaults constructor substitutes true.
        var isEnabled: Boolean = false
        // Each cleared bit marks a defaulted parameter that was present in the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageName", "package", reader)
                1 -> isSystem = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSystem", "is_system", reader)
                // cert_sha256 has no default, so it clears no mask bit. A JSON null and an absent
                // key both leave it null without throwing.
                2 -> certSha256 = nullableStringAdapter.fromJson(reader)
                3 -> { apkSha256 = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x8.inv() }
                4 -> { versionName = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv() }
                5 -> { versionCode = nullableLongAdapter.fromJson(reader); mask0 = mask0 and 0x20.inv() }
                6 -> { apkSizeBytes = nullableLongAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv() }
                7 -> {
                    // A JSON null here throws instead of falling back to true, because only an
                    // absent key leaves bit 7 set.
                    isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled", "is_enabled", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Every defaulted parameter was present, so the primary constructor can be used.
        if (mask0 == 0xffffff07.toInt()) {
            return InstalledApp(
                packageName = packageName ?: throw Util.missingProperty("packageName", "package", reader),
                isSystem = isSystem ?: throw Util.missingProperty("isSystem", "is_system", reader),
                certSha256 = certSha256,
                apkSha256 = apkSha256,
                versionName = versionName,
                versionCode = versionCode,
                apkSizeBytes = apkSizeBytes,
                isEnabled = isEnabled,
            )
        }

        // The synthetic constructor takes the eight properties, then the int mask, then a
        // DefaultConstructorMarker. The primitive and boxed types listed here must match it for
        // the lookup to succeed.
        val localConstructor: Constructor<InstalledApp> = this.constructorRef
            ?: InstalledApp::class.java.getDeclaredConstructor(
                String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                String::class.java, String::class.java, Long::class.javaObjectType,
                Long::class.javaObjectType, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // A set bit tells the constructor to use that parameter's default. Bits 0 to 2 stay set
        // but are ignored, since those parameters have no defaults. With only package, is_system
        // and cert_sha256 in the JSON, the mask stays -1, giving null for the four optional fields
        // and true for isEnabled.
        return localConstructor.newInstance(
            packageName ?: throw Util.missingProperty("packageName", "package", reader),
            isSystem ?: throw Util.missingProperty("isSystem", "is_system", reader),
            certSha256,
            apkSha256,
            versionName,
            versionCode,
            apkSizeBytes,
            isEnabled,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: InstalledApp?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("package"); stringAdapter.toJson(writer, value_.packageName)
        writer.name("is_system"); booleanAdapter.toJson(writer, value_.isSystem)
        // Null properties are handed to the writer as null, and its serializeNulls setting decides
        // whether the key appears.
        writer.name("cert_sha256"); nullableStringAdapter.toJson(writer, value_.certSha256)
        writer.name("apk_sha256"); nullableStringAdapter.toJson(writer, value_.apkSha256)
        writer.name("version_name"); nullableStringAdapter.toJson(writer, value_.versionName)
        writer.name("version_code"); nullableLongAdapter.toJson(writer, value_.versionCode)
        writer.name("apk_size_bytes"); nullableLongAdapter.toJson(writer, value_.apkSizeBytes)
        writer.name("is_enabled"); booleanAdapter.toJson(writer, value_.isEnabled)
        writer.endObject()
    }
}
