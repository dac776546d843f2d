/*
 * Checks, under Robolectric, that Development writes logged lines into a file under the activity's
 * files directory, and then offers that file through a chooser wrapping an ACTION_SEND intent that
 * carries a content URI with read permission granted.
 */
package com.calnetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.my.hustlecastle.HustleCastleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DevelopmentTest {

    @Test
    public void logFileIsSharedThroughTheNordProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();
        Log.e("Unity", "crash");
        File log = new File(activity.getFilesDir(), "logs/native.log");
        // saveNativeLogs takes a path relative to the files directory and returns the absolute
        // path of the file it wrote.
        assertEquals(log.getAbsolutePath(), Development.saveNativeLogs("logs/native.log"));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("E/Unity: crash"));

        Development.shareNativeLogs(log.getAbsolutePath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.my.hustlecastle.nord.fileprovider/files/logs/native.log", uri.toString());
    }
}
