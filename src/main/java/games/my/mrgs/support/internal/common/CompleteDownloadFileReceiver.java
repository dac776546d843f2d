/*
 * Turns the system download-complete broadcast into a single listener call with a success flag and
 * a file name. It looks up the finished download's row by id in DownloadManager, reads its status
 * and the last path segment of its URI, and falls back to false and "-1" whenever a step is
 * missing or fails.
 */
package games.my.mrgs.support.internal.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CompleteDownloadFileReceiver extends BroadcastReceiver {

    public static final String TAG = "CompleteDownloadFileReceiver";

    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

    private final OnCompleteDownloadListener actionListener;

    public CompleteDownloadFileReceiver(@Nullable OnCompleteDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || actionListener == null || !ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }

        // A missing id yields -1, which skips the query and reports false with file name -1.
        long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        String fileName = null;
        boolean isSuccess = false;

        if (reference > -1) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(reference);
            Cursor cursor = downloadManager.query(query);

            try {
                if (cursor.moveToFirst()) {
                    // Any status other than successful, such as failed, counts as failure.
                    isSuccess = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL);

                    try {
                        // For a URI ending in /files/abc.pdf the name is abc.pdf; a null or
                        // unparsable URI leaves the name null, reported as -1.
                        fileName = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))).getLastPathSegment();
                    } catch (Throwable e) {
                        MRGSLog.d(TAG + " could not get file name from cursor");
                    }
                }
            } catch (Throwable e) {
                MRGSLog.d(TAG + " could not get file name from cursor");
            } finally {
                // Closed in finally so the cursor is released even when reading a column throws.
                cursor.close();
            }
        }

        actionListener.onCompleteDownload(isSuccess, fileName == null ? "-1" : fileName);
    }

    public interface OnCompleteDownloadListener {
        void onCompleteDownload(boolean isSuccess, @NonNull String fileId);
    }
}
