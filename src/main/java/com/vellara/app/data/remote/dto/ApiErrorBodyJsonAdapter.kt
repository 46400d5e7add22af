/*
 * Reads and writes ApiErrorBody as JSON by hand. fromJson walks the object's keys, matches each
 * against a fixed name list and stores values in locals. It builds the object only after
 * endObject, so a missing status is caught there. toJson always emits the three keys in a fixed
 * order.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused", "ArrayInDataClass", "RedundantVisibilityModifier", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER", "CAST_NEVER_SUCCEEDS", "LocalVariableName", "RedundantExplicitType")
class ApiErrorBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApiErrorBody>() {
    /**
     * The order here sets the indices that selectName returns: status 0, message 1, code 2.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("status", "message", "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")

    /**
     * Both message and code use this adapter, since both are optional strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "message")

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("ApiErrorBody").append(')') }

    override fun fromJson(reader: JsonReader): ApiErrorBody {
        var status: String? = null
        var message: String? = null
        var code: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit "status": null fails at once, while an absent status is caught only
                // after the whole object is read.
                0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> code = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ApiErrorBody(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            message = message,
            code = code
        )
    }

    override fun toJson(writer: JsonWriter, value: ApiErrorBody?) {
        // Null values are refused here; wrapping the adapter with nullSafe() handles them instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        // Whether a null message or code is written as null or dropped depends on the writer's
        // serializeNulls setting.
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value.code)
        writer.endObject()
    }
}
