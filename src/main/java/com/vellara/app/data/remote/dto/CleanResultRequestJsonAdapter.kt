/*
 * Converts CleanResultRequest to and from a JSON object whose keys are device_id, results and
 * method_used. Both directions use child adapters taken from the Moshi instance at construction.
 * One String adapter serves both text fields, and a List adapter handles the results array element
 * by element. Reading collects each field into a local and builds the object only after the
 * closing brace is consumed. Writing emits all three keys in a fixed order.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CleanResultRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CleanResultRequest>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches below
     * must keep this numbering.
     */
    private val options = JsonReader.Options.of("device_id", "results", "method_used")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "deviceId")

    private val listOfCleanResultActionDtoAdapter = moshi.adapter<List<CleanResultActionDto>>(Types.newParameterizedType(List::class.java, CleanResultActionDto::class.java), emptySet(), "results")

    override fun toString(): String = "GeneratedJsonAdapter(CleanResultRequest)"
    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value. A field given
     * as JSON null fails at once, while one that never appears fails only after endObject.
     */
    override fun fromJson(reader: JsonReader): CleanResultRequest {
        reader.beginObject()
        var deviceId: String? = null
        var results: List<CleanResultActionDto>? = null
        var methodUsed: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                }
                1 -> {
                    results = listOfCleanResultActionDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results", "results", reader)
                }
                2 -> {
                    methodUsed = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("methodUsed", "method_used",
                            reader)
                }
                -1 -> {
                    // Unknown keys come back as index -1 and are dropped together with their whole
                    // value, nested or not, so extra fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CleanResultRequest(
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
            results = results ?: throw Util.missingProperty("results", "results", reader),
            methodUsed = methodUsed ?: throw Util.missingProperty("methodUsed", "method_used", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CleanResultRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("results")
        listOfCleanResultActionDtoAdapter.toJson(writer, value_.results)
        writer.name("method_used")
        stringAdapter.toJson(writer, value_.methodUsed)
        writer.endObject()
    }
}
