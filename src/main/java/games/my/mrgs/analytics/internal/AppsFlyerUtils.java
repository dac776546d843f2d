/*
 * Picks the AppsFlyer settings for analytics start-up. It takes them from the typed module params
 * or, failing that, from the analytics module's JSON config.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGSModules;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AppsFlyerUtils {

    private AppsFlyerUtils() {
    }

    /**
     * The params given by type, else those in the module's JSON config
     * ({"devKey": .., "forwardPayments": .., "forwardMetrics": ..}); null when neither is there.
     */
    @Nullable
    static MRGSAppsFlyerParams findParams(@NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                                          @NonNull Map<String, JSONObject> initParams) {
        // Typed params take priority: when they are present, the JSON config is not read at all.
        MRGSModuleParams params = moduleParams.get(MRGSAppsFlyerParams.class);
        if (params instanceof MRGSAppsFlyerParams) {
            return (MRGSAppsFlyerParams) params;
        }
        JSONObject json = initParams.get(MRGSModules.ANALYTICS.moduleName);
        // A config with no devKey, or an empty one, counts as absent; the null result leaves
        // AppsFlyer off in AppsFlyerImpl.init.
        if (json == null || json.optString("devKey").isEmpty()) {
            return null;
        }
        MRGSAppsFlyerParams fromJson = MRGSAppsFlyerParams.init(json.optString("devKey"));
        // Missing flags take the same defaults as MRGSAppsFlyerParams: forwardPayments true and
        // forwardMetrics false. A config holding only devKey therefore forwards payments but not
        // metrics.
        fromJson.setForwardPayments(json.optBoolean("forwardPayments", true));
        fromJson.setForwardMetrics(json.optBoolean("forwardMetrics", false));
        return fromJson;
    }
}
