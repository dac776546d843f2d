/*
 * Retrofit interface for the debugging suite's initialization call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api;

import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto;
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DebuggingSuiteInitApi {

    /**
     * POSTs the request DTO as the body, relative to the Retrofit base URL, with the X-Api-Version
     * 3 header, and resumes with the parsed response DTO.
     */
    @POST("general-config/debugging-suite/init")
    @Headers({"X-Api-Version: 3"})
    Object find(@Body @NotNull InitRequestDto initRequestDTO, @NotNull Continuation<? super DebuggingSuiteInitResponseDTO> $completion);
}
