/*
 * Maps an InitializationRequest to InitRequestDto, sends it through InitApi.find, and turns the
 * answer into the domain InitResponse. initialize is the only public method. Any exception on the
 * way, whether from the network, from mapping or from the settings refresh, comes back as Either's
 * error side.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsRefresher
import com.drabenex.xmediator.core.infrastructure.api.InitApi
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.SdkVersionDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto

/**
 * Sends the init request to the back end. A failed call or an unreadable answer comes back as the
 * error side. After a successful answer the settings source refreshes the settings when it finds
 * them due.
 */
internal class InitializationRepository(
    private val initializationApi: InitApi,
    @Suppress("unused") private val settingsCache: InMemorySettingsCache,
    private val settingsSource: SettingsRefresher,
) {

    suspend fun initialize(request: InitializationRequest): Either<Exception, InitResponse> = try {
        val response = initializationApi.find(request.toDto()).toDomain()
        // The refresh runs before initialize returns and is skipped entirely when the init call
        // throws. An exception from it makes the whole call an error even though the init answer
        // was read.
        if (settingsSource.shouldRefresh()) settingsSource.refresh()
        success(response)
    } catch (e: Exception) {
        error(e)
    }

    /**
     * The arguments are positional: app, sdk, test, verbose, device and user properties must stay
     * in the order of InitRequestDto's constructor.
     */
    private fun InitializationRequest.toDto() = InitRequestDto(
        AppDto(appDetails.appKey, appDetails.platform, appDetails.bundleId, appDetails.appVersion),
        SdkVersionDto(appDetails.sdkVersion, appDetails.clientVersion, appDetails.adapterVersions),
        test,
        verbose,
        DeviceDto(device.osVersion, device.manufacturer, device.model, device.language),
        UserPropertiesDto(userProperties.userId, userProperties.customProperties.all),
    )
}
