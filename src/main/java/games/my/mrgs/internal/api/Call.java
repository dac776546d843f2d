package games.my.mrgs.internal.api;

import androidx.annotation.RestrictTo;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Call {

    HttpRequest request();

    /**
     * Runs the request on the calling thread.
     */
    HttpResponse execute() throws IOException;

    /**
     * Runs the request in the background; exactly one callback method is called.
     */
    void enqueue(Callback callback);
}
