/*
 * Connects ironSource to the mediation layer. initialize applies consent and then hands off to
 * IronSourceInitializer. Each create*Adapter call reapplies part of the consent, parses the
 * options into IronSourceLoadParams and picks a bidding or classic adapter for its format. The
 * server-bidder adapters read lastInitParams from the shared initializer to get a bidding token,
 * so they depend on an earlier initialize call. Consent values that are null are never pushed to
 * the SDK.
 */
package com.drabenex.xmediator.mediation.ironsource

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
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceBannerBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceInterstitialBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceRewardedBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.init.IronSourceInitializer
import com.drabenex.xmediator.mediation.ironsource.init.IronSourceToggles
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.IronSourceAds
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorIronSourceMediationNetwork : ServerBidderNetwork,
    MediationNetwork {

    /**
     * This one initializer is shared by isInitialized, initialize and the server-bidder adapters,
     * so its lastInitParams reflect the most recent initialize call.
     */
    private val initializer = IronSourceInitializer()

    override suspend fun isInitialized(
        network: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> = initializer.isInitialized(network, context)

    override suspend fun createBannerAdapter(
        size: BannerSize,
        options: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        setupConsentAfterInit(Consent.createFrom(options))
        // A parsing error returns straight away, before any adapter exists. Consent has already
        // been applied by the line above.
        val loadParams = when (val result = IronSourceLoadParams.createFrom(
            if (options is Map<*, *>) options as Map<String, String> else emptyMap()
        )) {
            is Either.Error -> return error(result.error)
            is Either.Success -> result.value
        }

        // The bidding adapter is used only when both a payload is present and the banner toggle is
        // on. A null payload always gives the classic adapter, whatever the toggle says.
        return if (
            loadParams.payload != null && IronSourceToggles.newBiddingApiBan
        ) {
            IronSourceBannerBiddingAdapter(activity, loadParams, size).success()
        } else {
            IronSourceBannerAdapter(activity, loadParams, size).success()
        }
    }

    override suspend fun createInterstitialAdapter(
        options: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        setupConsentAfterInit(Consent.createFrom(options))
        val loadParams = when (val result = IronSourceLoadParams.createFrom(
            if (options is Map<*, *>) options as Map<String, String> else emptyMap()
        )) {
            is Either.Error -> return error(result.error)
            is Either.Success -> result.value
        }

        // Follows the same rule as banners, but is gated by the interstitial toggle
        // newBiddingApiItt.
        return if (
            loadParams.payload != null && IronSourceToggles.newBiddingApiItt
        ) {
            IronSourceInterstitialBiddingAdapter(activity, loadParams).success()
        } else {
            IronSourceInterstitialAdapter(activity, loadParams).success()
        }
    }

    override suspend fun createRewardedAdapter(
        options: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        setupConsentAfterInit(Consent.createFrom(options))
        val loadParams = when (val result = IronSourceLoadParams.createFrom(
            if (options is Map<*, *>) options as Map<String, String> else emptyMap()
        )) {
            is Either.Error -> return error(result.error)
            is Either.Success -> result.value
        }

        // Follows the same rule again, gated by the rewarded toggle newBiddingApiRew.
        return if (
            loadParams.payload != null && IronSourceToggles.newBiddingApiRew
        ) {
            IronSourceRewardedBiddingAdapter(activity, loadParams).success()
        } else {
            IronSourceRewardedAdapter(activity, loadParams).success()
        }
    }

    override suspend fun initialize(
        options: Map<String, Any>,
        context: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent, including do-not-sell, is set before initializer.initialize runs, so the SDK
        // starts with these values already in place.
        setupConsentBeforeInit(Consent.createFrom(options))
        return initializer.initialize(options, context)
    }

    /**
     * Video, interstitial and banner all get the same kind of adapter, and each call builds a new
     * instance.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    private fun createServerBidderAdapter(): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                // If initialize has not stored any params yet, the token request gets a null
                // context.
                val bid = IronSource.getISDemandOnlyBiddingData(initializer.lastInitParams?.applicationContext)
                // A null, empty or whitespace-only token becomes an Initialization error. Any
                // other token is returned under the buyer_uid key.
                return if (bid.isNullOrBlank()) {
                    AdapterLoadError.Initialization.error()
                } else {
                    ServerBidderAdapterResponse(
                        mapOf("buyer_uid" to bid)
                    ).success()
                }
            }
        }
    }

    private fun setupConsentBeforeInit(consent: Consent) = consent.run {
        updateWithConsentResolver()
        setDoNotSell(doNotSell)
        setIsChildDirected(isChildDirected)
    }

    /**
     * Unlike the pre-init path, this does not reapply do-not-sell, so that value stays as it was
     * set at initialization.
     */
    private fun setupConsentAfterInit(consent: Consent) = consent.run {
        updateWithConsentResolver()
        setIsChildDirected(isChildDirected)
    }

    /**
     * A null value means the consent is unknown, and the SDK's current setting is left untouched.
     */
    private fun setHasUserConsent(value: Boolean?) {
        if (value != null) IronSourceAds.setConsent(value)
    }

    private fun setDoNotSell(value: Boolean?) {
        if (value != null) IronSourceAds.setMetaData("do_not_sell", if (value) "true" else "false")
    }

    private fun setIsChildDirected(value: Boolean?) {
        // One flag drives two metadata keys. true sets both is_child_directed and
        // is_deviceid_optout to "true", and false sets both to "false".
        if (value != null) {
            IronSourceAds.setMetaData("is_child_directed", if (value) "true" else "false")
            IronSourceAds.setMetaData("is_deviceid_optout", if (value) "true" else "false")
        }
    }

    /**
     * When Consent.acVendorId is null, consent is not changed and only the message prefix gets
     * logged. Otherwise the vendor ID and the value from ConsentUtils.hasAcConsent are added to
     * the log, and that value is passed to setHasUserConsent.
     */
    private fun updateWithConsentResolver() {
        val logMessage = StringBuilder("Setting setHasUserConsent of vendorId:")

        Consent.acVendorId?.let { id ->
            logMessage.append(" $id")
            val hasConsent = ConsentUtils.hasAcConsent(id)
            logMessage.append(" with value: $hasConsent")
            setHasUserConsent(hasConsent)
        }
        XMediatorLogger.debug(Category.ironSource) {
            logMessage.toString()
        }
    }
}
