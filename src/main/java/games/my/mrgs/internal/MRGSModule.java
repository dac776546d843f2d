/*
 * Contract for an optional MRGS module that MRGServiceImpl creates by reflection and starts
 * through init; only modules whose init returns true are kept.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * A part of MRGS that MRGService loads by class name (see MRGSModules) and starts.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGSModule {

    /**
     * moduleParams is keyed by each param object's exact runtime class; returning false leaves
     * this module out of the started list.
     */
    boolean init(@NonNull MRGService service, @NonNull MRGServiceParams params,
                 @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                 @NonNull Map<String, JSONObject> initParams);

    String getName();

    String getVersion();

    String getBuild();

    String getVersionString();
}
