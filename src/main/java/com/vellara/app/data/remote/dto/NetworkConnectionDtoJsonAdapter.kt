/*
 * Reads and writes NetworkConnectionDto as JSON one key at a time. fromJson matches each key
 * against options, reads its value with the adapter for that type, and builds the object only
 * after the closing brace. As a result, an explicit null for a required key fails at once, while a
 * missing required key fails at the end. toJson writes all seven keys in a fixed order.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ktlint", "detekt", "warnings")
class NetworkConnectionDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NetworkConnectionDto>() {
  /**
   * The position of each name is the index selectName returns, so this order must match cases 0 to
   * 6 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("protocol",
      "local_address", "local_port", "remote_address", "state", "pid", "process_name")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "protocol")

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "localPort")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "remoteAddress")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "pid")

  /**
   * The capacity 42 is exactly the result's length: 21 for the prefix with its parenthesis, 20 for
   * the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("NetworkConnectionDto").append(')') }

  /**
   * Each local starts null so an absent key can be told apart after the loop. A key that appears
   * twice is simply overwritten, so its last value wins.
   */
  override fun fromJson(reader: JsonReader): NetworkConnectionDto {
    var protocol: String? = null
    var localAddress: String? = null
    var localPort: Int? = null
    var remoteAddress: String? = null
    var state: String? = null
    var pid: Int? = null
    var processName: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required key throws here and names both the property and the JSON key.
        // For example, {"protocol":null} fails before any later key is read.
        0 -> protocol = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("protocol", "protocol", reader)
        1 -> localAddress = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("localAddress", "local_address", reader)
        2 -> localPort = intAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("localPort", "local_port", reader)
        // Nullable properties treat a JSON null and an absent key alike and stay null.
        3 -> remoteAddress = nullableStringAdapter.fromJson(reader)
        4 -> state = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("state", "state", reader)
        5 -> pid = nullableIntAdapter.fromJson(reader)
        6 -> processName = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // A -1 from selectName means the name is not in options, so the name and its whole
          // value, even a nested object, are skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required local still null was never present, so missingProperty throws. An object
    // holding only protocol and state fails on localAddress, which is checked first.
    return NetworkConnectionDto(
        protocol = protocol ?: throw Util.missingProperty("protocol", "protocol", reader),
        localAddress = localAddress ?: throw Util.missingProperty("localAddress", "local_address", reader),
        localPort = localPort ?: throw Util.missingProperty("localPort", "local_port", reader),
        remoteAddress = remoteAddress,
        state = state ?: throw Util.missingProperty("state", "state", reader),
        pid = pid,
        processName = processName,
    )
  }

  override fun toJson(writer: JsonWriter, value_: NetworkConnectionDto?) {
    // A null value throws instead of producing JSON null. Callers needing that must wrap this
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("protocol")
    stringAdapter.toJson(writer, value_.protocol)
    writer.name("local_address")
    stringAdapter.toJson(writer, value_.localAddress)
    writer.name("local_port")
    intAdapter.toJson(writer, value_.localPort)
    writer.name("remote_address")
    nullableStringAdapter.toJson(writer, value_.remoteAddress)
    writer.name("state")
    stringAdapter.toJson(writer, value_.state)
    writer.name("pid")
    nullableIntAdapter.toJson(writer, value_.pid)
    writer.name("process_name")
    nullableStringAdapter.toJson(writer, value_.processName)
    writer.endObject()
  }
}
