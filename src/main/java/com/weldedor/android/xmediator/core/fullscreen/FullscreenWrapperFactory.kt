/*
 * Builds, per placement, a wrapper around one interstitial or rewarded ad that replaces itself
 * after use. Each factory gives AutoLoadingWrapper a creation lambda plus the ad type's ready,
 * load, show and destroy functions. The lambda creates the ad with the Activity from
 * XMediatorDependencies.activityProvider and attaches a ForwardingListener bound to the placement,
 * the shared notifier and the wrapper. That listener relays events to the notifier and drives the
 * wrapper: a dismissal or failed show reloads at once, and a failed load schedules a delayed retry
 * on the main looper.
 */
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
    /**
     * The wrapper passes itself to the lambda, so the listener of every replacement ad points back
     * to this same wrapper.
     */
    override fun create(placementId: String): FullscreenWrapper<Interstitial> = AutoLoadingWrapper(
        { wrapper ->
            Interstitial.create(XMediatorDependencies.activityProvider.provide(), placementId).apply {
                setListener(object : Interstitial.Listener, ForwardingListener<InterstitialAds.Listener>(placementId, notifier, wrapper) {})
            }
        },
        Interstitial::isReady, { it.load() }, Interstitial::show, Interstitial::show, Interstitial::destroy,
    )
}

internal class RewardedFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<RewardedAds.Listener>,
) : FullscreenWrapperFactory<Rewarded> {
    override fun create(placementId: String): FullscreenWrapper<Rewarded> = AutoLoadingWrapper(
        { wrapper ->
            Rewarded.create(XMediatorDependencies.activityProvider.provide(), placementId).apply {
                // The reward goes straight to the notifier and leaves the wrapper alone, so the ad
                // is replaced only on dismissal or a failed show.
                setListener(object : Rewarded.Listener, ForwardingListener<RewardedAds.Listener>(placementId, notifier, wrapper) {
                    override fun onEarnedReward() = notifier.onEarnedReward(placementId)
                })
            }
        },
        Rewarded::isReady, { it.load() }, Rewarded::show, Rewarded::show, Rewarded::destroy,
    )
}

/**
 * An ad is loaded and shown once, so after it is dismissed or fails to show, and RETRY_DELAY_MS
 * after a failed load, a fresh ad takes its place and loads.
 */
private class AutoLoadingWrapper<T>(
    private val newAd: (AutoLoadingWrapper<T>) -> T,
    private val ready: (T) -> Boolean,
    private val loadAd: (T) -> Unit,
    private val showAd: (T, Activity) -> Unit,
    private val showAdWithSpace: (T, Activity, String) -> Unit,
    private val destroyAd: (T) -> Unit,
) : FullscreenWrapper<T> {
    /**
     * Retries are posted to the main thread's looper, whichever thread schedules them.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is reused so that removeCallbacks can find and cancel a pending
     * retry.
     */
    private val retry = Runnable { reload() }

    @Volatile
    private var ad: T = newAd(this)

    override fun getAd(): T = ad

    override fun isReady() = ready(ad)

    override fun load() {
        // Cancelling first keeps a retry scheduled after an earlier failed load from destroying
        // and replacing the ad this call is loading.
        handler.removeCallbacks(retry)
        loadAd(ad)
    }

    /**
     * Destroys the used ad before creating its replacement, so each wrapper holds one live ad, and
     * the new ad starts loading right away.
     */
    fun reload() {
        destroyAd(ad)
        ad = newAd(this)
        load()
    }

    /**
     * Example: a load fails at t=0, so reload runs on the main thread at t=10 s and a fresh ad
     * loads. Each further failure posts another retry.
     */
    fun retryLater() {
        handler.postDelayed(retry, RETRY_DELAY_MS)
    }

    override fun show(activity: Activity, adSpace: String?) {
        if (adSpace != null) showAdWithSpace(ad, activity, adSpace) else showAd(ad, activity)
    }

    /**
     * Cancels any pending retry so it cannot bring a destroyed wrapper back with a new ad.
     */
    override fun destroy() {
        handler.removeCallbacks(retry)
        destroyAd(ad)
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

    // AlreadyUsed answers a load of an ad that is loading or loaded: that ad is kept.
    override fun onFailedToLoad(error: LoadError, impressionData: LoadResult?) {
        // Every other load error schedules a retry. A successful load is only relayed.
        if (error != LoadError.AlreadyUsed) wrapper.retryLater()
    }

    override fun onShowed() = notifier.onShowed(placementId)

    override fun onFailedToShow(error: ShowError) {
        notifier.onFailedToShow(placementId, error)
        wrapper.reload()
    }

    override fun onDismissed() {
        notifier.onDismissed(placementId)
        wrapper.reload()
    }

    override fun onClicked() = notifier.onClicked(placementId)

    override fun onImpression(impressionData: ImpressionData) = notifier.onImpression(placementId, impressionData)
}
