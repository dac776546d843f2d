/*
 * Base for support API calls that run one HTTP request on a background thread and report the
 * outcome on the UI thread. Subclasses fill the GET and POST maps and implement parseData; enqueue
 * checks connectivity, builds the URL and body, adds headers from the provider, and treats only
 * 2xx codes as success.
 */
package games.my.mrgs.support.internal.api.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSRestClient;
import games.my.mrgs.internal.api.NoSslTrustingFactory;
import games.my.mrgs.internal.functions.Provider;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.support.internal.api.Callback;
import games.my.mrgs.support.internal.api.HeaderProvider;
import games.my.mrgs.support.internal.api.Response;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.net.HttpURLConnection;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class Request<T> {

    /**
     * Formatted into the query string; the body map's values are cast to String when sent, so a
     * non-String value fails the request.
     */
    protected final MRGSMap getParams = new MRGSMap();
    protected final MRGSMap postParams = new MRGSMap();

    private final String url;
    private final MRGSRestClient.RequestMethod requestMethod;
    private final Provider<Map<String, String>> headerProvider;

    private Request(@NonNull String url,
                    @NonNull MRGSRestClient.RequestMethod method,
                    @NonNull Provider<Map<String, String>> headerProvider) {
        this.url = url;
        this.requestMethod = method;
        this.headerProvider = headerProvider;
    }

    public Request(@NonNull String url, @NonNull MRGSRestClient.RequestMethod method) {
        this(url, method, new HeaderProvider());
    }

    /**
     * Every error in the background task, including no connection, a non-2xx status, a bad cast or
     * a parseData exception, is caught and passed to onFailure, so the callback receives one of
     * the two results.
     */
    public void enqueue(@Nullable final Callback<T> callback) {
        ThreadUtils.invokeInBackground(() -> {
            try {
                checkNetworkConnection();

                String params = MRGS.formatForHTTP(getParams, null);
                MRGSRestClient restClient = new MRGSRestClient(url + "?" + params, NoSslTrustingFactory.provide());

                if (!postParams.isEmpty()) {
                    for (Map.Entry entry : postParams.entrySet())
                        restClient.AddParam((String) entry.getKey(), (String) entry.getValue());
                }

                Map<String, String> headers = headerProvider.get();
                if (headers != null && !headers.isEmpty()) {
                    for (String key : headers.keySet())
                        restClient.AddHeader(key, headers.get(key));
                }

                restClient.Execute(requestMethod);
                int responseCode = restClient.getResponseCode();

                // For example, 204 counts as success while 300 or 404 throws with a message such
                // as code: 404, errorMessage: followed by the client's error text.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    onSuccess(Response.success(responseCode, parseData(restClient.getResponse())), callback);
                } else {
                    throw new IllegalArgumentException("code: " + responseCode + ", errorMessage: " + restClient.getErrorMessage());
                }

            } catch (Throwable e) {
                onFailure(e, callback);
            }
        });
    }

    @Nullable
    abstract T parseData(@Nullable String response) throws Exception;

    private void checkNetworkConnection() throws Exception {
        // A reachability of zero or less aborts before any connection is opened.
        if (MRGSDevice.getInstance().getReachability() <= 0) {
            throw new Exception("No internet connection");
        }
    }

    /**
     * Results are posted to the UI thread; a null callback makes the request fire-and-forget.
     */
    private void onSuccess(@NonNull final Response<T> response, @Nullable final Callback<T> callback) {
        MRGSThreadUtil.runOnUiThread(() -> {
            if (callback != null) {
                callback.onResponse(response);
            }
        });
    }

    private void onFailure(@NonNull final Throwable t, @Nullable final Callback<T> callback) {
        MRGSThreadUtil.runOnUiThread(() -> {
            if (callback != null) {
                callback.onFailure(t);
            }
        });
    }
}
