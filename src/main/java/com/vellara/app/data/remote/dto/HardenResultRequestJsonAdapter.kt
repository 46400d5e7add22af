/*
 * Converts HardenResultRequest to and from a JSON object with device_id and results keys, using a
 * String adapter and a List<HardenResultActionDto> adapter taken from the Moshi instance. fromJson
 * collects both values in any order and skips unknown names. It builds the request only after
 * endObject. toJson requires a non-null value and writes device_id before results.
 */
package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class HardenResultRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HardenResultRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "results")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  /**
   * Types.newParameterizedType carries the element type, so Moshi resolves an adapter that reads
   * each list element as a HardenResultActionDto.
   */
  private val listOfHardenResultActionDtoAdapter: JsonAdapter<List<HardenResultActionDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HardenResultActionDto::class.java),
      emptySet(), "results")

  public override fun toString(): String = "GeneratedJsonAdapter(HardenResultRequest)"

  public override fun fromJson(reader: JsonReader): HardenResultRequest {
    var deviceId: String? = null
    var results: List<HardenResultActionDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is device_id and 1 is results, following the order in options. A JSON null for
      // either throws here, and a repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "device_id", reader)
        1 -> results = listOfHardenResultActionDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("results", "results", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is detected only here, after the whole object has been consumed.
    return HardenResultRequest(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: HardenResultRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("results")
    listOfHardenResultActionDtoAdapter.toJson(writer, value_.results)
    writer.endObject()
  }
}
