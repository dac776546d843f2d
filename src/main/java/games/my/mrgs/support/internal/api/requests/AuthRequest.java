/*
 * Sends one support authentication request through the shared transfer manager and reports the
 * parsed Auth to a single callback on the UI thread. The constructor and setters fill the
 * inherited GET and POST maps, so setters belong before enqueue buffers the request. Replies
 * arrive through the delegate methods, which report and then dispose, clearing the callback and
 * unregistering the delegate.
 */
package games.my.mrgs.support.internal.api.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.support.internal.api.Callback;
import games.my.mrgs.support.internal.api.Disposable;
import games.my.mrgs.support.internal.api.Response;
import games.my.mrgs.support.internal.api.data.Auth;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AuthRequest extends MRGSRequest implements MRGSTransferManager.MRGSTransferManagerDelegate, Disposable {

    /**
     * Also the key under which this object registers and unregisters as a transfer delegate.
     */
    public static final String ACTION = "my_games_support_auth";
    private static final String TAG = "AuthRequest";

    private static final String J_RESPONSE = "response";

    private static final String KEY_ACTION = "action";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PROJECT_ID = "project_id";
    private static final String KEY_AUTHENTICATED_NETWORKS = "authenticatedNetworks";
    private static final String KEY_THEME = "theme";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_IDFV = "idfv";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_LANGUAGE = "lang";
    private static final String KEY_EXTRA_PARAMS = "extra_params";

    @Nullable
    private Callback<Auth> callback;
    /**
     * Volatile because it is read inside UI-thread tasks and written by dispose, which a caller
     * holding the Disposable may run on another thread.
     */
    private volatile boolean isDisposed = false;

    /**
     * The action goes into the query map, the project and user ids into the body map.
     */
    AuthRequest(@NonNull String projectId, @NonNull String userId) {
        mGet.addObject(KEY_ACTION, ACTION);
        mPost.addObject(KEY_PROJECT_ID, projectId);
        mPost.addObject(KEY_USER_ID, userId);
    }

    @NonNull
    public static AuthRequest newRequest(@NonNull String projectId,
                                         @NonNull String userId) {
        return new AuthRequest(projectId, userId);
    }

    /**
     * Null or empty values are skipped, leaving the key out of the body instead of sending it
     * blank; the other string setters follow the same rule.
     */
    public void setDeviceId(@Nullable String deviceId) {
        if (MRGSStringUtils.isNotEmpty(deviceId))
            mPost.addObject(KEY_DEVICE_ID, deviceId);
    }

    public void setIdfa(@Nullable String idfa) {
        if (MRGSStringUtils.isNotEmpty(idfa))
            mPost.addObject(KEY_IDFA, idfa);
    }

    public void setIdfv(@Nullable String idfv) {
        if (MRGSStringUtils.isNotEmpty(idfv))
            mPost.addObject(KEY_IDFV, idfv);
    }

    public void setLocale(@Nullable String locale) {
        if (MRGSStringUtils.isNotEmpty(locale))
            mPost.addObject(KEY_LOCALE, locale);
    }

    public void setLanguage(@Nullable String language) {
        if (MRGSStringUtils.isNotEmpty(language))
            mPost.addObject(KEY_LANGUAGE, language);
    }

    public void setTheme(@NonNull String theme) {
        if (MRGSStringUtils.isNotEmpty(theme))
            mPost.addObject(KEY_THEME, theme);
    }

    public void setExtraParams(@Nullable String extraParams) {
        if (MRGSStringUtils.isNotEmpty(extraParams))
            mPost.addObject(KEY_EXTRA_PARAMS, extraParams);
    }

    /**
     * An empty list adds nothing.
     */
    public void setSocialCredentials(@NonNull List<MRGSMap> socialCredentials) {
        if (!socialCredentials.isEmpty())
            mPost.addObject(KEY_AUTHENTICATED_NETWORKS, socialCredentials);
    }

    /**
     * Returns this request as its own handle; disposing it before a reply arrives suppresses the
     * callback.
     */
    public Disposable enqueue(@Nullable Callback<Auth> callback) {
        this.callback = callback;
        ((MRGServiceImpl) MRGService.getInstance()).registerTransferManagerDelegate(ACTION, this);
        MRGSTransferManager.addToSendingBuffer(this);
        return this;
    }

    @Override
    public void uploadFinished(final String response, final MRGSMap request) {
        final Response<Auth> authResponse = parseResponse(response);
        MRGSThreadUtil.runOnUiThread(() -> {
            // Checked on the UI thread, and followed by dispose after reporting, so the callback
            // runs at most once and a disposed request reports nothing.
            if (isDisposed) {
                return;
            }

            // Read once into a local so a concurrent dispose clearing the field cannot null it
            // between the check and the call.
            Callback<Auth> callback = this.callback;
            if (callback != null) {
                if (authResponse == null) {
                    callback.onFailure(new IOException("Failed to parse auth response"));
                } else {
                    callback.onResponse(authResponse);
                }
            }

            dispose();
        });
    }

    @Nullable
    private Response<Auth> parseResponse(@Nullable String response) {
        try {
            MRGSMap json = MRGSJson.mapWithString(response);

            // A reply without a response object yields an empty map, producing an Auth from an
            // empty JSON object rather than a failure.
            MRGSMap data = json.get(J_RESPONSE, new MRGSMap());

            return Response.success(parseData(data));
        } catch (Throwable e) {
            MRGSLog.error(TAG, e);
            return null;
        }
    }

    @Nullable
    private Auth parseData(@Nullable MRGSMap data) {
        if (data == null) {
            return null;
        }
        return new Auth(new JSONObject(data));
    }

    @Override
    public void uploadFailed(MRGSMap request, final String error, MRGSMap response) {
        MRGSThreadUtil.runOnUiThread(() -> {
            if (isDisposed) {
                return;
            }

            Callback<Auth> callback = this.callback;
            if (callback != null) {
                // The transport's error text becomes the IOException message.
                callback.onFailure(new IOException(error));
            }

            dispose();
        });
    }

    @Override
    public void dispose() {
        // A second call returns at once, so unregistering happens only once.
        if (isDisposed) {
            return;
        }

        isDisposed = true;
        callback = null;
        ((MRGServiceImpl) MRGService.getInstance()).unregisterTransferManagerDelegate(ACTION, this);
    }
}
