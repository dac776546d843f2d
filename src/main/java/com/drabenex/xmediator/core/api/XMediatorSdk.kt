package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.DebuggingSuiteActivity
import kotlinx.coroutines.runBlocking

/**
 * Entry point of the SDK: initialization, user properties and consent.
 */
object XMediatorSdk {

    /**
     * Sets up the dependencies for the app key, then initializes: the init request, the networks
     * the server names, and the ad repository. onInitResult hears of the init request,
     * onMediationResult of the networks.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        onInitResult: (InitResult) -> Unit = {},
        onMediationResult: (MediationResult) -> Unit = {},
    ) {
        val application = activity.application
        XMediatorDependencies.initialize(application, appKey, initSettings)
        preInitSettings()
        XMediatorDependencies.initializeDependencies(application)
        AppVisibilityState.register(application)
        initSettings.userProperties?.let { setUserProperties(it) }
        initSettings.consentInformation?.let { setConsentInformation(it) }
        XMediatorDependencies.createInitializer(activity, initSettings.test, initSettings.verbose)
            .initialize(activity, appKey, initSettings, onInitResult, onMediationResult)
    }

    /**
     * Once per process, before the dependencies are built: the settings stored by the last start
     * are applied when they turned the pre-init on. Its toggle is taken from them first, as no
     * other is known yet.
     */
    private fun preInitSettings() {
        if (XMediatorDependencies.settingsPreInit.isInitialized()) return
        val storedSettings = XMediatorDependencies.settingsStoreRepository.value
        runBlocking {
            XMediatorToggles.update(storedSettings.get()?.toggles.orEmpty().intersect(setOf(SETTINGS_PRE_INIT)))
            XMediatorDependencies.settingsPreInit.value.preInit(storedSettings, XMediatorDependencies.settingsCache.value)
        }
    }

    private const val SETTINGS_PRE_INIT = "settings_pre_init"

    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        XMediatorDependencies.userProperties.value.set(userProperties)
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        XMediatorDependencies.consentService.value.setConsentInformation(consentInformation)
    }

    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        DebuggingSuiteActivity.open(context)
    }
}
