package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface ErrorReportsApi {

    /**
     * Sends one error report; the body of the answer is not read, only its status.
     */
    @Headers("X-Api-Version: 3")
    @POST("xmediator/errors")
    suspend fun postErrorReport(@Body payload: ErrorReportPayload): Response<Unit>
}
