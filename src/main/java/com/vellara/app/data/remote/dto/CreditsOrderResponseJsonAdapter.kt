/*
 * Converts CreditsOrderResponse to and from JSON with snake_case keys. Only status is mandatory:
 * it uses a non-null String adapter, and its absence fails after the object is read. The five
 * other fields use nullable adapters and stay null when the key is missing or holds JSON null.
 * Unknown keys are skipped, and writing emits every key in declaration order.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreditsOrderResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreditsOrderResponse>() {
    private val options = JsonReader.Options.of("status", "order_id", "qr_payload", "amount", "currency", "expires_at")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "status")

    /**
     * One nullable String adapter is shared by order_id, qr_payload, currency and expires_at.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "orderId")

    /**
     * The boxed Integer type lets a JSON null for amount become null instead of failing.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "amount")

    override fun toString(): String = "GeneratedJsonAdapter(CreditsOrderResponse)"
    override fun fromJson(reader: JsonReader): CreditsOrderResponse {
        reader.beginObject()
        var status: String? = null
        var orderId: String? = null
        var qrPayload: String? = null
        var amount: Int? = null
        var currency: String? = null
        var expiresAt: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null status is rejected here even though the other fields accept
                    // null, so a body whose status is null fails with the field named in the
                    // error.
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                }
                1 -> {
                    orderId = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    qrPayload = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    amount = nullableIntAdapter.fromJson(reader)
                }
                4 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    expiresAt = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The status check is the only one that can fail at construction; the other values pass
        // through unchanged.
        return CreditsOrderResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            orderId = orderId,
            qrPayload = qrPayload,
            amount = amount,
            currency = currency,
            expiresAt = expiresAt
        )
    }

    /**
     * Null fields are handed to the nullable adapters as null; whether the key then appears in the
     * output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: CreditsOrderResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("order_id")
        nullableStringAdapter.toJson(writer, value_.orderId)
        writer.name("qr_payload")
        nullableStringAdapter.toJson(writer, value_.qrPayload)
        writer.name("amount")
        nullableIntAdapter.toJson(writer, value_.amount)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("expires_at")
        nullableStringAdapter.toJson(writer, value_.expiresAt)
        writer.endObject()
    }
}
