/*
 * Performs one synchronous HTTP call through HttpURLConnection and keeps the status, body and
 * error text for the getters. Callers add params and headers, then call Execute; for POST the
 * params become a URL-encoded UTF-8 form body, while GET sends only the URL and headers. An
 * optional SSLSocketFactory replaces the default one for https URLs. The getters hold their
 * initial values until Execute reaches a response, and an IOException leaves them unchanged.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * One blocking HTTP exchange: params go in a form body (POST), headers as given; the answer is
 * kept for the getters.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSRestClient {

    /**
     * Applied to both connecting and reading, so each phase may block for up to 30 seconds.
     */
    private static final int TIMEOUT_MS = 30_000;

    public enum RequestMethod {
        GET,
        POST
    }

    private final String url;
    @Nullable
    private final SSLSocketFactory sslSocketFactory;
    /**
     * Insertion order is the order of the form fields; adding a name again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Stays 0 until Execute obtains a status.
     */
    private int responseCode;
    @Nullable
    private String response;
    @Nullable
    private String errorMessage;

    /**
     * @param sslSocketFactory used for https when not null (e.g. NoSslTrustingFactory on old devices)
     */
    public MRGSRestClient(@NonNull String url, @Nullable SSLSocketFactory sslSocketFactory) {
        this.url = url;
        this.sslSocketFactory = sslSocketFactory;
    }

    public void AddParam(@NonNull String name, @NonNull String value) {
        params.put(name, value);
    }

    public void AddHeader(@NonNull String name, @NonNull String value) {
        headers.put(name, value);
    }

    public void Execute(@NonNull RequestMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The instanceof check means the factory is ignored for plain http URLs.
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The enum constant's name is exactly the HTTP verb string, "GET" or "POST".
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers go in before the POST branch, so a caller's own Content-Type is
                // overwritten by the form type.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == RequestMethod.POST) {
                byte[] body = formBody().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // URLEncoder output is ASCII, so the byte count used as Content-Length equals the
                // body's character count.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // This call sends the request if it has not gone out yet, and it blocks until the
            // status line arrives.
            responseCode = connection.getResponseCode();
            errorMessage = connection.getResponseMessage();
            // Statuses of 400 and above are read from the error stream, which can be null when the
            // server sent no body; response then stays null.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = in != null ? read(in) : null;
            // For errors, a non-empty body replaces the status text, e.g. a 404 with a JSON body
            // makes errorMessage that JSON instead of the reason phrase.
            if (responseCode >= 400 && response != null && !response.isEmpty()) {
                errorMessage = response;
            }
        } finally {
            // Runs on success and on IOException alike, releasing the connection either way.
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Nullable
    public String getResponse() {
        return response;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    private String formBody() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            // URLEncoder turns a space into '+' and escapes separators, e.g. key "a b" with value
            // "x&y" gives "a+b=x%26y".
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    /**
     * Closes the stream through try-with-resources and decodes the bytes as UTF-8 whatever charset
     * the server declared.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) bytes.write(buffer, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
