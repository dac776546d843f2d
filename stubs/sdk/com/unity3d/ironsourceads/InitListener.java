// Stand-in for the ironSource Ads SDK (not the real SDK): told how initialization ended.
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InitListener {

    void onInitSuccess();

    void onInitFailed(IronSourceError error);
}
