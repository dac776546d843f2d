package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto
import kotlinx.coroutines.CancellationException

/**
 * Fetches the settings (toggles and loggers) from the back end. A failed call comes back as the
 * error side.
 */
internal class SettingsRepository(private val settingsApi: SettingsApi) {

    suspend fun fetchSettings(request: InitRequestDto): Either<Exception, SettingsResponseDto> = try {
        success(settingsApi.fetchSettings(request))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error(e)
    }
}
