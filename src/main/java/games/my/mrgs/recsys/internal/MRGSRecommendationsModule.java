/*
 * Plugs the recommendation module into the MRGS core by reporting its name, version and build.
 * init ignores all of its parameters, requests diagnostic info for RecSysDiagnostic and always
 * reports success.
 */
package games.my.mrgs.recsys.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSRecommendationsModule implements MRGSModule {

    @Override
    @SuppressWarnings("unused")
    public boolean init(@NonNull MRGService service, @NonNull MRGServiceParams serviceParams, @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsContainer, @NonNull Map<String, JSONObject> jsonConfigs) {
        // The returned diagnostic info is not kept; only what the call does internally takes
        // effect.
        MRGSIntegrationCheck.getDiagnosticInfo(RecSysDiagnostic.class);
        return true;
    }


    @Override
    public String getName() {
        return MRGSModules.REC_SYS.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.24.0";
    }

    @Override
    public String getBuild() {
        return String.valueOf(11418);
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon, giving "6.24.0:11418".
        return getVersion() + ":" + getBuild();
    }

}
