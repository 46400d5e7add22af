package com.vellara.app.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CleanResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CleanResponse>() {
    /**
     * Key order must match the when-branch indices in fromJson. Reordering here without
     * renumbering those branches reads values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "root_method",
        "port", "candidate_ports", "actions", "alerts", "harden_actions", "credits_remaining")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "status")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "rootMethod")

    /**
     * Shared by port and credits_remaining, since both are nullable integers.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "port")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(), "candidatePorts")

    private val nullableListOfCleanActionDtoAdapter: JsonAdapter<List<CleanActionDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CleanActionDto::class.java),
        emptySet(), "actions")

    private val nullableListOfCleanAlertDtoAdapter: JsonAdapter<List<CleanAlertDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CleanAlertDto::class.java),
        emptySet(), "alerts")

    private val nullableListOfHardenActionDtoAdapter: JsonAdapter<List<HardenActionDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HardenActionDto::class.java),
        emptySet(), "hardenActions")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("CleanResponse").append(')') }

    /**
     * Only status is required. Any other key that is absent or explicitly null leaves its field
     * null, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): CleanResponse {
        var status: String? = null
        var rootMethod: String? = null
        var port: Int? = null
        var candidatePorts: List<Int>? = null
        var actions: List<CleanActionDto>? = null
        var alerts: List<CleanAlertDto>? = null
        var hardenActions: List<HardenActionDto>? = null
        var creditsRemaining: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for status fails here. This error differs from the
                // missing-key error raised after the loop.
                0 -> status = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("status", "status", reader)
                1 -> rootMethod = this.nullableStringAdapter.fromJson(reader)
                2 -> port = this.nullableIntAdapter.fromJson(reader)
                3 -> candidatePorts = this.nullableListOfIntAdapter.fromJson(reader)
                4 -> actions = this.nullableListOfCleanActionDtoAdapter.fromJson(reader)
                5 -> alerts = this.nullableListOfCleanAlertDtoAdapter.fromJson(reader)
                6 -> hardenActions = this.nullableListOfHardenActionDtoAdapter.fromJson(reader)
                7 -> creditsRemaining = this.nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Keys not in options are skipped along with their values, so extra fields
                    // never make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // status can only still be null here if its key never appeared.
        return CleanResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            rootMethod = rootMethod,
            port = port,
            candidatePorts = candidatePorts,
            actions = actions,
            alerts = alerts,
            hardenActions = hardenActions,
            creditsRemaining = creditsRemaining,
        )
    }

    /**
     * Writes every property under the same snake_case names that fromJson reads, so the output can
     * be parsed back.
     */
    override fun toJson(writer: JsonWriter, value_: CleanResponse?) {
        // To handle a null response, wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        this.stringAdapter.toJson(writer, value_.status)
        writer.name("root_method")
        this.nullableStringAdapter.toJson(writer, value_.rootMethod)
        writer.name("port")
        this.nullableIntAdapter.toJson(writer, value_.port)
        writer.name("candidate_ports")
        this.nullableListOfIntAdapter.toJson(writer, value_.candidatePorts)
        writer.name("actions")
        this.nullableListOfCleanActionDtoAdapter.toJson(writer, value_.actions)
        writer.name("alerts")
        this.nullableListOfCleanAlertDtoAdapter.toJson(writer, value_.alerts)
        writer.name("harden_actions")
        this.nullableListOfHardenActionDtoAdapter.toJson(writer, value_.hardenActions)
        writer.name("credits_remaining")
        this.nullableIntAdapter.toJson(writer, value_.creditsRemaining)
        writer.endObject()
    }
}
