// Stand-in for the ironSource SDK (not the real SDK): the part that runs a custom network. As the SDK
// does, it loads the network's classes by name (network "apptimism" ->
// com.ironsource.adapters.custom.apptimism.ApptimismCustom{Adapter,Interstitial,RewardedVideo}),
// creates the ad units the settings configure, then drives init, load and show through them. Each
// shown ad goes to IronSource's impression data listeners, with the revenue of one impression at the
// instance's "cpmValue".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds a custom network by reflection: the constructor loads the adapter and each ad unit the
 * settings configure, and registers the adapter under the provider name for adapterFor; init, load
 * and show forward to those objects with a new AdData each time. Show wraps the caller's listener
 * in a proxy that, after onAdShowSuccess, reports revenue of cpmValue divided by 1000, so cpmValue
 * 2.5 gives 0.0025 and a missing value gives 0.
 */
public final class CustomNetwork {

    private static final Map<String, BaseAdapter> adapters = new ConcurrentHashMap<>();

    private final NetworkSettings settings;
    private final String classPrefix;
    private final BaseAdapter adapter;
    private final BaseInterstitial<?> interstitial;
    private final BaseRewardedVideo<?> rewardedVideo;

    public CustomNetwork(NetworkSettings settings) throws ReflectiveOperationException {
        this.settings = settings;
        String name = settings.getProviderName();
        classPrefix = "com.ironsource.adapters.custom." + name + "."
                + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Custom";
        adapter = (BaseAdapter) Class.forName(classPrefix + "Adapter").getConstructor().newInstance();
        adapters.put(name, adapter);
        interstitial = settings.getInterstitialSettings() == null ? null : (BaseInterstitial<?>) create("Interstitial");
        rewardedVideo = settings.getRewardedVideoSettings() == null ? null : (BaseRewardedVideo<?>) create("RewardedVideo");
    }

    /** The adapter created for a network, handed to its ad units. */
    public static BaseAdapter adapterFor(String providerName) {
        return adapters.get(providerName);
    }

    private Object create(String adUnit) throws ReflectiveOperationException {
        return Class.forName(classPrefix + adUnit).getConstructor(NetworkSettings.class).newInstance(settings);
    }

    public void init(Context context, NetworkInitializationListener listener) {
        adapter.init(new AdData(), context, listener);
    }

    public void loadInterstitial(Activity activity, InterstitialAdListener listener) {
        interstitial.loadAd(new AdData(), activity, listener);
    }

    public boolean isInterstitialAvailable() {
        return interstitial.isAdAvailable(new AdData());
    }

    public void showInterstitial(InterstitialAdListener listener) {
        interstitial.showAd(new AdData(), reportingImpressions(InterstitialAdListener.class, listener,
                "interstitial", settings.getInterstitialSettings()));
    }

    public void loadRewardedVideo(Activity activity, RewardedVideoAdListener listener) {
        rewardedVideo.loadAd(new AdData(), activity, listener);
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideo.isAdAvailable(new AdData());
    }

    public void showRewardedVideo(RewardedVideoAdListener listener) {
        rewardedVideo.showAd(new AdData(), reportingImpressions(RewardedVideoAdListener.class, listener,
                "rewarded_video", settings.getRewardedVideoSettings()));
    }

    public void destroy() {
        if (interstitial != null) {
            interstitial.releaseMemory();
        }
        if (rewardedVideo != null) {
            rewardedVideo.releaseMemory();
        }
    }

    /** Passes every callback on; after onAdShowSuccess the impression is reported. */
    private <L> L reportingImpressions(Class<L> type, L listener, String adUnit, JSONObject unitSettings) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object result;
            try {
                result = method.invoke(listener, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (method.getName().equals("onAdShowSuccess")) {
                IronSource.onImpression(new ImpressionData(impression(adUnit, unitSettings)));
            }
            return result;
        }));
    }

    private JSONObject impression(String adUnit, JSONObject unitSettings) throws JSONException {
        return new JSONObject()
                .put("adUnit", adUnit)
                .put("adNetwork", settings.getProviderName())
                .put("revenue", unitSettings.optDouble("cpmValue", 0) / 1000);
    }
}
