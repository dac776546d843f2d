/*
 * Retrofit call that posts a batch of tracked events to the back end; a successful answer carries
 * no body.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.BatchRequestDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface EventsApi {

    @Headers("X-Api-Version: 3")
    @POST("xmediator/events")
    suspend fun postEvents(@Body batchRequestDTO: BatchRequestDTO): Response<Unit>
}
