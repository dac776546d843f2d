// Stand-in for the ironSource / LevelPlay SDK (not the real SDK; this class is the stand-in's own):
// the state its SDK classes share (the app key the SDK was initialized with, APS network data,
// impression listeners) and the full-screen ad they put over an activity. A tap on the creative
// (tag "ironsource_ad") is a click, the close control (tag "ironsource_close") ends the ad.
package com.unity3d.mediation.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.logger.b;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdScreen {

    public interface Events {
        void clicked();

        void closed();
    }

    /** Set by tests only: a non-zero code makes every later ad load fail with that code. */
    public static volatile int loadErrorCode;

    /** Revenue per impression (USD) of the stand-in auction's winner when no higher floor is set. */
    public static volatile double revenue = 0.001;

    /** The app key the SDK was initialized with (IronSourceAds.init or LevelPlay.init); null before. */
    public static volatile String appKey;

    public static final Map<String, JSONObject> NETWORK_DATA = new ConcurrentHashMap<>();
    public static final List<LevelPlayImpressionDataListener> IMPRESSION_LISTENERS = new CopyOnWriteArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdScreen() {
    }

    public static void post(Runnable action) {
        MAIN.post(action);
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    public static void log(String message) {
        IronSourceLoggerManager.getLogger().log(b.Tag.API, message, 1);
    }

    /**
     * Why a load of unitId cannot be served, or null when it can. adm is the bid markup of a
     * bidding load (null for a load without one).
     */
    public static IronSourceError loadError(String unitId, String adm) {
        if (appKey == null) {
            return new IronSourceError(508, "Init was not called");
        }
        if (unitId == null || unitId.trim().isEmpty()) {
            return new IronSourceError(510, "Missing instance or ad unit id");
        }
        if (adm != null && adm.trim().isEmpty()) {
            return new IronSourceError(1057, "Empty adm");
        }
        int errorCode = loadErrorCode;
        return errorCode == 0 ? null : new IronSourceError(errorCode, "No fill");
    }

    /** Takes the APS data sent for one ad format (IronSource.AD_UNIT text); false when there is none. */
    public static boolean takeApsData(String format) {
        JSONObject aps = NETWORK_DATA.get("APS");
        return aps != null && aps.remove(format) != null;
    }

    public static void impression(String auctionId, String adFormat, String adNetwork, double revenue) {
        LevelPlayImpressionData data = new LevelPlayImpressionData(auctionId, adFormat, adNetwork, revenue);
        for (LevelPlayImpressionDataListener listener : IMPRESSION_LISTENERS) {
            listener.onImpressionSuccess(data);
        }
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
        close.setTag("ironsource_close");
        close.setOnClickListener(v -> {
            content.removeView(screen);
            events.closed();
        });
        screen.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        content.addView(screen, new ViewGroup.LayoutParams(-1, -1));
        return true;
    }

    public static TextView creative(Context context, String text, View.OnClickListener onClick) {
        TextView creative = new TextView(context);
        creative.setText(text);
        creative.setGravity(Gravity.CENTER);
        creative.setTag("ironsource_ad");
        creative.setOnClickListener(onClick);
        return creative;
    }
}
