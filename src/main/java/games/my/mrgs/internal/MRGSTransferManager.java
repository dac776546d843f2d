/*
 * Queues MRGS API requests in a static in-memory buffer, mirrors the storable ones to a file, and
 * sends them one by one once MRGServiceImpl is initialized. Each send builds a signed JSON POST to
 * the host's api or crossPromo endpoint and reports the outcome to the delegates MRGServiceImpl
 * holds for the request's action. Requests that are done with are removed by identity, and after
 * each pass the file is rewritten from whatever remains. restore, called from MRGServiceImpl.init,
 * puts the previous run's stored requests at the front of the buffer once per process.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends MRGS API actions. Each request is a map of GET (the "action" and query values), POST (the
 * JSON body) and SENDING_PARAMS:
 * <ul>
 * <li>SEND_NOW (default true): send the buffer at once; false waits for the next sending.</li>
 * <li>NOT_STORE: keep the request in memory only (otherwise it is stored until sent).</li>
 * <li>DONT_RESEND: drop the request after a failed attempt (otherwise it is tried again with the
 * next sending, unless the server refused it with a 4xx).</li>
 * <li>cross_promo: send to the cross-promo endpoint; advertisingid goes into its query.</li>
 * </ul>
 * The reply goes to the delegates registered for the action (MRGServiceImpl).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSTransferManager {

    /**
     * Resolved under MRGSFileManager.getPastboardPath() each time it is read or written.
     */
    private static final String STORE_FILE = "transfer_buffer.dat";
    /**
     * Carries the MD5 of the JSON body followed by the app secret; the query string is not
     * covered.
     */
    private static final String SIGN_HEADER = "mrgs-sign";

    public interface MRGSTransferManagerDelegate {
        void uploadFinished(String response, MRGSMap request);

        void uploadFailed(MRGSMap request, String error, MRGSMap response);
    }

    /**
     * Guarded by synchronizing on the list itself; entries are matched by object identity, never
     * by equality.
     */
    private static final List<MRGSMap> buffer = new ArrayList<>();
    /**
     * The stored requests are taken back once per process (they are in the buffer after that).
     */
    private static volatile boolean restored;

    private MRGSTransferManager() {
    }

    public static void addToSendingBuffer(@NonNull MRGSRequest request) {
        addToSendingBuffer(request.build());
    }

    public static void addToSendingBuffer(@NonNull MRGSMap request) {
        MRGSMap sendingParams = sendingParams(request);
        synchronized (buffer) {
            buffer.add(request);
        }
        // Flags accept Boolean or Number, e.g. NOT_STORE set to 1 counts as true, while the string
        // "true" falls back to the default.
        boolean sendNow = flag(sendingParams, "SEND_NOW", true);
        // store rewrites the file from the whole buffer, so earlier storable entries are written
        // out again as well.
        if (!flag(sendingParams, "NOT_STORE", false)) {
            if (sendNow) {
                TransferManager.execute(MRGSTransferManager::store);
            } else {
                // A held request (e.g. a crash report) is on disk before this returns, so it
                // survives the end of the process and goes out after the next start.
                store();
            }
        }
        if (sendNow) {
            sendBuffer();
        }
    }

    /**
     * Sends everything buffered, once MRGS is started.
     */
    public static void sendBuffer() {
        // flush returns early before init, so requests added earlier stay buffered until a
        // sendBuffer or restore after init.
        TransferManager.execute(MRGSTransferManager::flush);
    }

    /**
     * Takes back the requests stored by an earlier run and sends the buffer.
     */
    static void restore() {
        // A later init only sends; the file is not read a second time.
        if (restored) {
            sendBuffer();
            return;
        }
        // Set before the load task is handed off, so a repeated call cannot schedule a second
        // load.
        restored = true;
        TransferManager.execute(() -> {
            List<MRGSMap> stored = load();
            if (!stored.isEmpty()) {
                synchronized (buffer) {
                    // Index 0 puts the older stored requests ahead of those added in this run.
                    buffer.addAll(0, stored);
                }
                MRGSLog.d("MRGSTransferManager restored " + stored.size() + " requests");
            }
        });
        sendBuffer();
    }

    private static void flush() {
        MRGServiceImpl service = MRGServiceImpl.getInstance();
        // Without init there is no host or secret to build and sign the call, so the buffer is
        // left as it is.
        if (!service.isInitialized()) {
            return;
        }
        List<MRGSMap> pending;
        synchronized (buffer) {
            // Sending works on a snapshot without holding the lock; requests added in the meantime
            // wait for the next flush.
            pending = new ArrayList<>(buffer);
        }
        if (pending.isEmpty()) return;
        for (MRGSMap request : pending) {
            // A request for which send returns false stays in the buffer and is tried again on the
            // next flush.
            if (send(service, request)) {
                synchronized (buffer) {
                    removeSame(request);
                }
            }
        }
        // The file is rewritten even when nothing was removed, so it always reflects the current
        // storable entries.
        store();
    }

    /**
     * Returns true when the request is done with (sent, refused, or not to be resent).
     */
    private static boolean send(MRGServiceImpl service, MRGSMap request) {
        MRGSMap get = part(request, "GET");
        MRGSMap post = part(request, "POST");
        MRGSMap sendingParams = sendingParams(request);
        String action = get.get("action");
        MRGSHost host = service.getHost();
        MRGServiceParams params = service.getParams();
        // Returning false keeps the request for a later flush.
        if (host == null || params == null) return false;

        MRGSMap query = new MRGSMap();
        query.putAll(get);
        String path = "api/";
        // Any non-null cross_promo value, even false, switches the path to crossPromo.
        if (sendingParams.get("cross_promo") != null) {
            path = "crossPromo/";
            Object advertisingId = sendingParams.get("advertisingid");
            if (advertisingId != null) query.put("advertisingid", advertisingId);
        }
        String url = host.makeApiEndpoint(MRGSApplication.getInstance().getAppId(), path) + "?" + MRGS.formatForHTTP(query, null);
        String body = post.asJsonString();
        HttpRequest httpRequest = new HttpRequest.Builder()
                .url(url)
                .addHeader(SIGN_HEADER, MRGS.md5(body + params.getSecret()))
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, body))
                .build();

        HttpResponse response;
        try {
            response = TransferManager.client().newCall(httpRequest).execute();
        } catch (IOException | RuntimeException e) {
            MRGSLog.error("MRGSTransferManager " + action + " failed: " + e);
            notifyFailed(service, action, request, e.toString(), new MRGSMap());
            return flag(sendingParams, "DONT_RESEND", false);
        }
        if (response.isSuccessful()) {
            MRGSLog.v("MRGSTransferManager " + action + " sent");
            for (MRGSTransferManagerDelegate delegate : service.getDelegates(action)) {
                // Each delegate runs in its own try, so one that throws neither stops the others
                // nor prevents the request's removal.
                try {
                    delegate.uploadFinished(response.body(), request);
                } catch (Throwable e) {
                    MRGSLog.error("MRGSTransferManager delegate of " + action + " failed", e);
                }
            }
            return true;
        }
        String error = "code: " + response.code() + " message: " + response.message();
        MRGSLog.error("MRGSTransferManager " + action + " failed, " + error);
        notifyFailed(service, action, request, error, parse(response.body()));
        // After a failed response, any code below 500 ends the request, while 500 and above keep
        // it unless DONT_RESEND is set; e.g. a 404 is dropped and a 503 is retried on the next
        // flush.
        return response.code() < 500 || flag(sendingParams, "DONT_RESEND", false);
    }

    private static void notifyFailed(MRGServiceImpl service, String action, MRGSMap request, String error, MRGSMap response) {
        for (MRGSTransferManagerDelegate delegate : service.getDelegates(action)) {
            try {
                delegate.uploadFailed(request, error, response);
            } catch (Throwable e) {
                MRGSLog.error("MRGSTransferManager delegate of " + action + " failed", e);
            }
        }
    }

    /**
     * A JSON object body becomes a map of its top-level keys, any other text becomes one "body"
     * entry, and null gives an empty map.
     */
    private static MRGSMap parse(@Nullable String body) {
        MRGSMap map = new MRGSMap();
        if (body == null) return map;
        try {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
        } catch (Exception e) {
            map.put("body", body);
        }
        return map;
    }

    private static void removeSame(MRGSMap request) {
        // Removes at most one entry, the first that is the same object, so a distinct but
        // equal-looking request stays queued.
        for (Iterator<MRGSMap> iterator = buffer.iterator(); iterator.hasNext(); ) {
            if (iterator.next() == request) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Class-level synchronization keeps writes triggered from execute tasks and direct calls from
     * interleaving; nothing is written until init has set a context.
     */
    private static synchronized void store() {
        if (MRGServiceImpl.getInstance().getContext() == null) return;
        ArrayList<MRGSMap> toStore = new ArrayList<>();
        synchronized (buffer) {
            for (MRGSMap request : buffer) {
                if (!flag(sendingParams(request), "NOT_STORE", false)) toStore.add(request);
            }
        }
        String path = MRGSFileManager.getPastboardPath() + STORE_FILE;
        if (toStore.isEmpty()) {
            // Deleting the file when nothing is storable keeps a later load from replaying
            // requests that were already sent.
            new File(path).delete();
            return;
        }
        try {
            MRGSFileManager.writeFile(MRGSArchive.archiveWithObject(toStore).encodeObject(), path);
        } catch (IOException e) {
            MRGSLog.error("MRGSTransferManager couldn't store the buffer", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<MRGSMap> load() {
        List<MRGSMap> result = new ArrayList<>();
        if (MRGServiceImpl.getInstance().getContext() == null) return result;
        String path = MRGSFileManager.getPastboardPath() + STORE_FILE;
        byte[] data = MRGSFileManager.readFile(path);
        if (data == null) return result;
        // The file is deleted before decoding, so an unreadable file is dropped rather than
        // retried at every start; decoded requests go back to disk with the next store.
        new File(path).delete();
        try {
            // The cast checks only that the decoded object is a List; anything else throws
            // ClassCastException and is logged, leaving the result empty.
            result.addAll((List<MRGSMap>) MRGSArchive.archiveWithData(data).decodeObject());
        } catch (Exception e) {
            MRGSLog.error("MRGSTransferManager couldn't read the stored buffer", e);
        }
        return result;
    }

    /**
     * An MRGSMap is returned as is, any other Map (e.g. one decoded from storage) is copied into a
     * new MRGSMap, and a missing or other value yields an empty map, so callers need no null
     * check.
     */
    private static MRGSMap part(MRGSMap request, String name) {
        Object part = request.get(name);
        if (part instanceof MRGSMap) return (MRGSMap) part;
        MRGSMap map = new MRGSMap();
        if (part instanceof Map) {
            map.putAll((Map<?, ?>) part);
        }
        return map;
    }

    private static MRGSMap sendingParams(MRGSMap request) {
        return part(request, "SENDING_PARAMS");
    }

    private static boolean flag(MRGSMap map, String key, boolean def) {
        Object value = map.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        return def;
    }
}
