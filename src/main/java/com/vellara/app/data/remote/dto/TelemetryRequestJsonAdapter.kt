/*
 * Converts between TelemetryRequest and a JSON object holding a device id, a collection time and
 * two arrays of nested DTOs. Field values go to delegates resolved from Moshi at construction: a
 * single String adapter serves both string fields, and list adapters handle "apps" and "traffic",
 * so element parsing depends on whatever adapters that Moshi instance has for the element types.
 * fromJson fills nullable locals while it walks the keys, then requires all four of them. toJson
 * writes the keys in a fixed order.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TelemetryRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TelemetryRequest>() {

    /**
     * The indices here drive the when in fromJson: device_id is 0, collected_at 1, apps 2 and
     * traffic 3. Reordering the names without renumbering the branches would put values into the
     * wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "device_id",
            "collected_at",
            "apps",
            "traffic"
        )

    /**
     * This one adapter reads and writes both device_id and collected_at. collected_at stays an
     * unparsed string, so no date format is checked here.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "deviceId"
        )

    /**
     * Types.newParameterizedType builds the generic List<TelemetryAppDto> type, which Moshi needs
     * in order to pick a list adapter whose elements are decoded as TelemetryAppDto.
     */
    private val listOfTelemetryAppDtoAdapter:
            JsonAdapter<List<TelemetryAppDto>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                TelemetryAppDto::class.java
            ),
            emptySet(),
            "apps"
        )

    private val listOfTelemetryTrafficDtoAdapter:
            JsonAdapter<List<TelemetryTrafficDto>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                TelemetryTrafficDto::class.java
            ),
            emptySet(),
            "traffic"
        )

    /**
     * The capacity 38 is 21 for the prefix, plus 16 for "TelemetryRequest", plus 1 for ')'.
     */
    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(")
            append("TelemetryRequest")
            append(')')
        }

    override fun fromJson(
        reader: JsonReader
    ): TelemetryRequest {
        // All four locals start as null to mean "not seen". They are checked only after endObject,
        // so the JSON keys may arrive in any order.
        var deviceId: String? = null
        var collectedAt: String? = null
        var apps: List<TelemetryAppDto>? = null
        var traffic: List<TelemetryTrafficDto>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    deviceId = stringAdapter.fromJson(reader)

                    if (deviceId == null) {
                        throw Util.unexpectedNull(
                            "deviceId",
                            "device_id",
                            reader
                        )
                    }
                }

                1 -> {
                    collectedAt = stringAdapter.fromJson(reader)

                    if (collectedAt == null) {
                        throw Util.unexpectedNull(
                            "collectedAt",
                            "collected_at",
                            reader
                        )
                    }
                }

                2 -> {
                    apps = listOfTelemetryAppDtoAdapter.fromJson(reader)

                    // An empty array [] is accepted and gives an empty list. Only JSON null is
                    // rejected here, and a missing key is rejected later.
                    if (apps == null) {
                        throw Util.unexpectedNull(
                            "apps",
                            "apps",
                            reader
                        )
                    }
                }

                3 -> {
                    traffic =
                        listOfTelemetryTrafficDtoAdapter.fromJson(reader)

                    if (traffic == null) {
                        throw Util.unexpectedNull(
                            "traffic",
                            "traffic",
                            reader
                        )
                    }
                }

                -1 -> {
                    // Unknown keys are skipped together with their whole value, including nested
                    // objects or arrays, so extra fields sent by the server do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // A missing key is reported by its Kotlin name and its JSON name. For example, an object
        // without "traffic" throws missingProperty("traffic", "traffic", reader) even when the
        // other three keys are valid.
        return TelemetryRequest(
            deviceId = deviceId
                ?: throw Util.missingProperty(
                    "deviceId",
                    "device_id",
                    reader
                ),
            collectedAt = collectedAt
                ?: throw Util.missingProperty(
                    "collectedAt",
                    "collected_at",
                    reader
                ),
            apps = apps
                ?: throw Util.missingProperty(
                    "apps",
                    "apps",
                    reader
                ),
            traffic = traffic
                ?: throw Util.missingProperty(
                    "traffic",
                    "traffic",
                    reader
                )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: TelemetryRequest?
    ) {
        // This adapter does not accept null itself. Callers that need to write null must wrap it
        // with nullSafe(), as the message says.
        val value = value_
            ?: throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )

        writer.beginObject()

        writer.name("device_id")
        stringAdapter.toJson(
            writer,
            value.deviceId
        )

        writer.name("collected_at")
        stringAdapter.toJson(
            writer,
            value.collectedAt
        )

        // Each list is written by its delegate as a JSON array, element by element, through the
        // element adapter that Moshi resolved.
        writer.name("apps")
        listOfTelemetryAppDtoAdapter.toJson(
            writer,
            value.apps
        )

        writer.name("traffic")
        listOfTelemetryTrafficDtoAdapter.toJson(
            writer,
            value.traffic
        )

        writer.endObject()
    }
}
