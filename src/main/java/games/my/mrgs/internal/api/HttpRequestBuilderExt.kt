/*
 * Kotlin DSL shortcuts for HttpRequest.Builder, each wrapping one of the builder's own setters and
 * returning the builder for chaining. retry and timeout apply the caller's block to a fresh
 * Configuration. The post variants turn bytes, text, a lambda's string or JSON into a body with an
 * optional media type.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import org.json.JSONArray
import org.json.JSONObject

/**
 * The block runs after Configuration's init has set the defaults, so it only needs to override
 * what differs. Those defaults are three retries, retrying on 5xx, retrying on non-timeout
 * exceptions, and exponential delay.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.retry(
    block: HttpRequestRetry.Configuration.() -> Unit
): HttpRequest.Builder = retryConfiguration(
    HttpRequestRetry.Configuration().apply(block)
)

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.timeout(
    block: HttpTimeout.Configuration.() -> Unit
): HttpRequest.Builder = timeoutConfiguration(
    HttpTimeout.Configuration().apply(block).build()
)

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.post(
    contentType: MediaType? = null,
    content: ByteArray
): HttpRequest.Builder = post(HttpRequest.Body.create(contentType, content))

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.post(
    contentType: MediaType? = null,
    content: String
): HttpRequest.Builder = post(HttpRequest.Body.create(contentType, content))

/**
 * block is called immediately while the builder is being set up, not later when the request is
 * sent.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.postString(
    contentType: MediaType? = null,
    block: () -> String
): HttpRequest.Builder = post(HttpRequest.Body.create(contentType, block()))

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.post(
    contentType: MediaType? = null,
    content: JSONObject
): HttpRequest.Builder = post(HttpRequest.Body.create(contentType, content.toString()))

/**
 * Starts from an empty JSONObject, so the body holds only what block adds; an empty block gives
 * {}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.postJsonObject(
    contentType: MediaType? = null,
    block: JSONObject.() -> Unit
): HttpRequest.Builder = post(HttpRequest.Body.create(contentType, JSONObject().apply(block).toString()))

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.post(
    contentType: MediaType? = null,
    content: JSONArray
): HttpRequest.Builder = post(HttpRequest.Body.create(contentType, content.toString()))

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest.Builder.postJsonArray(
    contentType: MediaType? = null,
    block: JSONArray.() -> Unit
): HttpRequest.Builder = post(HttpRequest.Body.create(contentType, JSONArray().apply(block).toString()))
