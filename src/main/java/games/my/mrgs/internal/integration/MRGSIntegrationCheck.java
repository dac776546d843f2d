package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.MRGSReflection;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects what each part of MRGS reports about its integration; one diagnostic object per class.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSIntegrationCheck {

    private static final MRGSIntegrationCheck INSTANCE = new MRGSIntegrationCheck();
    private static final Map<Class<?>, Object> DIAGNOSTICS = new HashMap<>();

    private volatile boolean userAuthorized;

    @NonNull
    public static MRGSIntegrationCheck getInstance() {
        return INSTANCE;
    }

    /**
     * The diagnostic object of the given class, created through its no-arg constructor (which may
     * be private) on first use.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T> T getDiagnosticInfo(@NonNull Class<T> type) {
        synchronized (DIAGNOSTICS) {
            Object info = DIAGNOSTICS.get(type);
            if (info == null) {
                info = MRGSReflection.createDeclaredInstance(type.getName()).getOriginalInstance();
                DIAGNOSTICS.put(type, info);
            }
            return (T) info;
        }
    }

    public void userAuthorizationSuccessful() {
        userAuthorized = true;
    }
}
