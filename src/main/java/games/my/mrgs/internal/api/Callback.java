package games.my.mrgs.internal.api;

import androidx.annotation.RestrictTo;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Callback {

    void onResponse(Call call, HttpResponse response);

    void onFailure(Call call, IOException e);
}
