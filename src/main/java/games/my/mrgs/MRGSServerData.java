/*
 * Holds the last server-data reply and fetches a new one through the MRGS transfer manager.
 * loadData registers a one-shot delegate for the serverData action, then queues the request. The
 * delegate unregisters itself on success or failure, and on success stores the reply's "response"
 * object. Until a reply arrives, getData returns the previous value, which is null at first.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;

import org.json.JSONObject;

/**
 * Data the MRGS back end keeps for the current user, loaded after each login.
 */
public final class MRGSServerData {

    static final String ACTION = "serverData";

    private static final MRGSServerData INSTANCE = new MRGSServerData();

    /**
     * Volatile so a reply stored by the delegate on another thread is seen by getData on any
     * thread.
     */
    @Nullable
    private volatile JSONObject data;

    private MRGSServerData() {
    }

    @NonNull
    public static MRGSServerData getInstance() {
        return INSTANCE;
    }

    public void loadData() {
        // The delegate is registered before the request is queued, so even a fast reply finds it.
        MRGServiceImpl.getInstance().registerTransferManagerDelegate(ACTION, new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String response, MRGSMap request) {
                MRGServiceImpl.getInstance().unregisterTransferManagerDelegate(ACTION, this);
                try {
                    // optJSONObject gives null when "response" is missing or isn't an object,
                    // which clears earlier data. A parse error instead keeps the earlier data.
                    data = new JSONObject(response).optJSONObject("response");
                } catch (Exception e) {
                    MRGSLog.d("MRGSServerData couldn't read the reply: " + e);
                }
            }

            @Override
            public void uploadFailed(MRGSMap request, String error, MRGSMap response) {
                MRGServiceImpl.getInstance().unregisterTransferManagerDelegate(ACTION, this);
                MRGSLog.d("MRGSServerData couldn't load: " + error);
            }
        });
        MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", ACTION));
        request.put("SENDING_PARAMS", new MRGSMap("NOT_STORE", true));
        MRGSTransferManager.addToSendingBuffer(request);
    }

    @Nullable
    public JSONObject getData() {
        return data;
    }
}
