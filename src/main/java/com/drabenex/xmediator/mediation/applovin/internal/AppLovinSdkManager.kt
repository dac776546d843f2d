/*
 * Process-wide singleton that configures and starts the shared AppLovin SDK instance and applies
 * privacy and child-directed checks. initialize only applies settings and reports whether the SDK
 * is already running, while initializeSdk actually starts it, suspending until the SDK callback
 * fires. Both first call checkReInitialization, which compares against currentParams; only
 * initializeSdk records currentParams. sdkInitialized changes only in the init callback, which
 * lets initialize tell this object's start apart from one done by other code.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

internal object AppLovinSdkManager {

    /**
     * Held around initializeAndAwait, so concurrent initializeSdk calls start the SDK one after
     * another instead of overlapping.
     */
    private val initMutex: Mutex = Mutex()
    /**
     * Set to true only inside the SDK init callback; it is never reset.
     */
    private var sdkInitialized = false

    /**
     * Parameters last accepted by initializeSdk; while this is null, checkReInitialization lets
     * any parameters through.
     */
    private var currentParams: AppLovinInitParams? = null
    var logCategory = LogCategories.applovinCategory

    /** The context of the last initialize; zone banners build their views with it at load. */
    lateinit var context: Context
        /**
         * Reading it before the first initialize throws UninitializedPropertyAccessException; it
         * is stored even when that call then returns ReInitialization.
         */
        private set

    fun initialize(context: Context, params: AppLovinInitParams): Either<AdapterLoadError, Boolean> {
        this.context = context
        checkReInitialization(params)?.let { return it.error() }
        logCategory = params.categoryLogging

        val sdk = AppLovinSdk.getInstance(context)

        if (params.enableBlackScreenFixes) {
            sdk.settings.setExtraParameter("enable_black_screen_fixes", "true")
        }

        // Follows the test flag of the parameters passed to this call.
        sdk.settings.setCreativeDebuggerEnabled(params.isTest)
        sdk.settings.setVerboseLogging(params.isVerbose)
        // False keeps ad display from failing when the device's Don't keep activities developer
        // option is on.
        sdk.settings.setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(false)
        params.userId?.let { sdk.settings.setUserIdentifier(it) }

        // With this flag only the settings are applied: the result is this object's own flag, and
        // both warnings below are skipped.
        if (params.userSdkInitializedFlagDisabled) {
            return sdkInitialized.success()
        }

        // Only a warning; the call still goes on and returns the SDK's current state.
        val isAnotherKeyInitialized = sdk.sdkKey != null && sdk.sdkKey != params.sdkKey
        if (isAnotherKeyInitialized) {
            XMediatorLogger.warning(logCategory) { "Sdk was initialized with key: ${sdk.sdkKey} so current key: ${params.sdkKey} will not be used." }
        }
        if (!sdkInitialized && sdk.isInitialized) {
            XMediatorLogger.warning(logCategory) { "Sdk was possibly initialized outside of X3M." }
        }

        // Reports whether the SDK is running, not whether this call started it.
        return sdk.isInitialized.success()
    }

    fun setUserId(context: Activity, userId: String) {
        XMediatorLogger.debug(logCategory) { "Updating user id to: $userId" }
        val sdk = AppLovinSdk.getInstance(context)
        sdk.settings.setUserIdentifier(userId)
    }

    /**
     * Parameters are recorded before the lock is taken, so a caller with another key is rejected
     * at once even while the first call still waits; key A then key B gives ReInitialization, and
     * A stays current.
     */
    suspend fun initializeSdk(context: Context, params: AppLovinInitParams): Either<AdapterLoadError, Unit> {
        checkReInitialization(params)?.let { return it.error() }

        currentParams = params
        initMutex.withLock { return initializeAndAwait(context, params) }
    }

    private suspend fun initializeAndAwait(context: Context, params: AppLovinInitParams): Either<AdapterLoadError, Unit> {
        XMediatorLogger.debug(params.categoryLogging) { "Init Applovin Sdk" }
        val config = buildInitConfiguration(context, params)
        val sdk = AppLovinSdk.getInstance(context)

        // Suspends until the SDK's completion callback resumes it; that callback only resumes with
        // success, so this path returns no error.
        return wrapCallback(coroutineContext) { continuation ->
            sdk.initialize(config) { result ->
                sdkInitialized = true
                XMediatorLogger.info(params.categoryLogging) { "Applovin Sdk initialized with config: $result" }
                continuation.resume(Unit.success())
            }
        }
    }

    private suspend fun buildInitConfiguration(context: Context, params: AppLovinInitParams): AppLovinSdkInitializationConfiguration {
        return AppLovinSdkInitializationConfiguration.builder(params.sdkKey)
            .setMediationProvider(params.mediationName)
            .setTestDeviceAdvertisingIds(getTestDeviceAdvertisingIds(context, params.isTest))
            .also { builder ->
                params.versionName?.let { builder.setPluginVersion(it) }
                params.initializationAdUnits?.let {
                    builder.setAdUnitIds(it.toList())
                }
            }.build()
    }

    /**
     * Returns an empty list outside test mode; in test mode the blocking advertising id lookup
     * runs on the IO dispatcher, and a null id still gives a one-element list.
     */
    private suspend fun getTestDeviceAdvertisingIds(context: Context, isTest: Boolean): List<String> {
        if (!isTest) return emptyList()
        val testDeviceAdvertisingId = withContext(Dispatchers.IO) {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            adInfo.id ?: ""
        }
        return listOf(testDeviceAdvertisingId)
    }

    /**
     * Only the SDK key and mediation name are compared; other parameter changes pass, and the
     * bypass flag skips the check entirely.
     */
    private fun checkReInitialization(params: AppLovinInitParams): AdapterLoadError.ReInitialization? {
        if (params.enableByPassInitValidation) return null
        val keyChanged = currentParams != null && currentParams?.sdkKey != params.sdkKey
        val networkChanged = currentParams != null && currentParams?.mediationName != params.mediationName

        return if (keyChanged || networkChanged) {
            AdapterLoadError.ReInitialization
        } else {
            null
        }
    }

    /**
     * Consent is applied first; do-not-sell is set only when its value is a Boolean, so a String
     * "true" is ignored.
     */
    fun applyPrivacySettings(params: Map<String, Any?>, context: Context, category: Category) {
        ConsentSettings.applyConsent(params, context, category)

        params["com_drabenex_xmediator_do_not_sell"]?.let { doNotSell ->
            if (doNotSell as? Boolean != null) {
                XMediatorLogger.debug(category) { "Setting setDoNotSell with value: $doNotSell" }
                AppLovinPrivacySettings.setDoNotSell(doNotSell, context)
            }
        }
    }

    fun checkChildDirected(params: Map<String, Any?>): Either<AdapterLoadError, Unit> {
        params["com_weldedor_xmediator_is_child_directed"]?.let { childDirectedValue ->
            val isChildDirected = childDirectedValue.toString().toBoolean()
            if (isChildDirected) {
                return AdapterLoadError.RequestFailed(
                    adapterCode = 100200,
                    errorName = "coppa_not_supported",
                    reason = "Is child directed set to true but not supported by the network"
                ).error()
            }
        }
        return Unit.success()
    }
}
