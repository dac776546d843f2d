// Stand-in for the ironSource SDK (not the real SDK; this class is the stand-in's own): the
// demand-only ads behind IronSource's static calls. Loads answer on the main thread through the
// listener set at that time; a ready ad is shown once, over the activity it was loaded with.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.impl.AdScreen;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the activity each successfully loaded ad was posted with in a ready map keyed by instance
 * id; show removes that entry, so a second show of the same id fails until the next load, and it
 * reports opened or show-failed at once through the listener set at that moment, while clicks and
 * closes come later from the AdScreen events.
 */
final class DemandOnly {

    static volatile ISDemandOnlyInterstitialListener interstitialListener;
    static volatile ISDemandOnlyRewardedVideoListener rewardedListener;

    private static final String SESSION = AdScreen.newId();
    private static final Map<String, WeakReference<Activity>> READY_INTERSTITIALS = new ConcurrentHashMap<>();
    private static final Map<String, WeakReference<Activity>> READY_REWARDED = new ConcurrentHashMap<>();
    private static final Map<String, ISDemandOnlyBannerLayout> BANNERS = new ConcurrentHashMap<>();

    private DemandOnly() {
    }

    /** A bidding token for this app key and session; null before the SDK is initialized. */
    static String biddingData(Context context) {
        String appKey = AdScreen.appKey;
        if (context == null || appKey == null) {
            return null;
        }
        // Unlike the real SDK's bidding token, this one carries only the app key and the id made
        // once for this class.
        return Base64.encodeToString((appKey + ":" + SESSION).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static void loadBanner(ISDemandOnlyBannerLayout layout, String instanceId, String adm) {
        if (layout == null) {
            return;
        }
        BANNERS.put(instanceId, layout);
        layout.load(instanceId, adm);
    }

    static void destroyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout = BANNERS.remove(instanceId);
        if (layout != null) {
            layout.destroy();
        }
    }

    static void loadInterstitial(Activity activity, String instanceId, String adm) {
        AdScreen.post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            IronSourceError error = AdScreen.loadError(instanceId, adm);
            if (error == null) {
                READY_INTERSTITIALS.put(instanceId, new WeakReference<>(activity));
            }
            if (listener == null) return;
            if (error != null) listener.onInterstitialAdLoadFailed(instanceId, error);
            else listener.onInterstitialAdReady(instanceId);
        });
    }

    static boolean isInterstitialReady(String instanceId) {
        return READY_INTERSTITIALS.containsKey(instanceId);
    }

    static void showInterstitial(String instanceId) {
        WeakReference<Activity> activity = READY_INTERSTITIALS.remove(instanceId);
        boolean onScreen = activity != null && AdScreen.show(activity.get(), "ironSource interstitial " + instanceId, new AdScreen.Events() {
            @Override
            public void clicked() {
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (listener != null) listener.onInterstitialAdClicked(instanceId);
            }

            @Override
            public void closed() {
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (listener != null) listener.onInterstitialAdClosed(instanceId);
            }
        });
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        if (listener == null) return;
        if (onScreen) listener.onInterstitialAdOpened(instanceId);
        else listener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ad to show"));
    }

    static void loadRewarded(Activity activity, String instanceId, String adm) {
        AdScreen.post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedListener;
            IronSourceError error = AdScreen.loadError(instanceId, adm);
            if (error == null) {
                READY_REWARDED.put(instanceId, new WeakReference<>(activity));
            }
            if (listener == null) return;
            if (error != null) listener.onRewardedVideoAdLoadFailed(instanceId, error);
            else listener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    static boolean isRewardedAvailable(String instanceId) {
        return READY_REWARDED.containsKey(instanceId);
    }

    static void showRewarded(String instanceId) {
        WeakReference<Activity> activity = READY_REWARDED.remove(instanceId);
        boolean onScreen = activity != null && AdScreen.show(activity.get(), "ironSource rewarded video " + instanceId, new AdScreen.Events() {
            @Override
            public void clicked() {
                ISDemandOnlyRewardedVideoListener listener = rewardedListener;
                if (listener != null) listener.onRewardedVideoAdClicked(instanceId);
            }

            @Override
            public void closed() {
                ISDemandOnlyRewardedVideoListener listener = rewardedListener;
                if (listener == null) return;
                // Grants the reward on every close, before onRewardedVideoAdClosed, unlike the
                // real SDK, which rewards only a completed view.
                listener.onRewardedVideoAdRewarded(instanceId);
                listener.onRewardedVideoAdClosed(instanceId);
            }
        });
        ISDemandOnlyRewardedVideoListener listener = rewardedListener;
        if (listener == null) return;
        if (onScreen) listener.onRewardedVideoAdOpened(instanceId);
        else listener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ad to show"));
    }
}
