/*
 * Plays haptic feedback for the Unity activity in two ways: predefined vibration effects through a
 * cached Vibrator, and view-level feedback constants through the window's decor view.
 * initializeVibratorService must run before vibrate does anything; it fills the static vibrator
 * and the effect map once, and later calls reuse them. perform reads neither field and needs no
 * initialization.
 */
package com.calnetia.common;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public final class HapticEngine
{
    /**
     * Static and shared by all callers; it stays null below API Q or when the system service
     * lookup returns null.
     */
    private static Vibrator vibrator;
    /**
     * Maps an effect id to its prebuilt VibrationEffect, so vibrate only does a lookup instead of
     * building an effect on each call.
     */
    private static HashMap<Integer, VibrationEffect> effects;

    /**
     * Below API Q (29) it returns without setting either field, which leaves vibrate a no-op;
     * repeated calls keep the vibrator and map already created.
     */
    public static void initializeVibratorService()
    {
        // return if api does not support haptic on android
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            return;
        }

        // get vibrator service based on api version
        if (vibrator == null)
        {
            // From API S (31) the default vibrator is obtained through VibratorManager; older
            // levels read VIBRATOR_SERVICE directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                VibratorManager vibratorManager =
                        (VibratorManager) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                vibrator = vibratorManager.getDefaultVibrator();
            }
            else
            {
                vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }

        // cache predefined effects
        if (effects == null)
        {
            effects = new HashMap<Integer, VibrationEffect>();
            effects.put(VibrationEffect.EFFECT_CLICK, VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
            effects.put(VibrationEffect.EFFECT_DOUBLE_CLICK, VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK));
            effects.put(VibrationEffect.EFFECT_HEAVY_CLICK, VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
            effects.put(VibrationEffect.EFFECT_TICK, VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        }
    }

    /**
     * Only the four ids cached by initializeVibratorService have an effect entry. Before
     * initialization, or for another id, nothing is played.
     */
    public static void vibrate(int vibrationEffectId)
    {
        // A non-null vibrator is only set in the same initialization call that creates the map, so
        // containsKey is not reached while effects is still null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && vibrator != null && effects.containsKey(vibrationEffectId))
        {
            vibrator.vibrate(effects.get(vibrationEffectId));
        }
    }

    /**
     * The constant goes straight to View.performHapticFeedback; whether the feedback actually
     * plays depends on the view and the system settings.
     */
    public static void perform(int androidFeedbackConstant)
    {
        UnityPlayer.currentActivity.getWindow().getDecorView().performHapticFeedback(androidFeedbackConstant);
    }
}
