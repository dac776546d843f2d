/*
 * Wraps one core Interstitial for the Unity side. Calls from Unity are posted to
 * mainThreadExecutor, where create builds the core ad and attaches a listener, and load, show and
 * destroy then act on it. Events from the core ad pass through BackgroundInterstitialListener,
 * which converts entities to DTOs and forwards them to the Unity listener on
 * backgroundThreadExecutor. The interstitial field is the only state these paths share.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor

class Interstitial(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor,
) {

    @Volatile
    private lateinit var interstitial: com.drabenex.xmediator.core.api.Interstitial

    fun create(
        activity: Activity,
        placementId: String,
        showOnUnready: Boolean,
        forceImpressionOnShowError: Boolean,
        interstitialListener: UnityInterstitialListener
    ) {
        runOnUiThread {
            interstitial = com.drabenex.xmediator.core.api.Interstitial.create(
                activity,
                placementId,
                showOnUnready,
                forceImpressionOnShowError,
            )
            // Every core event goes through the wrapper below rather than straight to the Unity
            // listener.
            interstitial.setListener(BackgroundInterstitialListener(interstitialListener))
        }
    }

    fun load(customPropertiesDto: CustomPropertiesDto?) {
        runOnUiThread {
            // With no custom properties, the no-argument load overload is used instead of passing
            // null.
            customPropertiesDto?.let {
                interstitial.load(it.toCustomProperties())
            } ?: interstitial.load()
        }
    }

    /**
     * Not dispatched to the UI thread: it reads the ad on the calling thread, and reports not
     * ready until the task posted by create() has run.
     */
    fun isReady(): Boolean = ::interstitial.isInitialized && interstitial.isReady()

    fun show(activity: Activity) {
        runOnUiThread { interstitial.show(activity) }
    }

    fun show(activity: Activity, adSpace: String) {
        runOnUiThread { interstitial.show(activity, adSpace) }
    }

    fun destroy() {
        runOnUiThread { interstitial.destroy() }
    }

    /**
     * Adapts the core listener interface to UnityInterstitialListener. Each override posts a task
     * to backgroundThreadExecutor that converts its arguments to DTOs and calls the matching Unity
     * method.
     */
    private inner class BackgroundInterstitialListener(
        private val interstitialListener: UnityInterstitialListener
    ) : com.drabenex.xmediator.core.api.Interstitial.Listener {

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // The results list is mapped element by element and turned into an array, so an
                // empty list reaches Unity as an empty array.
                interstitialListener.onPrebiddingFinished(
                    result.results.map {
                        it.toPrebidResultDto()
                    }.toTypedArray()
                )
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                // The extras are passed straight from the core LoadResult alongside the converted
                // DTO.
                interstitialListener.onLoaded(
                    loadResult = LoadResultDto.from(loadResult),
                    extras = loadResult.extras
                )
            }
        }

        override fun onFailedToLoad(loadError: LoadError, result: LoadResult?) {
            runOnBackgroundThread {
                // The load result may be absent on failure, and it then reaches Unity as null.
                interstitialListener.onFailedToLoad(
                    loadError = loadError.toErrorDto(),
                    result = result?.let { LoadResultDto.from(it) }
                )
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                interstitialListener.onFailedToShow(showError.toDto())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread {
                interstitialListener.onShowed()
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                interstitialListener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }

        override fun onClicked() {
            runOnBackgroundThread {
                interstitialListener.onClicked()
            }
        }

        override fun onDismissed() {
            runOnBackgroundThread {
                interstitialListener.onDismissed()
            }
        }

    }

    private fun runOnUiThread(function: () -> Unit) {
        mainThreadExecutor.execute { function() }
    }

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute { function() }
    }

}
