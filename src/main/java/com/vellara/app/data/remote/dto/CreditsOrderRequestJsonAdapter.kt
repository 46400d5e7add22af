/*
 * Reads and writes CreditsOrderRequest as a JSON object with device_id, quantity and provider.
 * Reading collects values into locals and tracks in mask0 whether quantity was present, because
 * the data class gives quantity a default that only a Kotlin constructor call can apply. When
 * quantity came in, the plain constructor is called. When it did not, the default-arguments
 * constructor is found by reflection, cached in constructorRef, and invoked with the mask. Writing
 * always emits all three keys.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreditsOrderRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreditsOrderRequest>() {
    private val options = JsonReader.Options.of("device_id", "quantity", "provider")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "deviceId")

    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "quantity")

    @Volatile
    private var constructorRef: Constructor<CreditsOrderRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CreditsOrderRequest)"
    override fun fromJson(reader: JsonReader): CreditsOrderRequest {
        var deviceId: String? = null
        // 0 only fills the primitive slot; when quantity is absent the constructor ignores it and
        // applies the default 1.
        var quantity: Int? = 0
        var provider: String? = null
        // Each set bit marks a constructor parameter that should take its default, so -1 starts
        // with every bit set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                }
                1 -> {
                    quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity", "quantity", reader)
                    // Clears bit 1, the quantity parameter: -1 and 0xfffffffd gives 0xfffffffd,
                    // which the check below matches.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    provider = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provider", "provider", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffd.toInt()) {
            return CreditsOrderRequest(
                deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
                quantity = quantity!!,
                provider = provider ?: throw Util.missingProperty("provider", "provider", reader)
            )
        }
        val localConstructor = constructorRef ?:
        CreditsOrderRequest::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        return localConstructor.newInstance(
            deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
            quantity,
            provider ?: throw Util.missingProperty("provider", "provider", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreditsOrderRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("quantity")
        intAdapter.toJson(writer, value_.quantity)
        writer.name("provider")
        stringAdapter.toJson(writer, value_.provider)
        writer.endObject()
    }
}
