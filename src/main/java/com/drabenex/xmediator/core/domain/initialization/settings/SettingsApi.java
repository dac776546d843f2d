package com.drabenex.xmediator.core.domain.initialization.settings;

import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto;
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit service for fetching settings. It POSTs an InitRequestDto body to the relative path
 * xmediator/settings with header X-Api-Version: 4. The call suspends until it yields a
 * SettingsResponseDto.
 */
public interface SettingsApi {

    @Headers(value = {"X-Api-Version: 4"})
    @POST(value = "xmediator/settings")
    Object fetchSettings(@Body @NotNull InitRequestDto request, @NotNull Continuation<? super SettingsResponseDto> $completion);
}
