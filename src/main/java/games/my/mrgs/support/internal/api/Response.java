package games.my.mrgs.support.internal.api;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.net.HttpURLConnection;

/**
 * A successful answer: the HTTP code and the parsed body (null when it could not be parsed).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Response<T> {

    private final int code;
    @Nullable
    private final T body;

    private Response(int code, @Nullable T body) {
        this.code = code;
        this.body = body;
    }

    public static <T> Response<T> success(@Nullable T body) {
        return new Response<>(HttpURLConnection.HTTP_OK, body);
    }

    public static <T> Response<T> success(int code, @Nullable T body) {
        return new Response<>(code, body);
    }

    public int code() {
        return code;
    }

    @Nullable
    public T body() {
        return body;
    }
}
