/*
 * Converts between TelemetryTrafficDto and a JSON object holding a uid, a package name and the
 * received and transmitted byte counts. At construction it obtains Int, String and Long delegates
 * from Moshi, and the Long adapter is shared by both byte fields. fromJson matches keys through
 * the options table into nullable locals and then builds the DTO only if all four keys were
 * present. toJson writes them back in the same key order.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TelemetryTrafficDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TelemetryTrafficDto>() {

    /**
     * The index of each name is the branch number in fromJson: uid 0, package 1, rx_bytes 2 and
     * tx_bytes 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "uid",
            "package",
            "rx_bytes",
            "tx_bytes"
        )

    /**
     * Primitive int is requested, so the non-null assertion on javaPrimitiveType always holds for
     * Kotlin's Int.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType!!,
            emptySet(),
            "uid"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "packageName"
        )

    /**
     * One Long adapter serves both rx_bytes and tx_bytes. The byte counters are 64-bit, while uid
     * goes through the separate Int adapter.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.javaPrimitiveType!!,
            emptySet(),
            "rxBytes"
        )

    /**
     * The capacity 41 is 21 for the prefix, plus 19 for "TelemetryTrafficDto", plus 1 for ')'.
     */
    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(")
            append("TelemetryTrafficDto")
            append(')')
        }

    override fun fromJson(
        reader: JsonReader
    ): TelemetryTrafficDto {
        // Each null local marks a key that has not been read yet. The primitive types are boxed
        // here so that "absent" can be told apart from a value of 0.
        var uid: Int? = null
        var packageName: String? = null
        var rxBytes: Long? = null
        var txBytes: Long? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    uid = intAdapter.fromJson(reader)

                    if (uid == null) {
                        throw Util.unexpectedNull(
                            "uid",
                            "uid",
                            reader
                        )
                    }
                }

                1 -> {
                    packageName = stringAdapter.fromJson(reader)

                    if (packageName == null) {
                        throw Util.unexpectedNull(
                            "packageName",
                            "package",
                            reader
                        )
                    }
                }

                2 -> {
                    rxBytes = longAdapter.fromJson(reader)

                    // A byte count of 0 is valid and is stored. Only JSON null triggers
                    // unexpectedNull.
                    if (rxBytes == null) {
                        throw Util.unexpectedNull(
                            "rxBytes",
                            "rx_bytes",
                            reader
                        )
                    }
                }

                3 -> {
                    txBytes = longAdapter.fromJson(reader)

                    if (txBytes == null) {
                        throw Util.unexpectedNull(
                            "txBytes",
                            "tx_bytes",
                            reader
                        )
                    }
                }

                -1 -> {
                    // Keys not in the options table are dropped with their values. For example,
                    // {"uid":10,"package":"p","rx_bytes":5,"tx_bytes":0,"tag":"x"} gives (10, "p",
                    // 5, 0).
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Missing keys are checked in declaration order, so when several are absent, only the
        // first one (uid first) is reported.
        return TelemetryTrafficDto(
            uid = uid
                ?: throw Util.missingProperty(
                    "uid",
                    "uid",
                    reader
                ),
            packageName = packageName
                ?: throw Util.missingProperty(
                    "packageName",
                    "package",
                    reader
                ),
            rxBytes = rxBytes
                ?: throw Util.missingProperty(
                    "rxBytes",
                    "rx_bytes",
                    reader
                ),
            txBytes = txBytes
                ?: throw Util.missingProperty(
                    "txBytes",
                    "tx_bytes",
                    reader
                )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: TelemetryTrafficDto?
    ) {
        // Null input is rejected so that the object writer below can always read the four
        // properties of a real value.
        val value = value_
            ?: throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )

        // The output always has exactly the four keys, in options order, whatever order they had
        // in the parsed input.
        writer.beginObject()

        writer.name("uid")
        intAdapter.toJson(
            writer,
            value.uid
        )

        writer.name("package")
        stringAdapter.toJson(
            writer,
            value.packageName
        )

        writer.name("rx_bytes")
        longAdapter.toJson(
            writer,
            value.rxBytes
        )

        writer.name("tx_bytes")
        longAdapter.toJson(
            writer,
            value.txBytes
        )

        writer.endObject()
    }
}
