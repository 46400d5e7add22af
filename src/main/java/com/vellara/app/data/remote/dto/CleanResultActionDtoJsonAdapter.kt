package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CleanResultActionDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CleanResultActionDto>() {
    /**
     * Indices 0–5 follow both this key order and the constructor parameter order. In fromJson, bit
     * 0x10 is parameter 4 (isSystem) and 0x20 is parameter 5 (mode).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("package", "action", "exit_code",
        "ok", "is_system", "mode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "packageName")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "exitCode")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "ok")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isSystem")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "mode")

    /**
     * Cached after the first reflective lookup. Concurrent first calls may each do the lookup, but
     * they get the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<CleanResultActionDto>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("CleanResultActionDto").append(')') }

    override fun fromJson(reader: JsonReader): CleanResultActionDto {
        var packageName: String? = null
        var action: String? = null
        var exitCode: Int? = null
        var ok: Boolean? = null
        var isSystem: Boolean? = null
        var mode: String? = null
        // A set bit marks a parameter left to its Kotlin default. The bit is cleared once its key
        // is read, even if the value is null.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> packageName = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("packageName", "package", reader)
                1 -> action = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("action", "action", reader)
                // exit_code has no default but may still be absent, in which case it stays null.
                2 -> exitCode = this.nullableIntAdapter.fromJson(reader)
                3 -> ok = this.booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ok", "ok", reader)
                4 -> {
                    isSystem = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000010).inv()
                }
                5 -> {
                    mode = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000020).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffcf is -1 with 0x10 and 0x20 cleared. Both is_system and mode were present, so
        // the plain constructor runs.
        if (mask0 == 0xffffffcf.toInt()) {
            if (packageName == null) throw Util.missingProperty("packageName", "package", reader)
            if (action == null) throw Util.missingProperty("action", "action", reader)
            if (ok == null) throw Util.missingProperty("ok", "ok", reader)
            return CleanResultActionDto(
                packageName = packageName,
                action = action,
                exitCode = exitCode,
                ok = ok,
                isSystem = isSystem,
                mode = mode,
            )
        } else {
            // Otherwise the defaults constructor takes the mask plus a marker and fills each
            // parameter whose bit is set. Example: sending only is_system gives mask0 0xffffffef,
            // so mode takes its default.
            val localConstructor: Constructor<CleanResultActionDto> = this.constructorRef ?:
                CleanResultActionDto::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaObjectType, Boolean::class.java,
                Boolean::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            if (packageName == null) throw Util.missingProperty("packageName", "package", reader)
            if (action == null) throw Util.missingProperty("action", "action", reader)
            if (ok == null) throw Util.missingProperty("ok", "ok", reader)
            return localConstructor.newInstance(
                packageName, action, exitCode, ok, isSystem, mode, mask0, null)
        }
    }

    /**
     * Writes all six keys, and rejects a null value.
     */
    override fun toJson(writer: JsonWriter, value_: CleanResultActionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("package")
        this.stringAdapter.toJson(writer, value_.packageName)
        writer.name("action")
        this.stringAdapter.toJson(writer, value_.action)
        writer.name("exit_code")
        this.nullableIntAdapter.toJson(writer, value_.exitCode)
        writer.name("ok")
        this.booleanAdapter.toJson(writer, value_.ok)
        writer.name("is_system")
        this.nullableBooleanAdapter.toJson(writer, value_.isSystem)
        writer.name("mode")
        this.nullableStringAdapter.toJson(writer, value_.mode)
        writer.endObject()
    }
}
