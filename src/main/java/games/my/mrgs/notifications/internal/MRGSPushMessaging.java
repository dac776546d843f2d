/*
 * Picks one push service per process and forwards initialize and token calls to it. The choice is
 * made on the first getInstance call, which needs MRGService to already hold the app context. That
 * call also initializes the chosen service with the context before publishing the singleton.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.notifications.internal.google.GooglePushMessaging;
import games.my.mrgs.notifications.internal.huawei.HuaweiPushMessaging;
import games.my.mrgs.utils.optional.Consumer;

/**
 * The push service of the app: Firebase when its messaging library is present, else Huawei's;
 * set up with the app context on first use.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSPushMessaging implements PushMessaging {

    private static final String FIREBASE_MESSAGING = "com.google.firebase.messaging.FirebaseMessaging";
    private static final String HMS_INSTANCE_ID = "com.huawei.hms.aaid.HmsInstanceId";

    /**
     * Volatile, so the double-checked lock publishes a fully built instance to other threads.
     */
    private static volatile MRGSPushMessaging instance;

    private final PushMessaging messaging;

    private MRGSPushMessaging(@NonNull PushMessaging messaging) {
        this.messaging = messaging;
    }

    @NonNull
    public static MRGSPushMessaging getInstance() {
        // Reading the field once into a local keeps the common path, where the instance already
        // exists, to a single volatile read.
        MRGSPushMessaging result = instance;
        if (result == null) {
            synchronized (MRGSPushMessaging.class) {
                if (instance == null) {
                    Context context = MRGService.getAppContext();
                    if (context == null) throw new IllegalStateException("MRGService is not initialized");
                    // Huawei is chosen only when the Firebase messaging class is absent and the
                    // HMS class is present; every other case, including neither being present,
                    // uses Google.
                    PushMessaging messaging = !MRGSReflection.isClassExists(FIREBASE_MESSAGING) && MRGSReflection.isClassExists(HMS_INSTANCE_ID)
                            ? new HuaweiPushMessaging() : new GooglePushMessaging();
                    MRGSLog.d("MRGSPushMessaging uses " + messaging.getClass().getSimpleName());
                    messaging.initialize(context);
                    instance = new MRGSPushMessaging(messaging);
                }
                result = instance;
            }
        }
        return result;
    }

    @Override
    public void initialize(@NonNull Context context) {
        messaging.initialize(context);
    }

    @Override
    public void getToken(@NonNull Consumer<String> callback) {
        messaging.getToken(callback);
    }
}
