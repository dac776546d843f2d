/*
 * Tests BannerAdView on a b loaded under Robolectric. load() builds a b from an ad request for
 * spot "spot-7", the given markup and an S over an MRECT L, then loads it into the test activity
 * at 300 by 250. It drains the main looper before returning, so the load callback has appended
 * "loaded" by then. Results are read from the views placed in container and from messages logged
 * under the tag "IA".
 */
package com.fyber.inneractive.sdk.dv.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.config.L;
import com.fyber.inneractive.sdk.config.S;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.dv.i;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * Shared by every load() in a test. A failed load adds nothing, so the list's length counts
     * the successful loads.
     */
    private final List<String> loads = new ArrayList<>();

    private b load(String markup) {
        activity.setContentView(container);
        b content = new b(new InneractiveAdRequest("spot-7"), new i(markup), new S(new L(UnitDisplayType.MRECT)));
        content.load(activity, new AdSize(300, 250), () -> loads.add("loaded"));
        shadowOf(Looper.getMainLooper()).idle();
        return content;
    }

    private static List<String> logs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IA")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void rendersTheAdViewAndReportsLoadImpressionAndClick() {
        b content = load("<gma banner>");
        BannerAdView renderer = new BannerAdView();
        renderer.a_6 = "spot-7";
        renderer.b_4 = content;
        renderer.a(container);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) content.i).performClick();

        assertEquals(List.of("loaded"), loads);
        assertSame(content.i, container.getChildAt(0));
        assertTrue(renderer.b(container));
        float density = Resources.getSystem().getDisplayMetrics().density;
        // d() and n() are expected in pixels: 300 and 250 times the system density, rounded, for
        // example 600 and 500 at density 2.
        assertEquals(Math.round(300 * density), renderer.d());
        assertEquals(Math.round(250 * density), renderer.n());
        List<String> logs = logs();
        assertTrue(logs.contains("session event IMPRESSION RECTANGLE_DISPLAY"));
        assertTrue(logs.contains("session event CLICK RECTANGLE_DISPLAY"));
    }

    @Test
    public void failedLoadAndRenderWithoutSpotShowNothing() {
        // Empty markup fails the load: nothing is added to loads, k stays false, and a No fill
        // message is logged for spot-7.
        b failed = load("");
        BannerAdView renderer = new BannerAdView();
        // This renderer gets a loaded b but no a_6, so a(container) adds no child and logs that
        // the spot must be set.
        renderer.b_4 = load("<gma banner>");
        renderer.a(container);

        assertEquals(List.of("loaded"), loads);
        assertFalse(failed.k);
        assertEquals(0, container.getChildCount());
        List<String> logs = logs();
        assertTrue(logs.contains("DV Load failed for spot spot-7: No fill: the ad markup is empty"));
        assertTrue(logs.contains("BannerAdView: You must set the spot to render before calling renderAd"));
    }
}
