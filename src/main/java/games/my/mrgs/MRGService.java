package games.my.mrgs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGServiceImpl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Entry point of MRGS.
 */
public abstract class MRGService {

    @NonNull
    public static MRGService getInstance() {
        return MRGServiceImpl.getInstance();
    }

    /**
     * The application context MRGS was started with, or null before {@link #service}.
     */
    @Nullable
    public static Context getAppContext() {
        return MRGServiceImpl.getInstance().getContext();
    }

    /**
     * Starts MRGS: sets the app id, secret and host, then starts the modules found in the app
     * (analytics, recommendations) with the given module params.
     */
    public static void service(@NonNull Context context, @NonNull MRGServiceParams params,
                               @NonNull List<MRGSModuleParams> moduleParams) {
        service(context, params, moduleParams, Collections.emptyMap());
    }

    /**
     * As above; moduleConfigs holds a module's JSON settings under its name (e.g. "MRGSAnalytics").
     */
    public static void service(@NonNull Context context, @NonNull MRGServiceParams params,
                               @NonNull List<MRGSModuleParams> moduleParams,
                               @NonNull Map<String, JSONObject> moduleConfigs) {
        MRGSApplication.getInstance().set(params.getAppId(), params.getSecret());
        MRGServiceImpl.getInstance().init(context, params, moduleParams, moduleConfigs);
    }

    public abstract boolean isCrashReportEnabled();
}
