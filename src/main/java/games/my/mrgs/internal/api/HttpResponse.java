package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * The answer to an HttpRequest. startTime/endTime span the last network attempt; the "dirty"
 * times span the whole call including retries (0 when not measured).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpResponse {

    private final HttpRequest request;
    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final String body;
    private final long startTime;
    private final long endTime;
    private final long startTimeDirty;
    private final long endTimeDirty;

    private HttpResponse(Builder builder) {
        request = builder.request;
        code = builder.code;
        message = builder.message;
        body = builder.body;
        startTime = builder.startTime;
        endTime = builder.endTime;
        startTimeDirty = builder.startTimeDirty;
        endTimeDirty = builder.endTimeDirty;
    }

    public HttpRequest request() {
        return request;
    }

    public int code() {
        return code;
    }

    @NonNull
    public String message() {
        return message;
    }

    @Nullable
    public String body() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public long startTime() {
        return startTime;
    }

    public long endTime() {
        return endTime;
    }

    public long startTimeDirty() {
        return startTimeDirty;
    }

    public long endTimeDirty() {
        return endTimeDirty;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    @NonNull
    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", message='" + message + "', url=" + (request != null ? request.url : null) + "}";
    }

    public static final class Builder {
        private HttpRequest request;
        private int code;
        private String message = "";
        private String body;
        private long startTime;
        private long endTime;
        private long startTimeDirty;
        private long endTimeDirty;

        public Builder() {
        }

        private Builder(HttpResponse response) {
            request = response.request;
            code = response.code;
            message = response.message;
            body = response.body;
            startTime = response.startTime;
            endTime = response.endTime;
            startTimeDirty = response.startTimeDirty;
            endTimeDirty = response.endTimeDirty;
        }

        public Builder request(HttpRequest request) {
            this.request = request;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(@Nullable String message) {
            this.message = message != null ? message : "";
            return this;
        }

        public Builder body(@Nullable String body) {
            this.body = body;
            return this;
        }

        public Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder startTimeDirty(long startTimeDirty) {
            this.startTimeDirty = startTimeDirty;
            return this;
        }

        public Builder endTimeDirty(long endTimeDirty) {
            this.endTimeDirty = endTimeDirty;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
}
