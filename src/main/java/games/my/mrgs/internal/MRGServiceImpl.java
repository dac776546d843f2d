/*
 * Holds the process-wide MRGS state: the app context, params, host, the started modules and the
 * per-action delegates that the transfer manager notifies. init validates the params, points
 * HostProvider at the host's authority, recreates the modules, hooks activity lifecycle callbacks
 * on the Application, then restores and flushes the transfer buffer and queues an online request
 * whose reply feeds MRGSRemoteConfig. The lifecycle code counts started activities, so lifecycle
 * modules get onAppStart on the first foreground and onStart on each later one.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGServiceImpl extends MRGService {

    /**
     * Created eagerly, so getInstance never returns null, even before init.
     */
    private static final MRGServiceImpl INSTANCE = new MRGServiceImpl();

    /**
     * These fields are volatile so that other threads see init's writes without taking a lock.
     */
    @Nullable
    private volatile Context context;
    @Nullable
    private volatile MRGServiceParams params;
    @Nullable
    private volatile MRGSHost host;
    /**
     * Guarded by synchronizing on the map; getDelegates hands out copies of the lists.
     */
    private final Map<String, List<MRGSTransferManager.MRGSTransferManagerDelegate>> delegates = new HashMap<>();
    /**
     * Copy-on-write, so iterating in onActivityStart or getAppsFlyerProvider is unaffected when
     * startModules clears the list.
     */
    private final List<MRGSModule> modules = new CopyOnWriteArrayList<>();
    /**
     * The Application whose callbacks are registered; comparing against it prevents registering
     * twice on the same one.
     */
    private Application lifecycleApplication;
    /**
     * The activity that init counted directly; its first onActivityStarted is skipped so it is not
     * counted twice.
     */
    @Nullable
    private Activity preCountedActivity;
    /**
     * Number of started activities, where 0 means the app is in the background.
     */
    private int startedActivities;
    /**
     * Becomes true at the first foreground and is reset only when callbacks are registered on a
     * different Application.
     */
    private boolean appStarted;

    private MRGServiceImpl() {
    }

    @NonNull
    public static MRGServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the app and host, starts the modules present in the app and sends what the transfer
     * manager has buffered. Calling it again starts MRGS anew with the new values.
     */
    public void init(@NonNull Context context, @NonNull MRGServiceParams params,
                     @NonNull List<MRGSModuleParams> moduleParams, @NonNull Map<String, JSONObject> moduleConfigs) {
        // All checks run before any field changes, so a rejected call leaves the earlier state
        // intact.
        Preconditions.checkStringNotEmpty(params.getAppId(), "appId cannot be null or empty.");
        Preconditions.checkStringNotEmpty(params.getSecret(), "secret cannot be null or empty.");
        String hostUrl = params.getHost();
        if (MRGSStringUtils.isEmpty(hostUrl)) {
            throw new IllegalArgumentException("MRGS host is not set (setHost or -D" + MRGServiceParams.HOST_PROPERTY + ")");
        }
        // The application context avoids keeping an Activity alive; the given context is used only
        // when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context = appContext;
        this.params = params;
        this.host = new MRGSHost(hostUrl, hostUrl);
        // The authority is the host and optional port taken from the URL, used as the single
        // allowed entry for both HostProvider lists.
        String authority = Uri.parse(hostUrl).getAuthority();
        HostProvider.getInstance().configure(Collections.singletonList(authority), Collections.singletonList(authority));
        MRGSLog.d("MRGService init, appId: " + params.getAppId() + ", host: " + hostUrl);

        synchronized (delegates) {
            // Re-init drops every earlier delegate registration; sendOnline adds the online
            // delegate back below.
            delegates.clear();
        }
        // Modules start before the lifecycle hook, so the first callbacks already reach them.
        startModules(params, moduleParams, moduleConfigs);
        registerLifecycle(appContext);
        // Started from an activity, whose start may have come before the callbacks: the modules hear it now,
        // and that activity's own start, if it comes later, is not counted again.
        if (context instanceof Activity && startedActivities == 0) {
            // Marked under the same lock that the callbacks use, so the skip in onActivityStarted
            // sees this value.
            synchronized (this) {
                preCountedActivity = (Activity) context;
            }
            onActivityStart((Activity) context);
        }

        MRGSTransferManager.restore();
        sendOnline();
    }

    private void startModules(MRGServiceParams params, List<MRGSModuleParams> moduleParams, Map<String, JSONObject> moduleConfigs) {
        // Drops the modules from any earlier init before the new ones are created.
        modules.clear();
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsByType = new HashMap<>();
        for (MRGSModuleParams moduleParam : moduleParams) {
            // Keyed by exact runtime class, so when two params share a class, the later one wins.
            paramsByType.put(moduleParam.getClass(), moduleParam);
        }
        for (MRGSModules type : MRGSModules.values()) {
            // Modules whose class is absent are skipped without logging.
            if (!MRGSReflection.isClassExists(type.className)) {
                continue;
            }
            try {
                MRGSModule module = (MRGSModule) MRGSReflection.createDeclaredInstance(type.className).getOriginalInstance();
                if (module.init(this, params, paramsByType, moduleConfigs)) {
                    modules.add(module);
                    MRGSLog.d("MRGService module " + module.getName() + " " + module.getVersionString() + " started");
                } else {
                    MRGSLog.d("MRGService module " + module.getName() + " is off");
                }
            } catch (Throwable e) {
                // Catching Throwable keeps one failing module from stopping the rest.
                MRGSLog.error("MRGService couldn't start " + type.moduleName, e);
            }
        }
    }

    private synchronized void registerLifecycle(Context appContext) {
        // A context that is not an Application gets no callbacks; the same Application keeps its
        // current counts.
        if (!(appContext instanceof Application) || lifecycleApplication == appContext) {
            return;
        }
        lifecycleApplication = (Application) appContext;
        // The counts belong to the Application being hooked, so they start over with it.
        startedActivities = 0;
        appStarted = false;
        lifecycleApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                synchronized (MRGServiceImpl.this) {
                    // E.g. init runs in activity A's onCreate: init counts A as 1, then A's own
                    // start is skipped here, so the count stays 1 instead of 2.
                    if (preCountedActivity == activity) {
                        preCountedActivity = null;
                        return;
                    }
                }
                onActivityStart(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                synchronized (MRGServiceImpl.this) {
                    // Clearing the mark on stop lets a later restart of the same activity count
                    // normally.
                    if (preCountedActivity == activity) preCountedActivity = null;
                    // The guard keeps the count at or above 0 for activities that started before
                    // the callbacks were registered.
                    if (startedActivities > 0) startedActivities--;
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * The app's first start calls onAppStart once (its session is counted by the online reply);
     * every return to the foreground calls onStart.
     */
    private void onActivityStart(Activity activity) {
        boolean firstStart;
        synchronized (this) {
            // Post-increment means only the 0 to 1 step notifies modules: A starts (1) and
            // notifies, B starts (2) and does not, both stop (0), and A starting again calls
            // onStart.
            if (startedActivities++ > 0) return;
            firstStart = !appStarted;
            appStarted = true;
        }
        // Modules are called outside the lock, so a slow module does not block the callbacks.
        for (MRGSModule module : modules) {
            if (module instanceof MRGSLifecycleModule) {
                if (firstStart) ((MRGSLifecycleModule) module).onAppStart(activity);
                else ((MRGSLifecycleModule) module).onStart(activity);
            }
        }
    }

    /**
     * Tells the back end the app is online; its reply carries the remote config.
     */
    private void sendOnline() {
        // Delegates were cleared earlier in init, so each init leaves exactly one online delegate.
        registerTransferManagerDelegate("online", new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String response, MRGSMap request) {
                try {
                    // Expects a reply shaped like {"response": {"config": {...}}}; if either level
                    // is missing the config is not updated, and a body that is not JSON is logged.
                    JSONObject reply = new JSONObject(response).optJSONObject("response");
                    JSONObject config = reply != null ? reply.optJSONObject("config") : null;
                    if (config != null) MRGSRemoteConfig.getInstance().update(config);
                } catch (Exception e) {
                    MRGSLog.d("MRGService couldn't read the config: " + e);
                }
            }

            @Override
            public void uploadFailed(MRGSMap request, String error, MRGSMap response) {
            }
        });
        MRGSMap online = new MRGSMap();
        online.put("GET", new MRGSMap("action", "online"));
        // NOT_STORE keeps the online request out of the file; SEND_NOW is absent, so it is sent at
        // once.
        online.put("SENDING_PARAMS", new MRGSMap("NOT_STORE", true));
        MRGSTransferManager.addToSendingBuffer(online);
    }

    public boolean isInitialized() {
        // init sets both fields together; params is not part of this check.
        return host != null && context != null;
    }

    @Override
    public boolean isCrashReportEnabled() {
        MRGServiceParams current = params;
        return current != null && current.isCrashReportEnabled();
    }

    @Nullable
    public Context getContext() {
        return context;
    }

    @Nullable
    public MRGSHost getHost() {
        return host;
    }

    @Nullable
    MRGServiceParams getParams() {
        return params;
    }

    @Nullable
    public AppsFlyerProvider getAppsFlyerProvider() {
        // Returns the first started module that implements AppsFlyerProvider, or null when none is
        // running.
        for (MRGSModule module : modules) {
            if (module instanceof AppsFlyerProvider) return (AppsFlyerProvider) module;
        }
        return null;
    }

    public void setCustomerUserId(@NonNull String userId) {
        AppsFlyerProvider provider = getAppsFlyerProvider();
        // The call does nothing when no provider module is running.
        if (provider != null) provider.setCustomerUserId(userId);
    }

    public void registerTransferManagerDelegate(@NonNull String action, @NonNull MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        synchronized (delegates) {
            List<MRGSTransferManager.MRGSTransferManagerDelegate> list = delegates.get(action);
            if (list == null) {
                list = new ArrayList<>();
                delegates.put(action, list);
            }
            // contains uses equals, so registering the same delegate twice for one action keeps a
            // single entry.
            if (!list.contains(delegate)) list.add(delegate);
        }
    }

    public void unregisterTransferManagerDelegate(@NonNull String action, @NonNull MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        synchronized (delegates) {
            List<MRGSTransferManager.MRGSTransferManagerDelegate> list = delegates.get(action);
            if (list != null) list.remove(delegate);
        }
    }

    @NonNull
    List<MRGSTransferManager.MRGSTransferManagerDelegate> getDelegates(@Nullable String action) {
        synchronized (delegates) {
            List<MRGSTransferManager.MRGSTransferManagerDelegate> list = delegates.get(action);
            // The copy lets callers iterate without the lock, and delegates may unregister during
            // a callback; a null action finds only a list stored under the null key.
            return list != null ? new ArrayList<>(list) : Collections.emptyList();
        }
    }
}
