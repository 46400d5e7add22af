/*
 * Reads and writes HardenActionDto JSON with Moshi. fromJson scans the keys once and routes each
 * matched value by its options index to the string or int adapter. It skips unknown keys and then
 * requires both fields. toJson always writes type and then port.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HardenActionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<HardenActionDto>() {

    /**
     * Index 0 is type and index 1 is port, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "port")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * A JSON null for port, or a missing port, stops parsing.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "port")

    override fun toString(): String = "GeneratedJsonAdapter(HardenActionDto)"

    override fun fromJson(reader: JsonReader): HardenActionDto {
        var type: String? = null
        var port: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is overwritten, so the last value wins.
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> port = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("port", "port", reader)
                -1 -> {
                    // Unknown keys are skipped, so {"type":"x","port":22,"note":"y"} parses to
                    // type x and port 22.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key never seen throws through missingProperty, which differs from the unexpectedNull
        // error raised for an explicit null.
        return HardenActionDto(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            port = port ?: throw Util.missingProperty("port", "port", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HardenActionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("port")
        intAdapter.toJson(writer, value_.port)
        writer.endObject()
    }
}
