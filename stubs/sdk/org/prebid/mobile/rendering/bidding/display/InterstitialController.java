// Stand-in for the Prebid Mobile SDK (not the real SDK): a full-screen ad of a bid's markup in the
// given activity. loadAd answers on the main thread (a response without markup fails); show puts
// the creative (tag "prebid_ad", a tap is a click) over the activity with a close control (tag
// "prebid_close"). A destroyed controller reports nothing more.
package org.prebid.mobile.rendering.bidding.display;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;

public class InterstitialController {

    private final Activity activity;
    private final InterstitialControllerListener listener;
    private String creative;
    private FrameLayout screen;
    private boolean destroyed;

    public InterstitialController(Activity activity, InterstitialControllerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd(AdUnitConfiguration configuration, BidResponse response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            creative = response.creative();
            if (creative == null) {
                listener.onInterstitialFailedToLoad(new AdException(AdException.INTERNAL_ERROR, "No creative in the bid response"));
            } else {
                listener.onInterstitialReadyForDisplay();
            }
        });
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (destroyed || creative == null || content == null || screen != null) {
            return;
        }
        screen = new FrameLayout(activity);
        TextView view = new TextView(activity);
        view.setText(Html.fromHtml(creative, Html.FROM_HTML_MODE_LEGACY));
        view.setGravity(Gravity.CENTER);
        view.setTag("prebid_ad");
        view.setOnClickListener(v -> {
            if (!destroyed) listener.onInterstitialClicked();
        });
        Button close = new Button(activity);
        close.setText("Close");
        close.setTag("prebid_close");
        close.setOnClickListener(v -> {
            content.removeView(screen);
            if (!destroyed) listener.onInterstitialClosed();
        });
        screen.addView(view, new FrameLayout.LayoutParams(-1, -1));
        screen.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        content.addView(screen, new ViewGroup.LayoutParams(-1, -1));
        listener.onInterstitialDisplayed();
    }

    public void destroy() {
        destroyed = true;
        if (screen != null && screen.getParent() != null) {
            ((ViewGroup) screen.getParent()).removeView(screen);
        }
    }
}
