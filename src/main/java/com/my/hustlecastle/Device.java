/*
 * Static device queries and actions called from the game: emulator and PC detection, locale, free
 * storage, process memory, Unity synchronization timeouts, vibration and clipboard. Most methods
 * catch exceptions and return a fallback value instead of throwing, such as true for the emulator
 * check, false, 0, or nothing. System services are looked up through UnityPlayer.currentActivity,
 * so these calls need a current activity.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public final class Device {

    private static final String TAG = Device.class.getSimpleName();

    private Device() {
    }

    /**
     * Cached result of isAndroidPC; it is null until the first call computes it.
     */
    private static Boolean _isAndroidPC = null;

    public static boolean isEmulator()
    {
        // Matches build properties against known emulator markers, and the lowercased checks catch
        // case variants. Any exception while reading them counts as an emulator.
        try {
            boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.toLowerCase().contains("droid4x")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.HARDWARE.equals("goldfish")
                    || Build.HARDWARE.equals("vbox86")
                    || Build.PRODUCT.equals("sdk")
                    || Build.PRODUCT.equals("google_sdk")
                    || Build.PRODUCT.equals("sdk_x86")
                    || Build.PRODUCT.equals("vbox86p")
                    || Build.BOARD.toLowerCase().contains("nox")
                    || Build.BOOTLOADER.toLowerCase().contains("nox")
                    || Build.HARDWARE.toLowerCase().contains("nox")
                    || Build.PRODUCT.toLowerCase().contains("nox")
                    || Build.SERIAL.toLowerCase().contains("nox");
            if (isEmulator) {
                return true;
            }
            // isEmulator is always false at this point because of the early return, so this
            // amounts to assigning the combined brand-and-device test.
            isEmulator |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
            if (isEmulator) {
                return true;
            }
            isEmulator |= "google_sdk".equals(Build.PRODUCT);
            return isEmulator;

        }
        catch(Exception e){
            return true;
        }
    }

    public static String getCountry()
    {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns the free space at pPath in MiB, or 0 if the path cannot be read.
     */
    public static double getFreeSpace(String pPath)
    {
        double freeSpace = 0;
        try {
            StatFs stat = new StatFs(pPath);
            double availableBlocks =  stat.getAvailableBlocksLong();
            // The division is done in double because availableBlocks is a double. For example,
            // 262144 blocks of 4096 bytes give 262144 / 1048576 = 0.25, and 0.25 * 4096 = 1024
            // MiB.
            freeSpace = availableBlocks  / (1024 * 1024) * stat.getBlockSizeLong();
        }
        catch(Exception e) {
            return 0;
        }
        return freeSpace;
    }

    public static double getApplicationMemory()
    {
        double res = 0;
        try {
            ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Activity.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (memInfo.length > 0) {
                Debug.MemoryInfo memoryInfo = memInfo[0];
                // Total PSS is reported in kilobytes, so dividing by 1024 gives MiB, as 204800 KB
                // gives 200.0. The result stays 0 when the lookup fails or returns no entry.
                res = (double) memoryInfo.getTotalPss() / 1024;
            }
        }
        catch(Exception e) {
        }
        return res;
    }

    /**
     * Sets Unity's pause, surface-detach and destroy synchronization timeouts together;
     * synchronized so that two callers cannot interleave the three settings.
     */
    public static synchronized void SetUnityTimeout(int pause, int surfaceDetach, int destroy)
    {
        UnityPlayer.SynchronizationTimeout.Pause.setTimeout(pause);
        UnityPlayer.SynchronizationTimeout.SurfaceDetach.setTimeout(surfaceDetach);
        UnityPlayer.SynchronizationTimeout.Destroy.setTimeout(destroy);
    }

    public static int getAndroidVersion()
    {
        return Build.VERSION.SDK_INT;
    }
    
    public static boolean supportsVibro() {
        try {
            Vibrator vibro = (Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            return vibro.hasVibrator();
        } catch (Exception e) {
            return false;
        }
    }
    
    public static void vibrate(int code) {
        // Each pattern alternates delay and vibrate durations in milliseconds and starts with a 0
        // ms delay. Codes outside 1 to 6 fall back to the 50 ms pulse of code 2.
        final long[] pattern;
        switch (code) {
            case 1:
                pattern = new long[] { 0, 25 };
                break;
            case 2:
                pattern = new long[] { 0, 50 };
                break;
            case 3:
                pattern = new long[] { 0, 75 };
                break;
            case 4:
                pattern = new long[] { 0, 25, 25, 50 };
                break;
            case 5:
                pattern = new long[] { 0, 50, 25, 25 };
                break;
            case 6:
                pattern = new long[] { 0, 25, 25, 50, 25, 25, 25, 25 };
                break;
            default:
                pattern = new long[] { 0, 50 };
                break;
        }
        
        try {
            Vibrator vibro = (Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibro == null) {
                return;
            }
            
            // A repeat index of -1 plays the pattern once; a missing service or any exception just
            // skips vibration.
            vibro.vibrate(pattern, -1);
        } catch (Exception e) {
        }
    }
    
    public static void copyToSystemBuffer(final String text)
    {
        try {
            Activity activity = UnityPlayer.currentActivity;
            // The copy is posted to the UI thread and happens later, so this try only covers
            // failures before posting, such as a missing activity.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text_data", text);
                    clipboard.setPrimaryClip(clip);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Failed Copy To System Buffer with error: " + ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Treats the device as a PC when either the ARC system feature or the Play PC feature flag is
     * present. The answer is computed once per process and then served from _isAndroidPC.
     */
    public static boolean isAndroidPC() {
        if(_isAndroidPC == null) {

            boolean isChromeOS = UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("org.chromium.arc");
            boolean hasPlayFeature = UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");

            Log.d(TAG, "isAndroidPC: org.chromium.arc is " + isChromeOS + ", com.google.android.play.feature.HPE_EXPERIENCE is " + hasPlayFeature);

            _isAndroidPC = isChromeOS || hasPlayFeature;
        }

        return _isAndroidPC;
    }

}
