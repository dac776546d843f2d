/*
 * Retrofit contract for two waterfall calls with the same shape. Both post to a path under
 * xmediator/waterfall with API version 3, send the placement id and ad type as headers, and resume
 * with a Response wrapping a WaterfallResponseDTO.
 */
package com.drabenex.xmediator.core.infrastructure.api;

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO;
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO;
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface WaterfallApi {

    /**
     * Posts a WaterfallRequestDTO to the base path. The caller supplies the two header values on
     * each call, and they are sent as x3m-placement-id and x3m-adtype.
     */
    @Headers({"X-Api-Version: 3"})
    @POST("xmediator/waterfall")
    Object postWaterfall(@NotNull @Body WaterfallRequestDTO waterfallRequestDTO,
            @NotNull @Header("x3m-placement-id") String placementId, @NotNull @Header("x3m-adtype") String adType,
            @NotNull Continuation<? super Response<WaterfallResponseDTO>> continuation);

    /**
     * Uses the same headers and response type, but posts a WaterfallResultRequestDTO to the next
     * sub-path, so one reply handler can serve both calls.
     */
    @Headers({"X-Api-Version: 3"})
    @POST("xmediator/waterfall/next")
    Object postNextWaterfall(@NotNull @Body WaterfallResultRequestDTO waterfallResultRequestDTO,
            @NotNull @Header("x3m-placement-id") String placementId, @NotNull @Header("x3m-adtype") String adType,
            @NotNull Continuation<? super Response<WaterfallResponseDTO>> continuation);
}
