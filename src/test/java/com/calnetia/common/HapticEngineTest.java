/*
 * Checks, under Robolectric, that HapticEngine plays a predefined vibration effect through the
 * default vibrator. It also checks that an effect id it holds no cached effect for plays nothing,
 * and that a haptic feedback constant reaches the activity window's decor view.
 */
package com.calnetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.VibratorManager;
import android.view.HapticFeedbackConstants;

import com.my.hustlecastle.HustleCastleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HapticEngineTest {

    @Test
    public void predefinedEffectsPlayAndAnUnknownIdIsIgnored() {
        Activity activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(VibratorManager.class).getDefaultVibrator());
        vibrator.setHasVibrator(true);

        // The vibrator is looked up only after the activity exists and its shadow reports
        // hardware, and before any vibrate call.
        HapticEngine.initializeVibratorService();
        HapticEngine.vibrate(VibrationEffect.EFFECT_HEAVY_CLICK);
        assertTrue(vibrator.isVibrating());
        // Idling the main looper for a second lets the heavy click end, so the next isVibrating
        // check starts from off and the unknown id's lack of effect is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(vibrator.isVibrating());
        // Not one of the four cached effects: nothing is played.
        HapticEngine.vibrate(12345);
        assertFalse(vibrator.isVibrating());

        HapticEngine.perform(HapticFeedbackConstants.LONG_PRESS);
        assertEquals(HapticFeedbackConstants.LONG_PRESS,
                shadowOf(activity.getWindow().getDecorView()).lastHapticFeedbackPerformed());
    }
}
