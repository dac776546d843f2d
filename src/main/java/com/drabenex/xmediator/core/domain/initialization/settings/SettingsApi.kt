/*
 * Retrofit declaration of the settings call; SettingsRepository turns a thrown failure into its
 * error side.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface SettingsApi {

    /**
     * A fixed header sent with every settings request.
     */
    @Headers("X-Api-Version: 4")
    @POST("xmediator/settings")
    suspend fun fetchSettings(@Body request: InitRequestDto): SettingsResponseDto
}
