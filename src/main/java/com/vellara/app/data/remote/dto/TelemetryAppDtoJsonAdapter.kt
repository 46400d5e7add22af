/*
 * Converts between TelemetryAppDto and a JSON object with the keys "package" and "is_system",
 * using the String and Boolean adapters taken from the Moshi instance given at construction.
 * fromJson reads the object in a single pass: each key is matched against the options table, the
 * matching delegate parses the value, and the DTO is built only after endObject, so both keys must
 * be present. toJson writes the same two keys in a fixed order.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TelemetryAppDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TelemetryAppDto>() {

    /**
     * The position of each name here is the index that selectName returns, so it must match the
     * branch numbers in fromJson: "package" is 0 and "is_system" is 1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "package",
            "is_system"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "packageName"
        )

    /**
     * javaPrimitiveType asks Moshi for the adapter of primitive boolean. Kotlin's Boolean always
     * maps to one, so the non-null assertion cannot fail.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType!!,
            emptySet(),
            "isSystem"
        )

    /**
     * The capacity is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
     * 15 for the type name and 1 for ')' make 37.
     */
    override fun toString(): String =
        buildString(37) {
            append("GeneratedJsonAdapter(")
            append("TelemetryAppDto")
            append(')')
        }

    override fun fromJson(reader: JsonReader): TelemetryAppDto {
        // A null local means the key has not been read yet. If a key appears twice, the later
        // value overwrites the earlier one.
        var packageName: String? = null
        var isSystem: Boolean? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    packageName = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails here with unexpectedNull, so it is reported
                    // differently from an absent key, which is caught after the loop.
                    if (packageName == null) {
                        throw Util.unexpectedNull(
                            "packageName",
                            "package",
                            reader
                        )
                    }
                }

                1 -> {
                    isSystem = booleanAdapter.fromJson(reader)
                    if (isSystem == null) {
                        throw Util.unexpectedNull(
                            "isSystem",
                            "is_system",
                            reader
                        )
                    }
                }

                -1 -> {
                    // When selectName returns -1, the key and its whole value are both discarded.
                    // For example, {"package":"a","x":[1],"is_system":false} gives ("a", false).
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Absence is checked only after the whole object has been consumed. For example,
        // {"package":"a"} throws missingProperty for isSystem.
        return TelemetryAppDto(
            packageName = packageName
                ?: throw Util.missingProperty(
                    "packageName",
                    "package",
                    reader
                ),
            isSystem = isSystem
                ?: throw Util.missingProperty(
                    "isSystem",
                    "is_system",
                    reader
                )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: TelemetryAppDto?
    ) {
        val value = value_
            ?: throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )

        writer.beginObject()

        writer.name("package")
        stringAdapter.toJson(
            writer,
            value.packageName
        )

        writer.name("is_system")
        booleanAdapter.toJson(
            writer,
            value.isSystem
        )

        writer.endObject()
    }
}
