package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * An HTTP request for RestClient. url, headers and retryConfiguration are readable both as fields
 * and through methods.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpRequest {

    @NonNull
    public final URL url;
    @NonNull
    public final String method;
    /**
     * Headers in the order they were added; a name may repeat.
     */
    @NonNull
    public final List<Pair<String, String>> headers;
    @Nullable
    public final Body body;
    @Nullable
    public final HttpRequestRetry.Configuration retryConfiguration;
    @Nullable
    public final HttpTimeout timeout;

    private HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = new ArrayList<>(builder.headers);
        body = builder.body;
        retryConfiguration = builder.retryConfiguration;
        timeout = builder.timeout;
    }

    @NonNull
    public URL url() {
        return url;
    }

    @NonNull
    public String method() {
        return method;
    }

    @NonNull
    public List<Pair<String, String>> headers() {
        return headers;
    }

    @Nullable
    public Body body() {
        return body;
    }

    @Nullable
    public HttpTimeout timeout() {
        return timeout;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    @NonNull
    @Override
    public String toString() {
        return "HttpRequest{" + method + " " + url + "}";
    }

    public static final class Builder {
        private URL url;
        private String method = "GET";
        private final List<Pair<String, String>> headers = new ArrayList<>();
        private Body body;
        private HttpRequestRetry.Configuration retryConfiguration;
        private HttpTimeout timeout;

        public Builder() {
        }

        private Builder(HttpRequest request) {
            url = request.url;
            method = request.method;
            headers.addAll(request.headers);
            body = request.body;
            retryConfiguration = request.retryConfiguration;
            timeout = request.timeout;
        }

        /**
         * Throws IllegalArgumentException when the URL is malformed.
         */
        @NonNull
        public Builder url(@NonNull String url) {
            try {
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Bad url: " + url, e);
            }
            return this;
        }

        @NonNull
        public Builder get() {
            method = "GET";
            body = null;
            return this;
        }

        @NonNull
        public Builder post(@NonNull Body body) {
            method = "POST";
            this.body = body;
            return this;
        }

        @NonNull
        public Builder addHeader(@NonNull String name, @NonNull String value) {
            headers.add(new Pair<>(name, value));
            return this;
        }

        @NonNull
        public Builder retryConfiguration(@Nullable HttpRequestRetry.Configuration configuration) {
            retryConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder timeoutConfiguration(@Nullable HttpTimeout timeout) {
            this.timeout = timeout;
            return this;
        }

        @NonNull
        public HttpRequest build() {
            if (url == null) throw new IllegalStateException("url is not set");
            return new HttpRequest(this);
        }
    }

    public static final class Body {
        @Nullable
        private final MediaType contentType;
        @NonNull
        private final byte[] content;

        private Body(@Nullable MediaType contentType, @NonNull byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }

        @NonNull
        public static Body create(@Nullable MediaType contentType, @NonNull String content) {
            return new Body(contentType, content.getBytes(StandardCharsets.UTF_8));
        }

        @NonNull
        public static Body create(@Nullable MediaType contentType, @NonNull byte[] content) {
            return new Body(contentType, content);
        }

        @Nullable
        public MediaType contentType() {
            return contentType;
        }

        @NonNull
        public byte[] content() {
            return content;
        }
    }
}
