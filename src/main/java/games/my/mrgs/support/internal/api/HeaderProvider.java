/*
 * Builds a new header map on each get call, reading the language and OS release at that moment, so
 * a caller can change its copy freely.
 */
package games.my.mrgs.support.internal.api;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.functions.Provider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Headers of every support request: JSON answers, the platform and the user's language.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HeaderProvider implements Provider<Map<String, String>> {

    @NonNull
    @Override
    public Map<String, String> get() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // The default locale as a language tag, such as "en-US".
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        headers.put("X-Platform", "android " + Build.VERSION.RELEASE);
        return headers;
    }
}
