/*
 * Wraps one core rewarded ad so callers on any thread can drive it. Each call that touches the
 * core object is posted to the main-thread executor. Each listener callback is converted to DTOs
 * and re-posted to the background executor. The core object lives in a lateinit field that is only
 * assigned when create's posted block runs. So load, show and destroy rely on that block having
 * run before their own blocks. isReady reads the field directly on the caller's thread.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor

/**
 * Both executors are constructor parameters with shared defaults, so the threads that ad calls and
 * callbacks run on can be swapped without changing the methods.
 */
class Rewarded(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    @Volatile
    private lateinit var rewarded: com.drabenex.xmediator.core.api.Rewarded

    fun create(
        activity: Activity,
        placementId: String,
        testMode: Boolean,
        showAdLabel: Boolean,
        rewardedListener: UnityRewardedListener
    ) {
        runOnUiThread {
            // The assignment happens inside the posted block, so create returns before the field
            // is set.
            this.rewarded = com.drabenex.xmediator.core.api.Rewarded.create(
                activity,
                placementId,
                testMode,
                showAdLabel
            )
            // The listener is wrapped so each callback is moved off the thread the core invokes it
            // on before it reaches the Unity listener.
            rewarded.setListener(BackgroundRewardedListener(rewardedListener))
        }
    }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // With null properties the core's no-argument load is used, not a load with empty
            // properties.
            if (customProperties != null) {
                rewarded.load(customProperties.toCustomProperties())
            } else {
                rewarded.load()
            }
        }
    }

    fun isReady(): Boolean {
        // Without this guard, reading the lateinit field before create's block has run would throw
        // UninitializedPropertyAccessException; returning false reports the ad as not ready
        // instead.
        if (!this::rewarded.isInitialized) {
            return false
        }
        // This call is not posted to the main executor; it runs synchronously so the Boolean can
        // be returned.
        return rewarded.isReady()
    }

    fun show(activity: Activity) {
        runOnUiThread {
            rewarded.show(activity)
        }
    }

    fun show(activity: Activity, adSpace: String) {
        runOnUiThread {
            rewarded.show(activity, adSpace)
        }
    }

    fun destroy() {
        runOnUiThread {
            rewarded.destroy()
        }
    }

    /**
     * Fire-and-forget: the caller gets no result, and an exception thrown inside the block does
     * not reach the caller.
     */
    private fun runOnUiThread(function: () -> Unit) {
        mainThreadExecutor.execute {
            function()
        }
    }

    /**
     * Used only by the listener wrapper, so every Unity callback arrives on the background
     * executor.
     */
    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute {
            function()
        }
    }

    // Forwards every rewarded callback to the Unity listener on the background executor
    private inner class BackgroundRewardedListener(
        private val rewardedListener: UnityRewardedListener
    ) : com.drabenex.xmediator.core.api.Rewarded.Listener {

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // The core results list becomes an array of DTOs, one per entry, so three prebid
                // results give a three-element array.
                rewardedListener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }.toTypedArray())
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                rewardedListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
            }
        }

        override fun onFailedToLoad(loadError: LoadError, result: LoadResult?) {
            runOnBackgroundThread {
                // The load result may be absent on failure; null is passed on as null rather than
                // as an empty DTO.
                rewardedListener.onFailedToLoad(loadError.toErrorDto(), result?.let { LoadResultDto.from(it) })
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                rewardedListener.onFailedToShow(showError.toDto())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread {
                rewardedListener.onShowed()
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                rewardedListener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }

        override fun onClicked() {
            runOnBackgroundThread {
                rewardedListener.onClicked()
            }
        }

        override fun onDismissed() {
            runOnBackgroundThread {
                rewardedListener.onDismissed()
            }
        }

        override fun onEarnedReward() {
            runOnBackgroundThread {
                rewardedListener.onEarnedReward()
            }
        }
    }
}
