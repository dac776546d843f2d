// Stand-in for the Apptimism SDK (not the real SDK): a interstitial ad. load serves an ad for the request
// on the main thread (or fails with MediationAdapter.errorCode when a test sets it); show puts it
// over the activity (AdOverlay) and reports to the show listener.
package com.apptimism.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.apptimism.internal.mediation.MediationAdapter;

public final class InterstitialAd {

    private final AdOverlay overlay;
    private InterstitialAdShowListener showListener;

    private InterstitialAd(AdRequest request) {
        overlay = new AdOverlay(request);
    }

    public static void load(AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int errorCode = MediationAdapter.errorCode;
            if (errorCode != 0) {
                callback.onAdFailedLoad(new AptError(errorCode, "No ad for " + request.getParams().get("instanceName")));
            } else {
                callback.onAdLoaded(new InterstitialAd(request));
            }
        });
    }

    public void setOnAdShowListener(InterstitialAdShowListener listener) {
        showListener = listener;
    }

    public boolean canShowAd() {
        return overlay.canShow();
    }

    public void show(Activity activity) {
        InterstitialAd ad = this;
        overlay.show(activity, new AdOverlay.Events() {
            @Override
            public void displayed() {
                showListener.onAdDisplayed(ad);
            }

            @Override
            public void clicked() {
                showListener.onAdClicked(ad);
            }

            @Override
            public void finished() {
                showListener.onAdFinished(ad);
            }

            @Override
            public void failedPlay(AptError error) {
                showListener.onAdFailedPlay(ad, error);
            }
        });
    }

    public void release() {
        overlay.release();
    }
}
