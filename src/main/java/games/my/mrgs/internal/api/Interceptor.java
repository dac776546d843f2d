package games.my.mrgs.internal.api;

import androidx.annotation.RestrictTo;

import java.io.IOException;

/**
 * A step that a RestClient request passes through on its way to the network.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Interceptor {

    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest request();

        HttpResponse proceed(HttpRequest request) throws IOException;
    }
}
