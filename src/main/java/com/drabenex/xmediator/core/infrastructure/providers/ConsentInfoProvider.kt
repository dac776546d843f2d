package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider

/**
 * The device facts sent with requests and error reports, taken from AppInfoProvider; the consent
 * itself travels in each request from the consent repository.
 */
class ConsentInfoProvider(
    appInfoProvider: AppInfoProvider,
    @Suppress("unused") private val consentStatusProvider: ConsentStatusProvider,
) : DeviceProvider by appInfoProvider
