/*
 * HMS-backed push messaging. initialize stores the context and turns on HMS auto-initialization.
 * getToken then reads the token from HmsInstanceId using that stored context, so initialize must
 * run first.
 */
package games.my.mrgs.notifications.internal.huawei;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HuaweiPushMessaging implements PushMessaging {

    private static final String TAG = "HuaweiPushMessaging";

    /**
     * Assigned only in initialize; until then it is null despite the annotation, and getToken
     * would pass null to HmsInstanceId.
     */
    @NonNull private Context context;

    @Override
    public void initialize(@NonNull Context context) {
        MRGSLog.function();
        this.context = context;
        HmsMessaging.getInstance(context)
                .setAutoInitEnabled(true);
    }

    @Override
    public void getToken(@NonNull Consumer<String> consumer) {
        MRGSLog.function();
        // There is no completion listener here: the token is fetched on the calling thread and
        // handed to the consumer before getToken returns.
        String token = HmsInstanceId.getInstance(context).getToken();
        MRGSLog.vp(TAG + " getToken(), " + token);
        consumer.accept(token);
    }
}
