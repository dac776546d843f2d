/*
 * Validates init parameters, configures LevelPlay and IronSource (toggles, logging, consent,
 * impression data, test suite, disabled adapters) and then starts the LevelPlay SDK, returning its
 * outcome as an Either. The public entry point initialize parses the raw map, and initLevelPlay
 * runs the steps in a fixed order before handing control to a listener. The listener resumes a
 * SafeContinuation taken from wrapCallback. The object keeps one piece of shared state,
 * lastAppKey, which is written only on a successful init and read by isInitialized to detect
 * repeat or conflicting initialization.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.ironsource.Consent
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.drabenex.xmediator.mediation.levelplay.utils.AdapterDisabler
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.logger.b
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

object LevelPlayInitializer {

    /**
     * App key of the last init that LevelPlay reported as successful; it stays null after a failed
     * init, so a later init with any key is allowed.
     */
    private var lastAppKey: String? = null

    /**
     * Gives three outcomes: no stored key gives success(false); a stored key equal to
     * initParams.appKey gives success(true); a different stored key gives the ReInitialization
     * error, e.g. stored "A" and requested "B".
     */
    fun isInitialized(initParams: LevelPlayInitParams): Either<AdapterLoadError, Boolean> {
        return when {
            // A different app key than the one already used means a re-initialization attempt
            lastAppKey?.let { if (it == initParams.appKey) null else it } != null ->
                error(AdapterLoadError.ReInitialization)
            else -> success(lastAppKey != null)
        }
    }

    /**
     * A parse error from LevelPlayInitParams.createFrom is returned unchanged, and the SDK is not
     * touched.
     */
    suspend fun initialize(
        initParams: Map<String, Any>,
        activityRef: WeakReference<Activity>,
        context: Context,
    ): Either<AdapterLoadError, Unit> =
        when (val parsedParams = LevelPlayInitParams.createFrom(initParams)) {
            is Either.Error -> error(parsedParams.error)
            is Either.Success -> initLevelPlay(parsedParams.value, activityRef, context)
        }

    /**
     * Sets the id both as the LevelPlay dynamic user id and as the IronSource user id; lastAppKey
     * and the init state are left as they are.
     */
    fun updateUserId(userId: String) {
        XMediatorLogger.debug(debugCategory) { "Updating user id to: $userId" }
        LevelPlay.setDynamicUserId(userId)
        IronSource.setUserId(userId)
    }

    private suspend fun initLevelPlay(
        params: LevelPlayInitParams,
        activityRef: WeakReference<Activity>,
        context: Context,
    ): Either<AdapterLoadError, Unit> {
        // Nothing is configured if the shared IronSource init check fails.
        return when (val checkResult = IronSourceSdkInitChecker.checkInit(LevelPlayInitializer::class.java)) {
            is Either.Error -> error(checkResult.error)
            is Either.Success -> {
                XMediatorLogger.info(debugCategory) { "Initializing SDK with params: $params" }
                // Toggles must be read first, because enableDebugLogs and setTestSuite below read
                // LevelPlayToggles.
                LevelPlayToggles.readFrom(params, context)
                enableDebugLogs(params)
                // Consent metadata is set before LevelPlay.init, so the SDK has it from the start.
                setupConsentBeforeInit(params.consent)
                LevelPlayImpressionDataHandler.register()
                setTestSuite(context)
                // Passes the caller's coroutineContext, so wrapCallback runs against the context
                // of the suspending caller.
                initializeLevelPlaySdk(coroutineContext, context, params, activityRef)
            }
        }
    }

    private suspend fun initializeLevelPlaySdk(
        dispatcher: CoroutineContext,
        context: Context,
        params: LevelPlayInitParams,
        activityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> =
        dispatcher.wrapCallback { onSuccess ->
            disableAdapters(params)
            // Uses the Activity if the weak reference still holds one, otherwise the given
            // Context.
            initializeSdk(
                activityRef.get() ?: context,
                params.appKey,
                params.userId,
                onSuccess
            )
        }

    private fun initializeSdk(
        context: Context,
        appKey: String,
        userId: String?,
        onSuccess: SafeContinuation<Either<AdapterLoadError, Unit>>,
    ) {
        val initRequest = LevelPlayInitRequest
            .Builder(appKey)
            .withLegacyAdFormats(getLegacyAdFormats())
            .apply {
                // When a user id is given, it is set both as the dynamic user id and on the init
                // request.
                userId?.let { userId ->
                    LevelPlay.setDynamicUserId(userId)
                    withUserId(userId)
                }
            }.build()
        // The result comes back only through the listener, which resumes onSuccess with either
        // success or RequestFailed.
        LevelPlay.init(context, initRequest, InitializeSdkListener(onSuccess, appKey))
    }

    private fun getLegacyAdFormats() = listOf(
        LevelPlay.AdFormat.INTERSTITIAL,
        LevelPlay.AdFormat.REWARDED
    )

    /**
     * verbose turns on adapter debug output, and the separate toggle adds an IronSource logger
     * that sends each message to XMediatorLogger and to Logcat; either one can be on without the
     * other.
     */
    private fun enableDebugLogs(params: LevelPlayInitParams) {
        if (params.verbose) {
            LevelPlay.setAdaptersDebug(true)
        }
        if (LevelPlayToggles.enableDebugLogs) {
            IronSourceLoggerManager.getLogger().addLogger(
                b({ tag, msg, _ ->
                    XMediatorLogger.info(Category.levelPlay) { "tag: ${tag.name} - msg: $msg" }
                    Log.d(tag.name, msg)
                }, 0)
            )
        }
    }

    /**
     * Runs only when the toggle set by LevelPlayToggles.readFrom is on, whether it came from
     * params or from the stored preference.
     */
    private fun setTestSuite(context: Context) {
        if (LevelPlayToggles.enableIntegrationTestSuite) {
            LevelPlay.validateIntegration(context)
            LevelPlay.setMetaData("is_test_suite", "enable")
        }
    }

    private fun setupConsentBeforeInit(consent: Consent) {
        updateWithConsentResolver()
        setDoNotSell(consent.doNotSell)
        setIsChildDirected(consent.isChildDirected)
    }

    /**
     * Unlike the pre-init setup, this does not touch the do_not_sell metadata.
     */
    internal fun setupConsentAfterInit(consent: Consent) {
        updateWithConsentResolver()
        setIsChildDirected(consent.isChildDirected)
    }

    /**
     * A null value leaves the SDK's consent state unchanged.
     */
    private fun setHasUserConsent(hasUserConsent: Boolean?) {
        hasUserConsent?.let { LevelPlay.setConsent(it) }
    }

    @Suppress("SpellCheckingInspection")
    private fun setDoNotSell(doNotSell: Boolean?) {
        doNotSell?.let { LevelPlay.setMetaData("do_not_sell", if (it) "true" else "false") }
    }

    /**
     * The same flag is written to both child-directed and device-id opt-out metadata, so true opts
     * the device id out.
     */
    private fun setIsChildDirected(isChildDirected: Boolean?) {
        isChildDirected?.let {
            LevelPlay.setMetaData("is_child_directed", if (it) "true" else "false")
            LevelPlay.setMetaData("is_deviceid_optout", if (it) "true" else "false")
        }
    }

    /**
     * With no acVendorId, no consent is set and only the bare prefix message is logged.
     */
    private fun updateWithConsentResolver() {
        val logMessage = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.acVendorId?.let { vendorId ->
            logMessage.append(" $vendorId")
            val value = ConsentUtils.hasAcConsent(vendorId)
            logMessage.append(" with value: $value")
            setHasUserConsent(value)
        }
        XMediatorLogger.debug(Category.ironSource) { logMessage.toString() }
    }

    /**
     * Resumes the init wait once LevelPlay reports; only a successful init records the app key.
     */
    private class InitializeSdkListener(
        private val continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        private val appKey: String,
    ) : LevelPlayInitListener {
        override fun onInitSuccess(configuration: LevelPlayConfiguration) {
            XMediatorLogger.info(Category.levelPlay) { "LevelPlay initialized: $configuration" }
            LevelPlayInitializer.lastAppKey = appKey
            continuation.resume(success(Unit))
        }

        override fun onInitFailed(initError: LevelPlayInitError) {
            XMediatorLogger.warning(Category.levelPlay) { "LevelPlay init failed: ${initError.errorCode} ${initError.errorMessage}" }
            continuation.resume(error(AdapterLoadError.RequestFailed(initError.errorCode, reason = initError.errorMessage)))
        }
    }

    /**
     * Both conditions are required: a disabled list is ignored unless adaptersCanBeDisabled is
     * true.
     */
    private fun disableAdapters(initParams: LevelPlayInitParams) {
        if (initParams.adaptersCanBeDisabled && initParams.adaptersDisabled != null) {
            XMediatorLogger.debug(Category.levelPlay) { "disabling adapters: ${initParams.adaptersDisabled}" }
            AdapterDisabler.disableAdapters(initParams.adaptersDisabled)
        }
    }

}
