/*
 * Converts AppVersionResponse to and from JSON with snake_case keys. fromJson reads keys in any
 * order into nullable locals, using one adapter per value type. It builds the object after
 * endObject and fails only when status is null or missing. toJson writes all five keys back in a
 * fixed order, mapping each property to its snake_case name.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused", "ArrayInDataClass", "RedundantVisibilityModifier", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER", "CAST_NEVER_SUCCEEDS", "LocalVariableName", "RedundantExplicitType")
class AppVersionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppVersionResponse>() {
    /**
     * selectName indices follow this order: status 0, version_code 1, version_name 2, apk_url 3,
     * notes 4.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("status", "version_code", "version_name", "apk_url", "notes")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")

    /**
     * The boxed Integer class is used so the adapter can return null for a null version_code; a
     * primitive int adapter would reject null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "versionCode")

    /**
     * This one adapter handles version_name, apk_url and notes alike.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "versionName")

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("AppVersionResponse").append(')') }

    override fun fromJson(reader: JsonReader): AppVersionResponse {
        var status: String? = null
        var versionCode: Int? = null
        var versionName: String? = null
        var apkUrl: String? = null
        var notes: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one in its local.
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                // For {"status":"ok","version_code":null,"notes":"n"} the result is versionCode
                // null, versionName and apkUrl null, and notes "n".
                1 -> versionCode = nullableIntAdapter.fromJson(reader)
                2 -> versionName = nullableStringAdapter.fromJson(reader)
                3 -> apkUrl = nullableStringAdapter.fromJson(reader)
                4 -> notes = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AppVersionResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            versionCode = versionCode,
            versionName = versionName,
            apkUrl = apkUrl,
            notes = notes
        )
    }

    override fun toJson(writer: JsonWriter, value: AppVersionResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        // Keys are written back in snake_case, so output parsed by fromJson round-trips to an
        // equal object.
        writer.name("version_code")
        nullableIntAdapter.toJson(writer, value.versionCode)
        writer.name("version_name")
        nullableStringAdapter.toJson(writer, value.versionName)
        writer.name("apk_url")
        nullableStringAdapter.toJson(writer, value.apkUrl)
        writer.name("notes")
        nullableStringAdapter.toJson(writer, value.notes)
        writer.endObject()
    }
}
