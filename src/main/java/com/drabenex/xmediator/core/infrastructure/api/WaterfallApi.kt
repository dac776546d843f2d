/*
 * Retrofit declarations of the two waterfall endpoints, both sent with the placement id and ad
 * type as headers. CircuitBreakerWaterfallApi and CachingWaterfallApi implement this same
 * interface and wrap one another.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface WaterfallApi {

    /**
     * The Response wrapper keeps a non-success status readable instead of thrown, which the
     * wrappers rely on when they check code() and isSuccessful.
     */
    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall")
    suspend fun postWaterfall(
        @Body waterfallRequestDTO: WaterfallRequestDTO,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adType: String,
    ): Response<WaterfallResponseDTO>

    /**
     * Uses the same headers and response type as postWaterfall, so callers can handle both
     * responses the same way.
     */
    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall/next")
    suspend fun postNextWaterfall(
        @Body waterfallResultRequestDTO: WaterfallResultRequestDTO,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adType: String,
    ): Response<WaterfallResponseDTO>
}
