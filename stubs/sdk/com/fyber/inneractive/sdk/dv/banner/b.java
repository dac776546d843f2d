// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// the DV banner content. load creates the Google AdView for the response markup, listens to it
// through BannerAdListener and tells the flow's listener (g) once it has loaded.
package com.fyber.inneractive.sdk.dv.banner;

import android.content.Context;

import com.fyber.inneractive.sdk.config.S;
import com.fyber.inneractive.sdk.dv.i;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.flow.k;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class b extends com.fyber.inneractive.sdk.dv.a {

    public k g;
    public BannerAdView h;
    public Object i;
    public boolean j;
    public boolean k;

    public b(InneractiveAdRequest request, i content, S unitConfig) {
        a = request;
        b = content;
        d = unitConfig;
    }

    public void load(Context context, AdSize adSize, k listener) {
        g = listener;
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdListener(new BannerAdListener(this));
        i = adView;
        adView.loadAd(((i) b).a);
    }
}
