/*
 * Dumps this process's logcat buffer into a file under the app's internal files directory and lets
 * the user send a file through the system share sheet. saveNativeLogs returns the written file's
 * absolute path, or an empty string on any failure, and that path is the input shareNativeLogs
 * expects. shareNativeLogs relies on NordFileProvider to turn the path into a content URI. Both
 * methods use UnityPlayer.currentActivity, so an activity must be current when they run.
 */
package com.calnetia.common;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public final class Development
{
    private static final String TAG = Development.class.getCanonicalName();

    /**
     * The filename may contain subdirectories, for example "logs/native.log", and they are created
     * under the files directory when missing; every failure path, including exceptions, returns ""
     * instead of a path.
     */
    public static String saveNativeLogs(String filename) {
        try {
            Log.d(TAG, "Saving native logs");

            // The -d flag makes logcat dump the current buffer and exit, so the read loop below
            // ends; --pid limits the output to this process's lines.
            Process process = Runtime.getRuntime().exec("logcat -d --pid=" + android.os.Process.myPid());
            StringBuilder log = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream())))
            {
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    log.append(line);
                    log.append('\n');
                }
            }
            finally
            {
                // Destroying in finally ends the logcat process even when reading throws.
                process.destroy();
            }

            File file = new File(UnityPlayer.currentActivity.getFilesDir(), filename);
            // An existing file is removed before writing, and if the delete fails the method stops
            // and returns "" instead of writing.
            if (file.exists())
            {
                if (!file.delete())
                {
                    Log.e(TAG, "Fail to delete file " + file.getAbsolutePath());
                    return "";
                }
            }
            else
            {
                // Parent directories only need checking when the file does not exist yet, because
                // an existing file already has them.
                File dir = file.getParentFile();
                if (dir != null && !dir.exists())
                {
                    if (!dir.mkdirs())
                    {
                        Log.e(TAG, "Fail to create directory " + dir.getAbsolutePath());
                        return "";
                    }
                }
            }

            try (FileOutputStream stream = new FileOutputStream(file))
            {
                // getBytes() encodes with the platform default charset.
                stream.write(log.toString().getBytes());
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Fail to save native logs: " + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The path must lie in a directory the provider serves, otherwise FileProvider.getUriForFile
     * throws; the intent is built and the chooser started on the UI thread.
     */
    public static void shareNativeLogs(String path)
    {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            File file = new File(path);
            Uri uri = NordFileProvider.getUriForFile(file);

            Intent intent = new Intent(Intent.ACTION_SEND);

            // Pick the MIME type from the file extension
            if (path.endsWith(".zip"))
            {
                intent.setType("application/zip");
            }
            else if(path.endsWith(".log"))
            {
                intent.setType("text/plain");
            }
            else
            {
                // For extensions other than .zip and .log the type comes from the content
                // resolver, which may return null for an unknown type.
                intent.setType(UnityPlayer.currentActivity.getContentResolver().getType(uri));
            }

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI without its own access to
            // the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, null);
            UnityPlayer.currentActivity.startActivity(chooser);
        });
    }
}
