package com.drabenex.xmediator.mediation.prebid_mobile.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.drabenex.xmediator.mediation.prebid_mobile.domain.PrebidMobileAdEvent
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.rendering.bidding.display.InterstitialController
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener
import java.lang.ref.WeakReference

/**
 * Shows a loaded Prebid full-screen ad: renders the params cached under the log tag it was launched
 * with, forwards the ad's events to the listener of the adapter that launched it, and finishes when
 * the ad closes or cannot be shown.
 */
class PrebidMobileRenderActivity : Activity() {

    private var controller: InterstitialController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { setBackgroundColor(Color.BLACK) })
        val params = intent.getStringExtra(EXTRA_LOG_TAG)?.let { ParamsCache.getParams(it) }
        if (params == null) {
            listenerWeakReference.get()?.onInterstitialFailedToShow("No ad to show")
            finish()
            return
        }
        val adController = InterstitialController(this, object : InterstitialControllerListener {
            override fun onInterstitialReadyForDisplay() {
                listenerWeakReference.get()?.onInterstitialReadyForDisplay()
                controller?.show()
            }

            override fun onInterstitialFailedToLoad(exception: AdException) {
                listenerWeakReference.get()?.onInterstitialFailedToShow(exception.message ?: "")
                finish()
            }

            override fun onInterstitialDisplayed() {
                listenerWeakReference.get()?.onInterstitialDisplayed()
            }

            override fun onInterstitialClicked() {
                listenerWeakReference.get()?.onInterstitialClicked()
            }

            override fun onInterstitialClosed() {
                listenerWeakReference.get()?.onInterstitialClosed()
                finish()
            }
        })
        controller = adController
        adController.loadAd(params.adUnitConfiguration, params.bidResponse)
    }

    override fun onDestroy() {
        controller?.destroy()
        controller = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_LOG_TAG = "com.drabenex.xmediator.prebid_mobile.LOG_TAG"

        /**
         * The adapter whose ad is shown; held weakly so a finished adapter is not kept alive.
         */
        var listenerWeakReference: WeakReference<PrebidMobileAdEvent> = WeakReference(null)

        /**
         * Started from an application context, so the activity opens in a new task.
         */
        fun launch(context: Context, logTag: String) {
            context.startActivity(
                Intent(context, PrebidMobileRenderActivity::class.java)
                    .putExtra(EXTRA_LOG_TAG, logTag)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
