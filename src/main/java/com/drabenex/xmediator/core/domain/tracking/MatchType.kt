package com.drabenex.xmediator.core.domain.tracking

/**
 * The kinds of tracked ad events; value is the event name sent to the back end and named in its
 * events configuration.
 */
enum class MatchType(val value: String) {
    MatchedRequest("matched_request"),
    UnmatchedRequest("unmatched_request"),
    Impression("impression"),
    ImpressionError("impression_error"),
    Click("click"),
}
