/*
 * Renders a Google Mobile Ads banner, held by content object b, into a host ViewGroup and reports
 * its size and impressions. Content is reached through the inherited b_4 field and its AdView
 * through b.i. a(ViewGroup) links the content back to this view through b.h, which the listener
 * then uses to track impressions. s() only detaches the banner, while destroy() also releases the
 * AdView.
 */
package com.fyber.inneractive.sdk.dv.banner;

import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.config.L;
import com.fyber.inneractive.sdk.config.S;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.dv.i;
import com.fyber.inneractive.sdk.flow.A;
import com.fyber.inneractive.sdk.flow.x;
import com.fyber.inneractive.sdk.interfaces.d;
import com.fyber.inneractive.sdk.util.IAlog;
import com.fyber.inneractive.sdk.util.o;
import com.google.android.gms.ads.AdView;

public final class BannerAdView extends A implements d {

    public ViewGroup adContainer;

    public BannerAdView() {
    }

    @Override
    public final boolean b(View view) {
        ViewGroup viewGroup = this.adContainer;
        // True only when the given view is the current container itself.
        if (viewGroup == null || !viewGroup.equals(view)) {
            return false;
        }
        return true;
    }

    @Override
    public final int d() {
        int width = 0;
        if (this.b_4 == null) {
            return 0;
        }
        b content = (b) this.b_4;
        if (content.i == null || ((AdView) content.i).getAdSize() == null) {
            return 0;
        }
        AdView adView = (AdView) ((b) this.b_4).i;
        if (adView != null) {
            width = adView.getAdSize().getWidth();
        }
        return o.a(width);
    }

    @Override
    public final void destroy() {
        if (this.b_4 != null) {
            b content = (b) this.b_4;
            if (content.i != null) {
                ((AdView) content.i).destroy();
            }
            b adContent = (b) this.b_4;
            adContent.g = null;
            adContent.i = null;
        }
        ViewGroup viewGroup = this.adContainer;
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            this.adContainer = null;
        }
        super.destroy();
    }

    @Override
    public final int n() {
        int height = 0;
        if (this.b_4 == null) {
            return 0;
        }
        b content = (b) this.b_4;
        if (content.i == null || ((AdView) content.i).getAdSize() == null) {
            return 0;
        }
        AdView adView = (AdView) ((b) this.b_4).i;
        if (adView != null) {
            height = adView.getAdSize().getHeight();
        }
        return o.a(height);
    }

    @Override
    public final void s() {
        ViewGroup viewGroup = this.adContainer;
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            this.adContainer = null;
        }
    }

    public final void trackImpression() {
        // C() runs before the content is passed to b. An IMPRESSION event is then recorded as
        // rectangle display for MRECT units and as banner display otherwise.
        C();
        x adContent = this.b_4;
        if (adContent != null) {
            i content = (i) ((b) adContent).b;
            if (content != null) {
                b(content);
                if (((b) this.b_4).d != null) {
                    L unitConfig = ((S) ((b) this.b_4).d).c;
                    if (unitConfig != null) {
                        com.fyber.inneractive.sdk.cache.session.enums.c unitType = unitConfig.b == UnitDisplayType.MRECT ? com.fyber.inneractive.sdk.cache.session.enums.c.RECTANGLE_DISPLAY : com.fyber.inneractive.sdk.cache.session.enums.c.BANNER_DISPLAY;
                        A.a(com.fyber.inneractive.sdk.cache.session.enums.a.IMPRESSION, unitType);
                    }
                }
            }
        }
    }

    @Override
    public final View x() {
        return this.adContainer;
    }

    @Override
    public final void a(ViewGroup viewGroup) {
        // a_6 must be set first; otherwise the call only logs and returns.
        if (this.a_6 == null) {
            IAlog.f("%sYou must set the spot to render before calling renderAd", IAlog.a(this));
            return;
        }
        if (viewGroup != null) {
            if (this.b_4 != null && ((b) this.b_4).i != null) {
                ((b) this.b_4).h = this;
                // An impression that arrived before attachment is tracked now, and its flag is
                // cleared so it is not counted again.
                if (((b) this.b_4).j) {
                    trackImpression();
                    ((b) this.b_4).j = false;
                }
                this.adContainer = viewGroup;
                viewGroup.addView((View) ((b) this.b_4).i);
            }
        }
    }

    @Override
    public final boolean a(x ad) {
        return ad instanceof com.fyber.inneractive.sdk.dv.a;
    }

    /**
     * These overrides do nothing for this view.
     */
    @Override
    public final void p() {
    }

    @Override
    public final void q() {
    }

    @Override
    public final void l() {
    }

    @Override
    public final void a(int i) {
    }
}
