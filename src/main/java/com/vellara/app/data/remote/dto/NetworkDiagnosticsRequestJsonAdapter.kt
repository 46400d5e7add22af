/*
 * Reads and writes NetworkDiagnosticsRequest as JSON. Each connection in the list is handed to the
 * adapter Moshi supplies for NetworkConnectionDto, so the rules of that adapter apply to every
 * element. All three keys are required: a JSON null throws while the key is read, and an absent
 * key throws after the object closes.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("ktlint", "detekt", "warnings")
class NetworkDiagnosticsRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NetworkDiagnosticsRequest>() {
  /**
   * The position of each name is the index selectName returns, so this order must match cases 0 to
   * 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "collected_at",
      "connections")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "deviceId")

  /**
   * Built from List<NetworkConnectionDto> as a parameterized type, so Moshi resolves the element
   * adapter, not a raw list.
   */
  private val listOfNetworkConnectionDtoAdapter: JsonAdapter<List<NetworkConnectionDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, NetworkConnectionDto::class.java),
      emptySet(), "connections")

  /**
   * The capacity 47 is the result's length: 21 for the prefix, 25 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("NetworkDiagnosticsRequest").append(')') }

  override fun fromJson(reader: JsonReader): NetworkDiagnosticsRequest {
    var deviceId: String? = null
    var collectedAt: String? = null
    var connections: List<NetworkConnectionDto>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> deviceId = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
        1 -> collectedAt = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("collectedAt", "collected_at", reader)
        // An empty JSON array is accepted here and yields an empty list; only null or a missing
        // key fails.
        2 -> connections = listOfNetworkConnectionDtoAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("connections", "connections", reader)
        -1 -> {
          // Unknown keys and their full values are skipped, so extra fields in the input are
          // ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return NetworkDiagnosticsRequest(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
        collectedAt = collectedAt ?: throw Util.missingProperty("collectedAt", "collected_at", reader),
        connections = connections ?: throw Util.missingProperty("connections", "connections", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: NetworkDiagnosticsRequest?) {
    // A null value throws; nullSafe() is needed to write JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("collected_at")
    stringAdapter.toJson(writer, value_.collectedAt)
    writer.name("connections")
    listOfNetworkConnectionDtoAdapter.toJson(writer, value_.connections)
    writer.endObject()
  }
}
