/*
 * Pairs a sender and a receiver for a library-defined download-start broadcast carrying a file id.
 * sendEvent broadcasts the id under the file_id extra, and onReceive hands it to the listener,
 * using "-1" when the extra is absent.
 */
package games.my.mrgs.support.internal.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class StartDownloadFileReceiver extends BroadcastReceiver {

    public static final String ACTION_DOWNLOAD_START = "games.my.mrgs.support.action.DOWNLOAD_START";
    public static final String EXTRA_FILE_ID = "file_id";

    private final OnStartDownloadListener actionListener;

    public StartDownloadFileReceiver(@Nullable OnStartDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    public static void sendEvent(@NonNull Context context, @NonNull String fileId) {
        Intent startIntent = new Intent(ACTION_DOWNLOAD_START);
        startIntent.putExtra(EXTRA_FILE_ID, fileId);

        context.sendBroadcast(startIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, a null listener and other actions are ignored, so the listener only ever
        // sees download-start events.
        if (intent == null || actionListener == null || !ACTION_DOWNLOAD_START.equals(intent.getAction())) {
            return;
        }

        String reference = intent.getStringExtra(EXTRA_FILE_ID);
        actionListener.onStartDownload(reference == null ? "-1" : reference);
    }

    public interface OnStartDownloadListener {
        void onStartDownload(@NonNull String fileId);
    }
}
