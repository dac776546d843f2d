/*
 * Retrofit init call that returns the response body itself, so a non-2xx answer throws an
 * HttpException instead of returning.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDto
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface InitApi {

    @Headers("X-Api-Version: 3")
    @POST("xmediator/init")
    suspend fun find(@Body requestDTO: InitRequestDto): InitResponseDto
}
