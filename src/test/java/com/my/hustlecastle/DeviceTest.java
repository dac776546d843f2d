/*
 * Checks the static Device helpers against Robolectric shadows of a started HustleCastleActivity:
 * vibration patterns, free space from StatFs, clipboard copy and the PC feature check.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void vibrationFreeSpaceClipboardAndPcCheck() {
        HustleCastleActivity activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();

        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        vibrator.setHasVibrator(true);
        assertTrue(Device.supportsVibro());
        Device.vibrate(4);
        // An Android vibration pattern starts with a delay, then alternates on and off times in
        // milliseconds: here no delay, 25 on, 25 off, 50 on.
        assertArrayEquals(new long[] {0, 25, 25, 50}, vibrator.getPattern());
        // An unknown code plays code 2.
        Device.vibrate(42);
        assertArrayEquals(new long[] {0, 50}, vibrator.getPattern());

        // 2,000,000 available blocks of 4096 bytes.
        String path = activity.getFilesDir().getAbsolutePath();
        ShadowStatFs.registerStats(path, 4_000_000, 2_000_000, 2_000_000);
        // 2,000,000 × 4096 = 8,192,000,000 bytes, and dividing by 1,048,576 gives 7812.5, so the
        // result is in mebibytes with the fraction kept.
        assertEquals(7812.5, Device.getFreeSpace(path), 0.0);

        Device.copyToSystemBuffer("CASTLE-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied text is the first item of the primary clip.
        assertEquals("CASTLE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(activity.getPackageManager()).setSystemFeature("org.chromium.arc", true);
        assertTrue(Device.isAndroidPC());
    }
}
