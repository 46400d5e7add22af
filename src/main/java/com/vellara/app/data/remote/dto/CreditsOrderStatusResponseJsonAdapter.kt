/*
 * Converts CreditsOrderStatusResponse to and from JSON with Moshi. fromJson walks the object once,
 * matches each key to an index in options, and hands the value to a per-type adapter before
 * building the data class. toJson writes the three keys in a fixed order. Only status is required,
 * so it is the only field whose absence or JSON null stops parsing.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreditsOrderStatusResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreditsOrderStatusResponse>() {

    /**
     * Key order fixes the indices that selectName returns: 0 is status, 1 is order_status and 2 is
     * credits_available, so reordering these keys breaks the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "order_status", "credits_available")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "status")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "orderStatus")

    /**
     * The boxed Integer type lets a JSON null read as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "creditsAvailable")

    override fun toString(): String = "GeneratedJsonAdapter(CreditsOrderStatusResponse)"

    override fun fromJson(reader: JsonReader): CreditsOrderStatusResponse {
        // Locals start as null so that a key absent from the JSON can be detected after the loop.
        var status: String? = null
        var orderStatus: String? = null
        var creditsAvailable: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                // An explicit null for status fails here with unexpectedNull, while an absent
                // status fails later with missingProperty.
                0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                1 -> orderStatus = nullableStringAdapter.fromJson(reader)
                2 -> creditsAvailable = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // -1 marks a name not in options; skipping both the name and the value lets
                    // {"status":"ok","extra":1} still parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // If order_status or credits_available was absent, it stays null here.
        return CreditsOrderStatusResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            orderStatus = orderStatus,
            creditsAvailable = creditsAvailable
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreditsOrderStatusResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // A null orderStatus or creditsAvailable goes to the writer as a null value, so whether it
        // appears as null or is dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("order_status")
        nullableStringAdapter.toJson(writer, value_.orderStatus)
        writer.name("credits_available")
        nullableIntAdapter.toJson(writer, value_.creditsAvailable)
        writer.endObject()
    }
}
