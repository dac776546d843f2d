/*
 * Holds the error details that Gson writes out under the SerializedName keys. Unlike ErrorReport,
 * stacktrace and toggles are non-null, so callers must pass empty collections rather than null.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.google.gson.annotations.SerializedName

class ErrorDetailsDto(

    @SerializedName("event_timestamp")
    val timestamp: Long,

    @SerializedName("type")
    val type: String,

    @SerializedName("component")
    val component: String?,

    @SerializedName("thread_count")
    val threadCount: Int?,

    @SerializedName("message")
    val message: String?,

    @SerializedName("stacktrace")
    val stacktrace: List<String>,

    @SerializedName("toggles")
    val toggles: Set<String>,
)
