// Stand-in for the ironSource SDK (not the real SDK): base of a custom network's interstitial. The
// network adapter is the one CustomNetwork created for the settings' provider.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.CustomNetwork;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseInterstitial<T extends BaseAdapter> {

    private final NetworkSettings networkSettings;
    private final T networkAdapter;

    @SuppressWarnings("unchecked")
    public BaseInterstitial(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
        this.networkAdapter = (T) CustomNetwork.adapterFor(networkSettings.getProviderName());
    }

    public T getNetworkAdapter() {
        return networkAdapter;
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public abstract void loadAd(AdData adData, Activity activity, InterstitialAdListener listener);

    public abstract void showAd(AdData adData, InterstitialAdListener listener);

    public abstract boolean isAdAvailable(AdData adData);

    public void releaseMemory() {
    }
}
