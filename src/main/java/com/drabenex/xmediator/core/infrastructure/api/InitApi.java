/*
 * Retrofit contract for the init request, which posts an InitRequestDTO to xmediator/init with API
 * version 3.
 */
package com.drabenex.xmediator.core.infrastructure.api;

import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDTO;
import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDto;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface InitApi {

    /**
     * The call resumes with the decoded InitResponseDto itself, not a Response wrapper. As a
     * suspend call, Retrofit throws on a non-success status instead of handing back the status.
     */
    @Headers({"X-Api-Version: 3"})
    @POST("xmediator/init")
    Object find(@NotNull @Body InitRequestDTO requestDTO,
            @NotNull Continuation<? super InitResponseDto> continuation);
}
