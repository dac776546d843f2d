/*
 * Connects the mediation layer to the Prebid Mobile SDK. initialize prepares the SDK managers and
 * applies global settings from the configuration, then suspends until the SDK's init callback
 * resumes it, and only then is the network reported as initialized. Each adapter factory first
 * raises the COPPA flag when consent marks the user as child-directed, then parses load
 * parameters, returning a parse error as Either.Error. Interstitial and rewarded factories also
 * set the process-wide VAST media selection strategy, so the most recently created fullscreen
 * adapter's setting is the one in force. Every adapter receives a log tag with a random suffix so
 * its log lines can be told apart.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.Consent
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PbmInitParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile

import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.rendering.PrebidRenderer
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister
import org.prebid.mobile.rendering.sdk.ManagersResolver
import org.prebid.mobile.rendering.sdk.SdkInitializer

class XMediatorPrebidMobileMediationNetwork : MediationNetwork {
    /**
     * Set to true only inside the SDK init callback; isInitialized just reads it and has no side
     * effects.
     */
    private val initialized = AtomicBoolean(false)
    override suspend fun isInitialized(
        configuration: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> {
        return success(initialized.get())
    }

    override suspend fun initialize(
        configuration: Map<String, Any>,
        context: Context,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // The call returns only once safeContinuation.resume is invoked from the SDK callback
        // below.
        return wrapCallback { safeContinuation ->
            ManagersResolver.getInstance().prepare(context)

            val params = PbmInitParams.createFrom(configuration)

            // Timeout, log level, COPPA and the renderer plugin are all applied before
            // SdkInitializer.initSync starts the SDK.
            PrebidMobile.bannerTimeout = params.bannerTimeout
            if (params.debug) {
                PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG)
            }
            updateConsent(params.consent)
            // The plugin is registered unless the configuration explicitly disables the banner
            // timeout fix.
            if (!params.isFixBannerTimeoutDisabled) {
                PrebidMobilePluginRegister.getInstance().registerPlugin(PrebidRenderer())
            }
            val logTag = getLogTag("initialize")
            XMediatorLogger.info(Category.prebidMobile) { "$logTag on init" }
            // The status handed to this callback is only logged; the call resumes with success
            // whatever it reports.
            SdkInitializer.initSync(context) {
                XMediatorLogger.info(Category.prebidMobile) { "$logTag init status: $it" }
                safeContinuation.resume(success(Unit))
                initialized.set(true)
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        configuration: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val logTag = getLogTag("Interstitial")
        updateConsent(configuration)
        // An invalid configuration is passed through as the same error without creating an adapter
        // or touching global settings.
        return when (val result = PrebidMobileLoadParams.createFrom(configuration, logTag = logTag)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                setPrebidMobileConfiguration(params)
                success(PrebidMobileFullscreenAdapter(params, activityRef, logTag))
            }
        }
    }

    override suspend fun createRewardedAdapter(
        configuration: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val logTag = getLogTag("Rewarded")
        updateConsent(configuration)
        // The only difference from the interstitial path is the true passed as the second
        // argument; both produce the same adapter class.
        return when (val result = PrebidMobileLoadParams.createFrom(configuration, true, logTag)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                setPrebidMobileConfiguration(params)
                success(PrebidMobileFullscreenAdapter(params, activityRef, logTag))
            }
        }
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        configuration: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val logTag = getLogTag("Banner")
        // Banners skip setPrebidMobileConfiguration, so they leave the VAST strategy as it was,
        // and they are built with the application context rather than the activity reference.
        updateConsent(configuration)
        return when (val result = PrebidMobileLoadParams.createFrom(configuration, logTag = logTag)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                success(PrebidMobileBannerAdapter(params, application.applicationContext, size, logTag))
            }
        }
    }

    /**
     * COPPA is only ever switched on here: a false or missing child-directed value leaves the
     * earlier setting, so once enabled it stays on for the process.
     */
    private fun updateConsent(configuration: Map<String, Any>) {
        if (Consent.createFrom(configuration).isChildDirected == true)
            PrebidMobile.isCoppaEnabled = true
    }

    private fun updateConsent(consent: Consent) {
        if (consent.isChildDirected == true)
            PrebidMobile.isCoppaEnabled = true
    }

    /**
     * The match is exact and case-sensitive, so "high" gives HIGH_QUALITY while "HIGH" or a null
     * value falls to LOW_QUALITY.
     */
    private fun setPrebidMobileConfiguration(params: PrebidMobileLoadParams) {
        // Unknown strategies fall back to low quality media selection
        PrebidMobile.vastMediaSelectionStrategy =
            when (params.vastStrategy) {
                "medium" -> PrebidMobile.VastMediaSelectionStrategy.MEDIUM_QUALITY
                "high" -> PrebidMobile.VastMediaSelectionStrategy.HIGH_QUALITY
                "high_limited" -> PrebidMobile.VastMediaSelectionStrategy.HIGH_LIMITED_QUALITY
                else -> PrebidMobile.VastMediaSelectionStrategy.LOW_QUALITY
            }
    }

    /**
     * Keeps the last group of a random UUID, which is twelve hex characters, giving tags shaped
     * like "Banner |" followed by those characters and a closing bar.
     */
    fun getLogTag(message: String): String = "$message |${UUID.randomUUID().toString().split("-").last()}|"
}
