/*
 * Moshi adapter for HardenResultActionDto, where all three fields are required. fromJson reads the
 * object in one pass and maps each key through options to the string, int or boolean adapter. It
 * ignores unknown keys and then checks that every field arrived. toJson emits type, port and ok in
 * that order.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HardenResultActionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<HardenResultActionDto>() {

    /**
     * Positions 0, 1 and 2 here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "port", "ok")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "port")

    /**
     * The primitive Boolean adapter accepts only JSON true or false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "ok")

    override fun toString(): String = "GeneratedJsonAdapter(HardenResultActionDto)"

    override fun fromJson(reader: JsonReader): HardenResultActionDto {
        var type: String? = null
        var port: Int? = null
        // All three locals start as null, so after the loop a null means that key never appeared.
        var ok: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the last value is kept.
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> port = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("port", "port", reader)
                2 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                -1 -> {
                    // Skipping the value as well as the name keeps the reader aligned on the next
                    // key, even when the unknown value is a nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, {"type":"x","port":22} has no ok key, so it throws through missingProperty
        // for ok.
        return HardenResultActionDto(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            port = port ?: throw Util.missingProperty("port", "port", reader),
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HardenResultActionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Nothing here is nullable, so all three keys are always written.
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("port")
        intAdapter.toJson(writer, value_.port)
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.endObject()
    }
}
