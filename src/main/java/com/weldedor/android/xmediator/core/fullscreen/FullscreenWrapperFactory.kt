package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds

/**
 * Builds the auto-loading wrapper of one placement's ad.
 */
internal interface FullscreenWrapperFactory<T> {
    fun create(placementId: String): FullscreenWrapper<T>
}

internal class InterstitialFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<InterstitialAds.Listener>,
) : FullscreenWrapperFactory<Interstitial> {
    override fun create(placementId: String): FullscreenWrapper<Interstitial> {
        val ad = Interstitial.create(XMediatorDependencies.activityProvider.provide(), placementId)
        val wrapper = AutoLoadingWrapper(ad, ad::isReady, { ad.load() }, ad::show, ad::show, ad::destroy)
        ad.setListener(object : Interstitial.Listener, ForwardingListener<InterstitialAds.Listener>(placementId, notifier, wrapper) {})
        return wrapper
    }
}

internal class RewardedFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<RewardedAds.Listener>,
) : FullscreenWrapperFactory<Rewarded> {
    override fun create(placementId: String): FullscreenWrapper<Rewarded> {
        val ad = Rewarded.create(XMediatorDependencies.activityProvider.provide(), placementId)
        val wrapper = AutoLoadingWrapper(ad, ad::isReady, { ad.load() }, ad::show, ad::show, ad::destroy)
        ad.setListener(object : Rewarded.Listener, ForwardingListener<RewardedAds.Listener>(placementId, notifier, wrapper) {
            override fun onEarnedReward() = notifier.onEarnedReward(placementId)
        })
        return wrapper
    }
}

/**
 * Loads again after the ad is dismissed or fails to show, and RETRY_DELAY_MS after a failed load.
 */
private class AutoLoadingWrapper<T>(
    private val ad: T,
    private val ready: () -> Boolean,
    private val loadAd: () -> Unit,
    private val showAd: (Activity) -> Unit,
    private val showAdWithSpace: (Activity, String) -> Unit,
    private val destroyAd: () -> Unit,
) : FullscreenWrapper<T> {
    private val handler = Handler(Looper.getMainLooper())
    private val retry = Runnable { load() }

    override fun getAd(): T = ad

    override fun isReady() = ready()

    override fun load() {
        handler.removeCallbacks(retry)
        loadAd()
    }

    fun retryLater() {
        handler.postDelayed(retry, RETRY_DELAY_MS)
    }

    override fun show(activity: Activity, adReviewId: String?) {
        if (adReviewId != null) showAdWithSpace(activity, adReviewId) else showAd(activity)
    }

    override fun destroy() {
        handler.removeCallbacks(retry)
        destroyAd()
    }

    companion object {
        const val RETRY_DELAY_MS = 10_000L
    }
}

private abstract class ForwardingListener<L : com.weldedor.android.xmediator.core.api.FullscreenListener>(
    private val placementId: String,
    private val notifier: FullscreenEventNotifier<L>,
    private val wrapper: AutoLoadingWrapper<*>,
) : com.drabenex.xmediator.core.api.listeners.LoadListener, com.drabenex.xmediator.core.api.listeners.ShowListener {
    override fun onLoaded(result: LoadResult) = notifier.onLoaded(placementId, result)

    override fun onFailedToLoad(error: LoadError, impressionData: LoadResult?) = wrapper.retryLater()

    override fun onShowed() = notifier.onShowed(placementId)

    override fun onFailedToShow(error: ShowError) {
        notifier.onFailedToShow(placementId, error)
        wrapper.load()
    }

    override fun onDismissed() {
        notifier.onDismissed(placementId)
        wrapper.load()
    }

    override fun onClicked() = notifier.onClicked(placementId)

    override fun onImpression(impressionData: ImpressionData) = notifier.onImpression(placementId, impressionData)
}
