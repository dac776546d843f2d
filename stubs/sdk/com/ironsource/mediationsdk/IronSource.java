// Stand-in for the ironSource SDK (not the real SDK): keeps the user ids the app sets and the
// impression data listeners, which get each impression CustomNetwork reports.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {

    private static String userId;
    private static String dynamicUserId;
    private static final List<ImpressionDataListener> impressionDataListeners = new CopyOnWriteArrayList<>();

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean setDynamicUserId(String id) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        dynamicUserId = id;
        return true;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getDynamicUserId() {
        return dynamicUserId;
    }

    /**
     * Listeners can only be added in this stub, while the real IronSource also has
     * removeImpressionDataListener. Here each added listener stays in the list and receives every
     * later impression.
     */
    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    // Added for the XMediator ironSource/LevelPlay adapters: demand-only ads (see DemandOnly), the
    // mediation type and the ad units whose text keys APS network data.
    public enum AD_UNIT {
        REWARDED_VIDEO("rewardedVideo"), INTERSTITIAL("interstitial"), BANNER("banner");

        private final String value;

        AD_UNIT(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private static String mediationType;

    public static void setMediationType(String type) {
        mediationType = type;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        DemandOnly.interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        DemandOnly.rewardedListener = listener;
    }

    public static String getISDemandOnlyBiddingData(Context context) {
        return DemandOnly.biddingData(context);
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size.toString());
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        DemandOnly.loadBanner(layout, instanceId, null);
    }

    public static void loadISDemandOnlyBannerWithAdm(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId, String adm) {
        DemandOnly.loadBanner(layout, instanceId, adm);
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        DemandOnly.destroyBanner(instanceId);
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return DemandOnly.isInterstitialReady(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return DemandOnly.isRewardedAvailable(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        DemandOnly.loadInterstitial(activity, instanceId, null);
    }

    public static void loadISDemandOnlyInterstitialWithAdm(Activity activity, String instanceId, String adm) {
        DemandOnly.loadInterstitial(activity, instanceId, adm);
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        DemandOnly.loadRewarded(activity, instanceId, null);
    }

    public static void loadISDemandOnlyRewardedVideoWithAdm(Activity activity, String instanceId, String adm) {
        DemandOnly.loadRewarded(activity, instanceId, adm);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        DemandOnly.showInterstitial(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        DemandOnly.showRewarded(instanceId);
    }

    static void onImpression(ImpressionData impressionData) {
        for (ImpressionDataListener listener : impressionDataListeners) {
            listener.onImpressionSuccess(impressionData);
        }
    }
}
