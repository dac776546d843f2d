/*
 * Collects social credential maps from up to two optional providers whose classes are looked up by
 * name at runtime and created by reflection. When a class is absent its provider stays null; if
 * reflection throws at any step, both are dropped. get concatenates their lists in order, first
 * the base provider then the second one.
 */
package games.my.mrgs.support.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.functions.Provider;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CredentialsProvider implements Provider<List<MRGSMap>> {

    private static final String SOCIALS_PROVIDER = "games.my.mrgs.authentication.internal.CredentialsProvider";
    private static final String FACEBOOK_PROVIDER = "games.my.mrgs.authentication.facebook.internal.CredentialsProvider";

    @Nullable
    private final Provider<List<MRGSMap>> baseProvider;
    @Nullable
    private final Provider<List<MRGSMap>> facebookProvider;

    private CredentialsProvider(@Nullable Provider<List<MRGSMap>> base,
                                @Nullable Provider<List<MRGSMap>> facebook) {
        baseProvider = base;
        facebookProvider = facebook;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static Provider<List<MRGSMap>> newProvider() {
        // A failure creating the second provider also discards an already created base provider,
        // since the catch builds the object with both null.
        try {
            Provider<List<MRGSMap>> baseProvider = null;
            Provider<List<MRGSMap>> facebookProvider = null;

            if (MRGSReflection.isClassExists(SOCIALS_PROVIDER)) {
                baseProvider = (Provider<List<MRGSMap>>) MRGSReflection.createDeclaredInstance(SOCIALS_PROVIDER).getOriginalInstance();
            }

            if (MRGSReflection.isClassExists(FACEBOOK_PROVIDER)) {
                facebookProvider = (Provider<List<MRGSMap>>) MRGSReflection.createDeclaredInstance(FACEBOOK_PROVIDER).getOriginalInstance();
            }

            return new CredentialsProvider(baseProvider, facebookProvider);
        } catch (Throwable e) {
            return new CredentialsProvider(null, null);
        }
    }

    @NonNull
    @Override
    public List<MRGSMap> get() {
        // A new list each call, empty when neither provider exists; an exception from a provider's
        // get is not caught here.
        List<MRGSMap> result = new ArrayList<>();

        if (baseProvider != null) {
            result.addAll(baseProvider.get());
        }

        if (facebookProvider != null) {
            result.addAll(facebookProvider.get());
        }

        return result;
    }
}
