/*
 * Turns waterfall HTTP calls into Either results. Both fetch methods hand their Retrofit post to
 * call, which maps thrown exceptions and unsuccessful or empty answers to HttpError, and otherwise
 * converts the DTO with toWaterfall. The ad type and lifecycle for that conversion come from the
 * WaterfallFetch, not from the response. toWaterfall fills absent optional fields with defaults;
 * for example, auto_refresh 30000 with no autoload delay gives Milliseconds(30000, 0).
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.banner.RefreshInterval
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.cacheKeysOf
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import retrofit2.Response

/**
 * A waterfall request body with what the answer is read against: the placement and ad type (sent
 * as headers) and the lifecycle the waterfall belongs to.
 */
internal class WaterfallFetch<T>(
    val body: T,
    val placementId: String,
    val adType: AdType,
    val lifecycleInfo: LifecycleInfo,
)

/**
 * Fetches waterfalls from the back end: POST xmediator/waterfall for the first request of a
 * lifecycle, POST xmediator/waterfall/next for a next phase. A non-2xx answer, a missing body or
 * a failed call becomes an HttpError.
 */
class WaterfallRepository internal constructor(private val api: WaterfallApi) {

    internal suspend fun fetchWaterfall(request: WaterfallFetch<WaterfallRequestDTO>): Either<HttpError, Waterfall> =
        call(request) { api.postWaterfall(request.body, request.placementId, request.adType.value) }

    internal suspend fun fetch(request: WaterfallFetch<WaterfallResultRequestDTO>): Either<HttpError, Waterfall> =
        call(request) { api.postNextWaterfall(request.body, request.placementId, request.adType.value) }

    /**
     * The catch order matters. CancellationException is itself an Exception, so without the first
     * branch a cancelled load would come back as an Unexpected error instead of stopping the
     * coroutine. SocketTimeoutException must likewise come before the general branch to keep its
     * own error.
     */
    private suspend fun call(
        request: WaterfallFetch<*>,
        post: suspend () -> Response<WaterfallResponseDTO>,
    ): Either<HttpError, Waterfall> {
        val response = try {
            post()
        } catch (e: CancellationException) {
            throw e
        } catch (e: SocketTimeoutException) {
            return error(HttpError.SocketTimeout)
        } catch (e: Exception) {
            // An exception without a message is reported by its class name; for example, a bare
            // NullPointerException gives "java.lang.NullPointerException".
            return error(HttpError.Unexpected(e.message ?: e.javaClass.name))
        }
        val body = response.body()
        // Status is checked before the body, so a 500 answer reads "HTTP 500" even though its body
        // is also null; only a 2xx answer with no body gives the empty-response error.
        return when {
            !response.isSuccessful -> error(HttpError.Unexpected("HTTP ${response.code()}"))
            body == null -> error(HttpError.Unexpected("Empty waterfall response"))
            else -> success(body.toWaterfall(request.adType, request.lifecycleInfo))
        }
    }
}

/**
 * No auto_refresh means the banner does not refresh by itself; no confidence means 0 for both.
 */
internal fun WaterfallResponseDTO.toWaterfall(adType: AdType, lifecycleInfo: LifecycleInfo) = Waterfall(
    id = waterfallId,
    adLifecycle = lifecycleInfo,
    instances = ArrayList(instances.map { it.toDomain(adType) }),
    fastImpressionInstances = fastImpressionInstances?.let { fast ->
        ArrayList(
            fast.map {
                val configuration = it.toDomain(adType)
                // Each fast-impression instance becomes a cache entry whose keys are derived from
                // its own configuration, built with the same ad type as the main instances.
                CacheEntry(WaterfallInstanceResolutionInfo(configuration, null), cacheKeysOf(configuration))
            }
        )
    },
    confidenceThreshold = confidence?.threshold?.toInt() ?: 0,
    confidenceTimeout = confidence?.timeout ?: 0L,
    autoRefresh = autoRefresh?.let { RefreshInterval.Milliseconds(it, autoloadDelay ?: 0L) } ?: RefreshInterval.Disabled.INSTANCE,
    notifyParams = notifyParams,
    nextPhase = nextPhase?.let { Phase(it.name) },
    serverBidsInstanceCaching = serverBidsInstanceCaching ?: false,
    waterfallInfo = WaterfallInfo(cacheReason),
)
