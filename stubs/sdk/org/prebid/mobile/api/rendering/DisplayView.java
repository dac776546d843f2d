// Stand-in for the Prebid Mobile SDK (not the real SDK): a banner rendering a bid's markup (as
// text, tag "prebid_ad") on the main thread. A response without markup fails; the ad counts as
// displayed once the loaded view is attached to a window; a tap is a click.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;

public class DisplayView extends FrameLayout {

    private final DisplayViewListener listener;
    private boolean loaded;
    private boolean displayed;
    private boolean destroyed;

    public DisplayView(Context context, DisplayViewListener listener, AdUnitConfiguration configuration, BidResponse response) {
        super(context);
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> render(response.creative()));
    }

    private void render(String creative) {
        if (destroyed) return;
        if (creative == null) {
            listener.onAdFailed(new AdException(AdException.INTERNAL_ERROR, "No creative in the bid response"));
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(Html.fromHtml(creative, Html.FROM_HTML_MODE_LEGACY));
        view.setTag("prebid_ad");
        view.setOnClickListener(v -> listener.onAdClicked());
        addView(view, new LayoutParams(-1, -1));
        loaded = true;
        listener.onAdLoaded();
        reportDisplayed();
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportDisplayed();
    }

    private void reportDisplayed() {
        if (loaded && !displayed && !destroyed && isAttachedToWindow()) {
            displayed = true;
            listener.onAdDisplayed();
        }
    }
}
