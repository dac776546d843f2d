/*
 * Models the four ways a load can fail, each with a fixed snake_case label from toString; the
 * request error carries the HTTP error and no-fill carries the load result.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.HttpError

sealed class LoadFailure {
    object NoAdRepositoryError : LoadFailure() {
        override fun toString() = "no_ad_repository_error"
    }

    data class RequestError(val httpError: HttpError) : LoadFailure() {
        override fun toString() = "request_error"
    }

    object CacheError :
        LoadFailure() {
        override fun toString() = "cache_error"
    }

    data class NoFill(val loadResult: LoadResult2) : LoadFailure() {
        override fun toString() = "no_fill"
    }
}
