/*
 * Obtains the device push token, publishes it inside the SDK, queues its registration with the
 * MRGS server and keeps an encoded copy on disk. runService starts this work on a background
 * thread. When the messaging client returns an empty token, a token saved earlier in
 * NotificationTokenStore is used once and then cleared. Registration from the token callback and
 * from sendTokenToServerAsync both run under the MRGSPushNotificationHandler class lock, so
 * concurrent registrations are serialized. Each registration also marks the diagnostic object for
 * the given integration class, so the integration report shows that a token was sent.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.CoreDispatcher;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.nio.charset.Charset;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class NotificationHandler {
    private static final String TAG = "[" + MRGSPushNotificationHandler.class.getSimpleName() + "] ";

    static String getTokenPath() {
        return MRGSFileManager.getPastboardPath() + "token.dat";
    }

    public static void runService(@NonNull final Class<? extends NotificationDiagnosticInfo> integration) {
        obtainTokenAndSend(integration);
    }

    private static void obtainTokenAndSend(@NonNull final Class<? extends NotificationDiagnosticInfo> integration) {
        // The token request is made off the calling thread, and its callback may run on a thread
        // the messaging client chooses, so the callback takes the lock itself.
        ThreadUtils.invokeInBackground(() -> {
            try {
                MRGSPushMessaging.getInstance().getToken((String token) -> {
                    synchronized (MRGSPushNotificationHandler.class) {
                        try {
                            MRGSLog.d(TAG + " obtainToken() result: " + token);

                            if (MRGSStringUtils.isEmpty(token)) {
                                Optional<String> optionalToken = NotificationTokenStore.getPushToken();
                                if (optionalToken.isPresent() && !MRGSStringUtils.isEmpty(optionalToken.get())) {
                                    token = optionalToken.get();
                                    MRGSLog.d(TAG + " obtainToken() result from settings: " + token);
                                    // The stored token is cleared once it is taken, so a later
                                    // empty result does not fall back to it again.
                                    NotificationTokenStore.clearPushToken();
                                } else {
                                    MRGSLog.d(TAG + " obtainToken() failed, cause:  token is null");
                                }
                            }

                            // With no token from either source, nothing is dispatched, sent or
                            // saved.
                            if (!MRGSStringUtils.isEmpty(token)) {

                                // dispatch local callbacks
                                CoreDispatcher.INSTANCE.dispatchFirebasePushToken(token);
                                // send token to MRGS server
                                sendRegistrationToServer(token, integration);
                                // save token as local app data
                                saveToken(token);
                            }
                        } catch (Throwable e) {
                            // Any failure, including one from dispatching or saving, is only
                            // logged; the callback never rethrows.
                            MRGSLog.d(TAG + " obtainToken() failed, cause: " + e);
                        }
                    }
                });
            } catch (Throwable e) {
                MRGSLog.d(TAG + " obtainToken() failed, cause: " + e);
            }
        });
    }

    /**
     * Same registration as the token path, but for a token supplied by the caller. Exceptions are
     * logged here and do not reach the caller.
     */
    public static void sendTokenToServerAsync(final String token, @NonNull final Class<? extends NotificationDiagnosticInfo> integration) {
        ThreadUtils.invokeInBackground(() -> {
            try {
                synchronized (MRGSPushNotificationHandler.class) {
                    sendRegistrationToServer(token, integration);
                }
            } catch (Exception e) {
                MRGSLog.error(TAG + "Fail to register GCM", e);
            }
        });
    }

    /**
     * The token must be non-null, since getBytes is called on it. Its bytes use the platform
     * default charset, matching readToken, and are encoded with the same key bytes readToken uses
     * before being written to the token file.
     */
    public static void saveToken(String token) {
        String tokenDescription = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS);
        byte[] tkn = MRGS.encode(token.getBytes(), tokenDescription.getBytes());
        MRGSFileManager.writeFile(tkn, getTokenPath());
    }

    /**
     * Returns an empty string both when no token file exists and when decoding fails, so callers
     * cannot tell those cases apart from an empty token.
     */
    static String readToken() {
        byte[] tkn = MRGSFileManager.readFile(getTokenPath());
        if (tkn == null) {
            return "";
        }

        String tokenDescription = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS);
        tkn = MRGS.decode(tkn, tokenDescription.getBytes());
        if (tkn == null) {
            return "";
        }

        return new String(tkn, Charset.defaultCharset());
    }

    private static void sendRegistrationToServer(String token, @NonNull Class<? extends NotificationDiagnosticInfo> integration) {
        NotificationDiagnosticInfo info = MRGSIntegrationCheck.getDiagnosticInfo(integration);
        info.sendPushTokenToServer();

        MRGSMap request = new MRGSMap();
        // The GET part names the server action, and the POST part carries the token with the
        // device time zone, test-device flag and language.
        request.put("GET", new MRGSMap("action", "deviceToken"));

        MRGSMap postData = new MRGSMap();
        postData.addObject("deviceToken", token);
        postData.addObject("timeZone", MRGSDevice.getInstance().getTimeZone());
        postData.addObject("testDevice", DeviceUtils.isTestDevice());
        postData.addObject("language", MRGSDevice.getInstance().getLanguage());

        request.put("POST", postData);

        // The request is only queued in the transfer buffer here; MRGSTransferManager delivers it
        // later.
        MRGSTransferManager.addToSendingBuffer(request);

        MRGSLog.d(TAG + "Token has been sent to MRGS server");
    }
}
