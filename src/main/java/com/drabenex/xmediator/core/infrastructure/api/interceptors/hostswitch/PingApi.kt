/*
 * Retrofit ping call; the leading slash makes its path replace any path in the base URL.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.infrastructure.dto.X3mResponseDTO
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers

interface PingApi {

    @GET("/xmediator/ping")
    @Headers("X-Api-Version: 3")
    suspend fun ping(): Response<X3mResponseDTO>
}
