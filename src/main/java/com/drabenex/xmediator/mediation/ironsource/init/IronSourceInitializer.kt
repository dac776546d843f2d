/*
 * Validates and initializes the ironSource SDK once per app key, and remembers which params
 * succeeded. initialize first runs IronSourceSdkInitChecker and then builds IronSourceInitParams
 * from the raw map; either step can end the call with its error. It then stores the feature
 * toggles, optionally hooks SDK logs, sets the mediation type, registers the demand-only
 * interstitial and rewarded managers and starts IronSourceAds.init. Only the success callback
 * records the params in lastInitParams. isInitialized compares later params against that record to
 * answer true, false or a re-initialization error.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceInterstitialManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceRewardedManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.logger.b
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.LogLevel
import kotlin.coroutines.coroutineContext

internal class IronSourceInitializer {

    /**
     * Stays null until an init succeeds; a failed init leaves it unset, so a later attempt with
     * another app key is not rejected.
     */
    var lastInitParams: IronSourceInitParams? = null
        private set

    /**
     * Params that cannot be parsed are returned as their error before any comparison with
     * lastInitParams.
     */
    fun isInitialized(
        params: Map<String, Any?>,
        context: Context,
    ): Either<AdapterLoadError, Boolean> = when (val initParams = IronSourceInitParams.createFrom(context, params)) {
        is Either.Error -> error(initParams.error)
        is Either.Success -> isInitializedFor(initParams.value)
    }

    // A second initialization with another app key is rejected
    private fun isInitializedFor(initParams: IronSourceInitParams): Either<AdapterLoadError, Boolean> =
        when {
            // Example: with nothing stored the result is success(false); after an init with key A,
            // a check with A gives success(true) and a check with B gives ReInitialization.
            lastInitParams != null && lastInitParams?.appKey != initParams.appKey -> {
                error(AdapterLoadError.ReInitialization)
            }
            else -> success(lastInitParams != null)
        }

    suspend fun initialize(
        params: Map<String, Any?>,
        context: Context,
    ): Either<AdapterLoadError, Unit> =
        when (val sdkCheck = IronSourceSdkInitChecker.checkInit(IronSourceInitializer::class.java)) {
            is Either.Error -> error(sdkCheck.error)
            is Either.Success -> when (val initParamsResult = IronSourceInitParams.createFrom(context, params)) {
                is Either.Error -> error(initParamsResult.error)
                is Either.Success -> {
                    val initParams = initParamsResult.value
                    // Toggles are stored from the params before the SDK init starts, so they are
                    // set even if that init later fails.
                    IronSourceToggles.readFrom(initParams)
                    enableDebugLogs(initParams)
                    IronSource.setMediationType(initParams.mediationName)
                    val request = InitRequest.Builder(initParams.appKey)
                        .withLegacyAdFormats(getLegacyAdFormats())
                        .withLogLevel(getLogLevel(initParams))
                        .build()
                    IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
                    IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)
                    // The call's result is whatever the init listener passes to the continuation:
                    // success after recording the params, or the SDK's code and message wrapped as
                    // RequestFailed.
                    wrapCallback<Either<AdapterLoadError, Unit>>(coroutineContext) { continuation ->
                        IronSourceAds.init(context, request, object : InitListener {
                            override fun onInitSuccess() {
                                this@IronSourceInitializer.wasInitializedWith(initParams)
                                continuation.resume(success(Unit))
                            }

                            override fun onInitFailed(ironSourceError: IronSourceError) {
                                continuation.resume(
                                    error(
                                        AdapterLoadError.RequestFailed(
                                            adapterCode = ironSourceError.errorCode,
                                            reason = ironSourceError.errorMessage
                                        )
                                    )
                                )
                            }
                        })
                    }
                }
            }
        }

    internal fun wasInitializedWith(initParams: IronSourceInitParams) {
        lastInitParams = initParams
    }

    private fun getLogLevel(initParams: IronSourceInitParams): LogLevel {
        // Verbose params give VERBOSE SDK logging; otherwise the SDK is asked to log nothing.
        return if (initParams.verbose) LogLevel.VERBOSE else LogLevel.NONE
    }

    /**
     * Banner, interstitial and rewarded are all requested as legacy formats in every init request.
     */
    private fun getLegacyAdFormats(): List<IronSourceAds.AdFormat> {
        return listOf(
            IronSourceAds.AdFormat.BANNER,
            IronSourceAds.AdFormat.INTERSTITIAL,
            IronSourceAds.AdFormat.REWARDED
        )
    }

    private fun enableDebugLogs(initParams: IronSourceInitParams) {
        if (initParams.enableIrsDebugLogs) {
            // Each tag and message passed to this lambda is written both to XMediatorLogger and to
            // logcat under the tag's name; the third argument is ignored.
            val sdkLogger = b({ tag, message, _ ->
                XMediatorLogger.info(Category.ironSource) {
                    "tag: ${tag.name} - msg: $message"
                }
                Log.d(tag.name, message)
            }, 0)
            // A new logger is added on every initialize call made with the flag set.
            IronSourceLoggerManager.getLogger().addLogger(sdkLogger)
        }
    }
}
