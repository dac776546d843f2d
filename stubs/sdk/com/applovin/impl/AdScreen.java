// Stand-in for the AppLovin SDK (not the real SDK; this class is the stand-in's own): puts a
// full-screen ad over an activity's content. A tap on the creative (tag "applovin_ad") is a click,
// the close control (tag "applovin_close") ends the ad. Callbacks run on the main thread.
package com.applovin.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

public final class AdScreen {

    public interface Events {
        void clicked();

        void closed();
    }

    /** Set by tests only: a non-zero code makes every later ad load fail with that code. */
    public static volatile int loadErrorCode;

    /** Revenue per impression (USD) of the stand-in auction's winner; tests may set 0 for "no eCPM". */
    public static volatile double revenue = 0.001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdScreen() {
    }

    public static void post(Runnable action) {
        MAIN.post(action);
    }

    /** Serves the next ad of a zone on the main thread; a blank zone fails with -1. */
    public static void serveZone(String zoneId, AppLovinAdLoadListener listener) {
        MAIN.post(() -> {
            int errorCode = loadErrorCode;
            if (zoneId == null || zoneId.trim().isEmpty()) {
                listener.failedToReceiveAd(-1);
            } else if (errorCode != 0) {
                listener.failedToReceiveAd(errorCode);
            } else {
                listener.adReceived(new AppLovinAd(zoneId));
            }
        });
    }

    /** Returns false when the activity has no content to show the ad in. */
    public static boolean show(Activity activity, String text, Events events) {
        ViewGroup content = activity == null || activity.isFinishing() ? null : activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(creative(activity, text, v -> events.clicked()), new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setTag("applovin_close");
        close.setOnClickListener(v -> {
            content.removeView(screen);
            events.closed();
        });
        screen.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        content.addView(screen, new ViewGroup.LayoutParams(-1, -1));
        return true;
    }

    public static TextView creative(android.content.Context context, String text, View.OnClickListener onClick) {
        TextView creative = new TextView(context);
        creative.setText(text);
        creative.setGravity(Gravity.CENTER);
        creative.setTag("applovin_ad");
        creative.setOnClickListener(onClick);
        return creative;
    }
}
