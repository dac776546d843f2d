// Stand-in for the Apptimism SDK (not the real SDK): the full-screen view a loaded ad shows over the
// activity's content. A tap on the creative (tag "apptimism_ad") is a click; the close control
// (tag "apptimism_close") ends the ad. An ad shows once.
package com.apptimism.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Puts a one-time ad view over the activity's content. show reports failedPlay instead if the
 * overlay was already shown or released, or if the activity is finishing or has no content view.
 * The close button removes the view and then reports finished.
 */
final class AdOverlay {

    interface Events {
        void displayed();

        void clicked();

        void finished();

        void failedPlay(AptError error);
    }

    private final AdRequest request;
    private FrameLayout view;
    private boolean used;

    AdOverlay(AdRequest request) {
        this.request = request;
    }

    boolean canShow() {
        return !used;
    }

    void show(Activity activity, Events events) {
        if (used) {
            events.failedPlay(new AptError(10020, "The ad was already shown or released"));
            return;
        }
        ViewGroup content = activity.isFinishing() ? null : activity.findViewById(android.R.id.content);
        if (content == null) {
            events.failedPlay(new AptError(19, "No activity content to show the ad in"));
            return;
        }
        used = true;
        view = new FrameLayout(activity);
        TextView creative = new TextView(activity);
        creative.setText("Apptimism ad " + request.getParams().get("instanceName"));
        creative.setGravity(Gravity.CENTER);
        creative.setTag("apptimism_ad");
        creative.setOnClickListener(v -> events.clicked());
        Button close = new Button(activity);
        close.setText("Close");
        close.setTag("apptimism_close");
        close.setOnClickListener(v -> {
            remove();
            events.finished();
        });
        view.addView(creative, new FrameLayout.LayoutParams(-1, -1));
        view.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        content.addView(view, new ViewGroup.LayoutParams(-1, -1));
        events.displayed();
    }

    void release() {
        used = true;
        remove();
    }

    private void remove() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
