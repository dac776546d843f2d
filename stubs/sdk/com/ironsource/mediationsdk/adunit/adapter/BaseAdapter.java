// Stand-in for the ironSource SDK (not the real SDK): base of a custom network adapter, created by
// CustomNetwork from the network's class name.
package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.LoadWhileShowSupportState;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.List;

public abstract class BaseAdapter {

    public abstract void init(AdData adData, Context context, NetworkInitializationListener listener);

    public abstract String getNetworkSDKVersion();

    public abstract String getAdapterVersion();

    public void setAdapterDebug(boolean isDebug) {
    }

    public void setConsent(boolean consent) {
    }

    public void setMetaData(String key, List<String> values) {
    }

    public abstract LoadWhileShowSupportState getLoadWhileShowSupportedState(NetworkSettings instanceData);
}
