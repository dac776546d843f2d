package games.my.mrgs.utils;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;

import java.io.Closeable;
import java.io.IOException;

public final class MRGSStreamUtils {

    private MRGSStreamUtils() {
    }

    /**
     * Closes the stream or socket, if any; a failure to close is only logged.
     */
    public static void closeSilently(@Nullable Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            MRGSLog.d("closeSilently: " + e);
        }
    }
}
