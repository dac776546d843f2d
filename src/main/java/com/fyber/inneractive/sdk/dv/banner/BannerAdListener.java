/*
 * Forwards Google Mobile Ads banner callbacks into the banner content object b. A successful load
 * notifies its load listener, and a failure goes to the error handler with the request's spot id.
 * An impression goes to the attached BannerAdView or is kept pending, and an open is reported as a
 * click.
 */
package com.fyber.inneractive.sdk.dv.banner;

import com.fyber.inneractive.sdk.config.L;
import com.fyber.inneractive.sdk.config.S;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.dv.handler.e;
import com.fyber.inneractive.sdk.dv.i;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.flow.A;
import com.fyber.inneractive.sdk.flow.k;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class BannerAdListener extends AdListener {

	public final b ad;

	public BannerAdListener(b ad) {
		this.ad = ad;
	}

	@Override
	public final void onAdLoaded() {
		b content = this.ad;
		k loadListener = content.g;
		if (loadListener != null) {
			// Marks the content as loaded only when a load listener is present, and does so before
			// notifying it.
			content.k = true;
			loadListener.f();
		}
	}

	// Report the failed load together with the spot id of the request.
	@Override
	public final void onAdFailedToLoad(LoadAdError error) {
		InneractiveAdRequest inneractiveAdRequest = this.ad.a;
		String spotId = null;
		if (inneractiveAdRequest != null) {
			spotId = inneractiveAdRequest.getSpotId();
		}
		e.a(spotId, com.fyber.inneractive.sdk.dv.enums.a.Load, this.ad.a, (i) this.ad.b, error.getMessage());
	}

	@Override
	public final void onAdImpression() {
		b content = this.ad;
		BannerAdView bannerAdView = content.h;
		if (bannerAdView != null) {
			bannerAdView.trackImpression();
		} else {
			// No view is attached yet, so the impression is flagged; BannerAdView.a(ViewGroup)
			// replays it when the banner is added to a container.
			content.j = true;
		}
	}

	@Override
	public final void onAdOpened() {
		A adView = this.ad.h;
		if (adView != null) {
			adView.a(adView.w(), Float.NaN, Float.NaN);
			if (adView.b_4 != null) {
				i content = (i) ((b) adView.b_4).b;
				if (content != null) {
					A.a(content);
					if (((b) adView.b_4).d != null) {
						L unitConfig = ((S) ((b) adView.b_4).d).c;
						if (unitConfig != null) {
							// MRECT units are recorded as rectangle display and all other units as
							// banner display, under a CLICK event.
							com.fyber.inneractive.sdk.cache.session.enums.c unitType = unitConfig.b == UnitDisplayType.MRECT ? com.fyber.inneractive.sdk.cache.session.enums.c.RECTANGLE_DISPLAY : com.fyber.inneractive.sdk.cache.session.enums.c.BANNER_DISPLAY;
							A.a(com.fyber.inneractive.sdk.cache.session.enums.a.CLICK, unitType);
						}
					}
				}
			}
		}
	}
}
