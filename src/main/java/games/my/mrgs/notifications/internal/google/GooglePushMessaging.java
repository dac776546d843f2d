/*
 * Firebase-backed push messaging. initialize sets up the default FirebaseApp from the given
 * context. getToken asks FirebaseMessaging, which works on that default app, for the registration
 * token. The result arrives asynchronously through a completion listener that passes the token to
 * the callback.
 */
package games.my.mrgs.notifications.internal.google;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GooglePushMessaging implements PushMessaging {

    private static final String TAG = "GooglePushMessaging";

    @Override
    public void initialize(@NonNull Context context) {
        MRGSLog.function();
        FirebaseApp.initializeApp(context);
    }

    @Override
    public void getToken(@NonNull Consumer<String> callback) {
        MRGSLog.function();
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the exception is only logged at debug level and the callback
                        // receives null, so callers must handle a null token; they are never given
                        // the exception itself.
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            MRGSLog.d(TAG + " getToken() failed, cause: " + exception);
                            callback.accept(null);
                            return;
                        }

                        // getResult is read only after the success check, where it returns the
                        // token instead of throwing.
                        String token = task.getResult();
                        MRGSLog.vp(TAG + " getToken(), " + token);
                        callback.accept(token);
                    }
                });
    }

}
