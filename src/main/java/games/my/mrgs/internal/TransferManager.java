package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.api.Callback;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.RestClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HttpRequests to the MRGS back end through the MRGS RestClient (retries, host swap).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TransferManager {

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MRGS-transfer");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile RestClient client;

    private TransferManager() {
    }

    @NonNull
    static RestClient client() {
        RestClient result = client;
        if (result == null) {
            synchronized (TransferManager.class) {
                if (client == null) client = RestClient.mrgs();
                result = client;
            }
        }
        return result;
    }

    /**
     * Queues the request; requests are sent one by one in the order they were added.
     */
    public static void addRequestToBuffer(@NonNull HttpRequest request) {
        SENDER.execute(() -> {
            try {
                HttpResponse response = client().newCall(request).execute();
                if (!response.isSuccessful()) {
                    MRGSLog.error("TransferManager " + request + " failed: " + response.code() + " " + response.message());
                }
            } catch (IOException | RuntimeException e) {
                MRGSLog.error("TransferManager " + request + " failed: " + e, e);
            }
        });
    }

    public static void requestAsync(@NonNull HttpRequest request, @NonNull Callback callback) {
        client().newCall(request).enqueue(callback);
    }

    static void execute(@NonNull Runnable runnable) {
        SENDER.execute(runnable);
    }
}
